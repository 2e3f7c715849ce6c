package ru.jalvitec.megapolis

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// The TRACE and CARDS pages and the dream moments drawn over the whole screen.

private val stageTitles = mapOf(
    GameStage.TICKET to "Билет",
    GameStage.PROFILE to "Условия желания",
    GameStage.MODE to "Способ пути",
    GameStage.START_ROLL to "Стартовый кубик",
    GameStage.SUBURB to "Домашнее депо",
    GameStage.CITY_GATE to "Ворота города",
    GameStage.STATION to "Станция",
    GameStage.MAP to "Карта города",
    GameStage.GOD_SITUATION to "Встреча с богом",
    GameStage.GATE_REVIEW to "Проверка выхода",
    GameStage.FINALE to "Финал",
)

private val eventKindTitles = mapOf(
    JourneyEventKind.TICKET to "БИЛЕТ",
    JourneyEventKind.PROFILE to "ПРОФИЛЬ",
    JourneyEventKind.MEMORY to "ПАМЯТЬ",
    JourneyEventKind.MODE to "ПУТЬ",
    JourneyEventKind.START to "СТАРТ",
    JourneyEventKind.WAGON to "ВАГОН",
    JourneyEventKind.STATION to "СТАНЦИЯ",
    JourneyEventKind.ANSWER to "ОТВЕТ",
    JourneyEventKind.GOD to "БОГ",
    JourneyEventKind.EXIT to "ВЫХОД",
)

private fun formatDate(epochMs: Long): String =
    SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.forLanguageTag("ru")).format(Date(epochMs))

@Composable
private fun PageHeading(text: String) {
    Text(text, color = BrassLight, fontSize = 13.sp, fontWeight = FontWeight.Bold, letterSpacing = 2.sp)
}

@Composable
private fun PaperCard(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Paper, contentColor = PaperInk),
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) { content() }
    }
}

@Composable
internal fun TracePage(
    state: GameState,
    sessions: List<JourneySession>,
    activeSessionId: String,
    onStartNew: () -> Unit,
    onResumeSession: (String) -> Unit,
    onDeleteSession: (String) -> Unit,
) {
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        PageHeading("ПОЕЗДКИ")
        Button(onClick = onStartNew, colors = ButtonDefaults.buttonColors(containerColor = Brass, contentColor = Night)) {
            Text("Новая поездка")
        }
        sessions.forEach { session ->
            val active = session.id == activeSessionId
            // One merged node a session, so its title, stage, dates and mark read together.
            PaperCard(Modifier.semantics(mergeDescendants = true) {}) {
                Text(session.state.desire.ifBlank { "Билет не выписан" }, fontWeight = FontWeight.Bold)
                Text("Этап: ${stageTitles.getValue(session.state.stage)}")
                Text(
                    "Начата ${formatDate(session.createdAtEpochMs)} · обновлена ${formatDate(session.updatedAtEpochMs)}",
                    fontSize = 12.sp,
                    color = PaperInk.copy(alpha = 0.7f),
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    if (active) {
                        Text("● Сейчас в пути", color = Brass, fontWeight = FontWeight.Bold)
                    } else {
                        Button(onClick = { onResumeSession(session.id) }) { Text("Продолжить") }
                    }
                    OutlinedButton(onClick = { onDeleteSession(session.id) }) { Text("Удалить", color = PaperInk) }
                }
            }
        }
        PageHeading("СОБЫТИЯ ПОЕЗДКИ")
        if (state.events.isEmpty()) {
            Text("След пока пуст: событий ещё не было.", color = Paper)
        }
        state.events.forEachIndexed { index, event ->
            PaperCard {
                Text("${index + 1} · ${eventKindTitles.getValue(event.kind)}", color = Brass, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                Text(event.title, fontWeight = FontWeight.Bold)
                Text(event.detail)
            }
        }
    }
}

// Every drawable by its name, so a card's visualKey names its art.
internal val drawablesByName: Map<String, Int> by lazy {
    R.drawable::class.java.fields.associate { it.name to it.getInt(null) }
}

private val godArtKinds = mapOf(
    GodResponse.ACCEPT to ("view" to "Согласие"),
    GodResponse.OBJECT to ("objection" to "Возражение"),
    GodResponse.OPPOSITE to ("reversal" to "Другой ход"),
    GodResponse.SILENCE to ("crossroads" to "Молчание"),
)

/**
 * The journey's cards: the god answers first, then the station answers and the city's memories in
 * the order they happened. visualKey is the drawable's name; artType names the art's family.
 */
internal fun journeyCards(state: GameState): List<JourneyCard> {
    val godCards = state.godPositionEvidence.map { evidence ->
        val (art, answer) = godArtKinds.getValue(evidence.response)
        JourneyCard(
            visualKey = "god_${evidence.routeId.lowercase()}_$art",
            artType = "god",
            kind = "Ответ богу · $answer",
            title = "${evidence.pathTitle} · ${evidence.stationName}",
            body = evidence.position,
            consequence = evidence.consequence,
        )
    }
    var answers = 0
    val eventCards = state.events.mapNotNull { event ->
        when (event.kind) {
            JourneyEventKind.ANSWER -> {
                val themes = state.themeEvidence.filterValues { list ->
                    list.any { "${it.stationTitle} · ${it.choiceLabel}" == event.title && it.reflection == event.detail }
                }.keys
                JourneyCard(
                    visualKey = "cards_paths_0${answers++ % 4 + 1}_v2",
                    artType = "paths",
                    kind = "Ответ станции",
                    title = event.title,
                    body = event.detail,
                    consequence = if (themes.isEmpty()) "Ответ записан в След." else "Темы: ${themes.joinToString(", ")}",
                )
            }
            JourneyEventKind.MEMORY -> JourneyCard(
                visualKey = "card_conversation_v2",
                artType = "conversation",
                kind = "Город вспомнил",
                title = event.title,
                body = event.detail,
                consequence = "Тема вернулась: повод присмотреться, а не вывод.",
            )
            else -> null
        }
    }
    return godCards + eventCards
}

