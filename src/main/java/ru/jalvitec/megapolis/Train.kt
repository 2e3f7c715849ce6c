/*
 * Models a player's train as an immutable list of wagons, where attachWagon keeps at most one
 * wagon per resource type. Every operation returns a new Train built with copy and leaves the
 * receiver untouched, so callers must keep the returned train. Changes to the resources in a wagon
 * go through the private updateWagon, which rewrites only the matching wagon. Results come back as
 * WagonChange or ResourceChange, which pair the new train with a Russian message for the player.
 */
package ru.jalvitec.megapolis

import kotlinx.serialization.Serializable

/**
 * Immutable model of player train composition.
 */
@Serializable
data class Train(val wagons: List<Wagon> = emptyList()) {
    fun hasWagon(type: ResourceType): Boolean = wagons.any { it.type == type }

    /**
     * Returns only the first match, while detachWagon and updateWagon act on every wagon of that
     * type.
     */
    fun wagon(type: ResourceType): Wagon? = wagons.firstOrNull { it.type == type }

    fun attachWagon(type: ResourceType): Train {
        // Attaching a type that is already present returns this same instance, so the wagon's load
        // is never reset.
        if (hasWagon(type)) {
            return this
        }
        return copy(wagons = wagons + Wagon(type = type))
    }

    fun detachWagon(type: ResourceType): WagonChange {
        val wagon = wagon(type)
        if (wagon == null) {
            return WagonChange(
                train = this,
                changed = false,
                wagon = null,
                reason = "Вагона «${type.title}» в составе нет.",
            )
        }

        // Drops every wagon of the type, but the message reports the load of the wagon found
        // above.
        val updated = copy(wagons = wagons.filterNot { it.type == type })
        return WagonChange(
            train = updated,
            changed = true,
            wagon = wagon,
            reason = "Вагон «${type.title}» потерян вместе с ${wagon.resources} фишками.",
        )
    }

    fun addResource(
        type: ResourceType,
        amount: Int = 1,
    ): ResourceChange {
        // Zero or negative amounts throw IllegalArgumentException rather than producing a rejected
        // change.
        require(amount > 0)

        // A missing wagon is not an error: the unchanged train comes back with accepted false and
        // actualChange 0.
        if (!hasWagon(type)) {
            return ResourceChange(
                train = this,
                accepted = false,
                actualChange = 0,
                reason = "Вагона «${type.title}» нет — фишку класть некуда.",
            )
        }

        // For example, a wagon holding 3 with amount 2 ends at 5 and reports actualChange 2; no
        // upper limit is checked.
        val updated = updateWagon(type) { it.copy(resources = it.resources + amount) }
        return ResourceChange(
            train = updated,
            accepted = true,
            actualChange = amount,
            reason = "Фишка отправилась в вагон «${type.title}».",
        )
    }

    fun removeResource(
        type: ResourceType,
        amount: Int = 1,
    ): ResourceChange {
        require(amount > 0)

        val wagon = wagon(type) ?: return ResourceChange(
            train = this,
            accepted = false,
            actualChange = 0,
            reason = "Вагона «${type.title}» нет.",
        )
        // Clamped to what the wagon holds: asking for 5 with 2 loaded removes 2 and gives actualChange
        // -2. The wagon stays attached even when emptied.
        val removed = minOf(amount, wagon.resources)
        // Because removed never exceeds the load, the non-negative check in Wagon cannot fail
        // here.
        val updated = updateWagon(type) { it.copy(resources = it.resources - removed) }
        return ResourceChange(
            train = updated,
            accepted = removed > 0,
            actualChange = -removed,
            reason = if (removed > 0) {
                "Фишка списана, вагон «${type.title}» остался в составе."
            } else {
                "Вагон «${type.title}» пуст: терять нечего."
            },
        )
    }

    /**
     * Keeps the order of the wagons and applies transform to every wagon of the given type.
     */
    private fun updateWagon(
        type: ResourceType,
        transform: (Wagon) -> Wagon,
    ): Train {
        return copy(
            wagons = wagons.map { wagon ->
                if (wagon.type == type) transform(wagon) else wagon
            },
        )
    }
}
