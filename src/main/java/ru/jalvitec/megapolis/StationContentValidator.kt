/*
 * Checks a StationContentPack against structural rules and returns each problem as a readable
 * message, with an empty list meaning the pack passed. Pack-level checks run first, then every
 * station is checked in list order, so the messages follow that order.
 */
package ru.jalvitec.megapolis

object StationContentValidator {
    /**
     * Never stops at the first failure: every failing check appends its message.
     */
    fun validate(pack: StationContentPack): List<String> = buildList {
        if (pack.schemaVersion != 1) add("Поддерживается только schemaVersion=1.")
        if (pack.contentVersion.isBlank()) add("contentVersion не может быть пустым.")
        if (pack.stations.isEmpty()) add("Пакет не содержит станций.")

        // Ids [a, b, a, c, c] count a=2, b=1, c=2, so the message lists "a, c".
        val duplicates = pack.stations.groupingBy { it.stationId }.eachCount()
            .filterValues { it > 1 }
            .keys
        if (duplicates.isNotEmpty()) add("Повторяются stationId: ${duplicates.sorted().joinToString()}.")

        pack.stations.forEach { station ->
            val prefix = "Станция ${station.stationId}"
            if (station.title.isBlank()) add("$prefix: пустое название.")
            if (station.scene.isBlank()) add("$prefix: пустая сцена.")
            if (station.entryQuestion.isBlank()) add("$prefix: пустой основной вопрос.")
            if (station.choices.size < 2) add("$prefix: требуется минимум два варианта.")

            val choiceIds = station.choices.map { it.id }
            // Fewer distinct ids than choices means some choice id repeats.
            if (choiceIds.distinct().size != station.choices.size) {
                add("$prefix: id вариантов должны быть уникальными.")
            }
            if (station.choices.none { it.id == "other" }) {
                add("$prefix: отсутствует вариант other.")
            }
            // Amount must be nonzero exactly when a resource is set.
            if (station.resource == null && station.resourceAmount != 0) {
                add("$prefix: без ресурса amount должен быть 0.")
            }
            if (station.resource != null && station.resourceAmount == 0) {
                add("$prefix: для ресурса amount не может быть 0.")
            }
            // Independent of the checks above: amount 2 with no resource adds both messages.
            if (station.resourceAmount !in -1..1) {
                add("$prefix: поддерживается изменение только -1, 0 или 1.")
            }
        }
    }
}