@Composable
internal fun CardsPage(state: GameState) {
    val cards = remember(state.godPositionEvidence, state.events, state.themeEvidence) { journeyCards(state) }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        PageHeading("КАРТЫ ПОЕЗДКИ")
        if (cards.isEmpty()) {
            Text("Карт пока нет. Они появятся, когда ответишь станции или богу.", color = Paper)
        }
        cards.forEach { card ->
            PaperCard {
                Image(
                    painter = painterResource(drawablesByName[card.visualKey] ?: R.drawable.card_conversation_v2),
                    contentDescription = card.title,
                    modifier = Modifier.fillMaxWidth().height(140.dp).testTag(card.visualKey),
                    contentScale = ContentScale.Crop,
                )
                Text(card.kind.uppercase(), color = Brass, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                Text(card.title, fontWeight = FontWeight.Bold, fontSize = 17.sp)
                Text(card.body)
                Text(card.consequence, fontStyle = FontStyle.Italic, color = PaperInk.copy(alpha = 0.75f))
            }
        }
    }
}

/** The dream moment of a turning point the journey stands at, or null. */
private fun dreamMomentFor(state: GameState): DreamMoment? = when {
    state.stage == GameStage.TICKET -> DreamMoment(
        key = "ticket",
        imageRes = R.drawable.dream_cover_v2,
        eyebrow = "СОН ПЕРВЫЙ · БИЛЕТ",
        title = "Город ждёт твоё желание",
        body = "Поезд стоит у перрона. Впиши в билет, что хочешь изменить, — город повезёт именно это.",
        action = "В путь",
    )
    state.stage == GameStage.CITY_GATE -> DreamMoment(
        key = "city_gate",
        imageRes = R.drawable.dream_gate_v2,
        eyebrow = "СОН ВТОРОЙ · ВОРОТА",
        title = "Пригород позади",
        body = "Состав собран: вагонов — ${state.train.wagons.size}. Дальше станции спрашивают, а боги подсаживаются в вагон.",
        action = "Шагнуть в город",
    )
    state.stage == GameStage.GOD_SITUATION && state.godPositionEvidence.isEmpty() -> DreamMoment(
        key = "god_first",
        imageRes = R.drawable.dream_encounter_v2,
        eyebrow = "СОН ТРЕТИЙ · ВСТРЕЧА",
        title = "В вагон подсел бог",
        body = "На остановке «${state.activeGodSituation?.stationName.orEmpty()}» попутчик оказался не случайным. " +
            "Его можно принять, оспорить, ответить иначе или промолчать.",
        action = "Выслушать бога",
    )
    state.stage == GameStage.FINALE -> DreamMoment(
        key = "finale",
        imageRes = R.drawable.dream_return_v2,
        eyebrow = "СОН ПОСЛЕДНИЙ · ВОЗВРАЩЕНИЕ",
        title = "Поезд вышел из города",
        body = "Билет «${state.desire}» возвращается к тебе с отметками пути. Отчёт ждёт наяву.",
        action = "Проснуться",
    )
    else -> null
}

private val dismissedSaver = Saver<Set<String>, ArrayList<String>>(save = { ArrayList(it) }, restore = { it.toSet() })

// Drawn over the whole screen; shows the current dream moment, if any, until its action dismisses it.
@Composable
internal fun DreamMomentLayer(state: GameState) {
    // Dismissed keys survive recomposition and activity recreation, so each moment shows once.
    var dismissed by rememberSaveable(stateSaver = dismissedSaver) { mutableStateOf(emptySet<String>()) }
    val moment = dreamMomentFor(state)?.takeIf { it.key !in dismissed } ?: return
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.72f))
            // Swallows touches so the journey underneath waits until the moment is dismissed.
            .clickable(remember { MutableInteractionSource() }, indication = null, onClick = DreamMomentOverlayEmpty),
        contentAlignment = Alignment.Center,
    ) {
        Card(
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Night, contentColor = Paper),
        ) {
            Column(
                Modifier.verticalScroll(rememberScrollState()).padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Image(
                    painter = painterResource(moment.imageRes),
                    contentDescription = moment.title,
                    modifier = Modifier.fillMaxWidth().height(150.dp),
                    contentScale = ContentScale.Crop,
                )
                Text(moment.eyebrow, color = BrassLight, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 2.sp)
                Text(moment.title, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text(moment.body, color = Paper.copy(alpha = 0.85f))
                Button(
                    onClick = { dismissed = dismissed + moment.key },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = Brass, contentColor = Night),
                ) { Text(moment.action) }
            }
        }
    }
}
