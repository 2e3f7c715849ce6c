package ru.jalvitec.megapolis

// Одна готовая станция для витрины MVP.
object MvpStations {
    /**
     * Station content for the MVP showcase, created once on first access to MvpStations. Choice
     * ids are snake_case keys kept apart from the Russian labels, so the texts can change without
     * touching the ids. Nothing here checks that ids are unique within the list. The mirror
     * template keeps its {desire} and {choice} placeholders as literal braces. The station resource
     * is one unit of ResourceType.MONEY.
     */
    val gum = StationContent(
        stationId = 1,
        title = "Универмаг Немедленного Утешения",
        scene = "Витрины горят до полуночи, кассы не спят вообще. Сюда заходят не потому, что дома что-то кончилось — просто вечер оказался длиннее, чем планы на него.",
        entryQuestion = "Что ты кладёшь в корзину, когда день не удался?",
        choices = listOf(
            StationChoice(
                id = "quick_impressions",
                label = "Быстрые впечатления",
                probe = "Вспомни последнее. Сколько оно продержалось — до утра или до кассы?"
            ),
            StationChoice(
                id = "status_items",
                label = "Статусные вещи",
                probe = "Чей взгляд ты представляешь у кассы? Назови одного человека, не публику."
            ),
            StationChoice(
                id = "tasty_food",
                label = "Вкусную еду",
                probe = "Это голод — или единственная радость, до которой сегодня один шаг?"
            ),
            StationChoice(
                id = "buying_trifles",
                label = "Скупаю мелочи",
                probe = "Какое действие эти мелочи откладывают? Назови его одним глаголом."
            ),
            StationChoice(
                id = "other",
                label = "Другое",
                probe = "Один свежий пример: что это было, когда и сколько стоило."
            )
        ),
        yinPrompt = "Постой у витрины на минуту дольше обычного. Назови чувство, которое пришло вместо покупки.",
        actionPrompt = "Отложи одну запланированную покупку на 24 часа. Завтра проверь: желание живо или это был просто вечер?",
        bodyPrompt = "В момент оплаты ненужного: стало легче — или на секунду что-то сжалось? Заметь, где именно.",
        mirrorTemplate = "Рядом с желанием «{desire}» город записал выбор: {choice}. Это запись, не приговор.",
        yangPrompt = "Отложи одну покупку на 24 часа. Завтра запиши одним словом: всё ещё хочется или нет.",
        resource = ResourceType.MONEY,
        resourceAmount = 1,
        missingWagonPrompt = "Фишка Денег не выдана: вагона «Деньги» нет. Приходите со своей тарой.",
        safetyExit = "Можно не отвечать и выйти в переулок. Без штрафа. Пропуск останется в Следе.",
        tags = listOf("потребление", "пустота", "желание", "деньги")
    )
}
