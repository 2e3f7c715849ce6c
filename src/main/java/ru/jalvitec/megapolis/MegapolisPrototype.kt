/*
 * Builds the game screen as Compose UI around one remembered GameEngine and a MutableState that
 * holds the GameState last shown. PathPage chooses a stage composable from state.stage. Each stage
 * turns a click into an engine call through an action object, and the call runs inside update.
 * update runs the engine call first, then copies engine.state into the MutableState, then hands it
 * to onSave. That new value recomposes the screen into the next stage. Text typed into fields and
 * local dice rolls live in remembered composable state until a button passes them to the engine.
 */
package ru.jalvitec.megapolis

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * The game's single screen: the section tabs over a pager (ПУТЬ, СЛЕД, КАРТЫ) and the dream
 * moments over both. One engine lives as long as the composable; every control reaches it through
 * its action class, which publishes the engine's state here and to onSave.
 */
@Composable
fun MegapolisPrototype(
    initialState: GameState,
    sessions: List<JourneySession>,
    activeSessionId: String,
    stations: List<StationContent>,
    boardGraph: BoardGraph,
    initialSection: JourneySection,
    onSave: (GameState) -> Unit,
    onStartNew: () -> Unit,
    onResumeSession: (String) -> Unit,
    onDeleteSession: (String) -> Unit,
) {
    // remember has no keys, so new initialState, stations or boardGraph values on later
    // recompositions do not rebuild the engine. The first values hold for as long as this
    // composable stays in the composition.
    val engine = remember { GameEngine(initialState, stations, boardGraph) }
    // Seeded once from the engine. Afterwards update sets it from engine.state, so the engine
    // stays the source and this is the copy the UI reads.
    val stateDelegate = remember { mutableStateOf(engine.state) }
    // Reading value during composition subscribes this composable, so each assignment in update
    // triggers recomposition with the new state.
    val state = stateDelegate.value
    // Page count equals JourneySection.entries.size, so each page index maps to one section by
    // ordinal. That is why the pager lookup below can index entries[page] directly.
    val pagerState = rememberPagerState(initialPage = initialSection.ordinal) { JourneySection.entries.size }
    val scope = rememberCoroutineScope()
    Box(Modifier.fillMaxSize().background(Night)) {
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // A tab is highlighted when the pager's current page equals its ordinal. Scrolling
                // is a suspending call, so a click launches it in the remembered coroutine scope.
                JourneySection.entries.forEach { section ->
                    Text(
                        text = "${section.marker} ${section.title}",
                        color = if (pagerState.currentPage == section.ordinal) BrassLight else Paper.copy(alpha = 0.6f),
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier
                            .clickable { scope.launch { scrollPagerToSection(pagerState, section) } }
                            .padding(10.dp),
                    )
                }
            }
            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize().testTag("pager")) { page ->
                when (JourneySection.entries[page]) {
                    JourneySection.PATH -> PathPage(engine, state, stateDelegate, onSave, boardGraph, pagerState)
                    JourneySection.TRACE -> TracePage(state, sessions, activeSessionId, onStartNew, onResumeSession, onDeleteSession)
                    JourneySection.CARDS -> CardsPage(state)
                }
            }
        }
        // Drawn after the Column inside the Box, so the dream layer sits on top of both the tabs
        // and the pager.
        DreamMomentLayer(state)
    }
}

/**
 * Runs one engine call and publishes the engine's state to the screen and to onStateChanged. A
 * refusal of the engine (its require/check) leaves the journey as it was, unsaved, and puts the
 * refusal's message in the system line.
 */
internal fun update(engine: GameEngine, onStateChanged: (GameState) -> Unit, stateDelegate: MutableState<GameState>, transform: () -> Unit) {
    // Only IllegalArgumentException and IllegalStateException are treated as refusals. Any other
    // exception from transform propagates out of the click handler. On a refusal the refusal text
    // goes only into the displayed copy, and engine.state itself is left unchanged. The next
    // successful call therefore replaces that text with whatever the engine holds.
    try {
        transform()
    } catch (e: IllegalArgumentException) {
        stateDelegate.value = engine.state.copy(lastSystemText = refusalText(e))
        return
    } catch (e: IllegalStateException) {
        stateDelegate.value = engine.state.copy(lastSystemText = refusalText(e))
        return
    }
    // The screen is updated before onStateChanged, so the UI shows the new state even if saving
    // throws.
    stateDelegate.value = engine.state
    onStateChanged(engine.state)
}

/**
 * Null, blank, or Kotlin's default messages from require, check and requireNotNull give the
 * generic fallback. For example, require(false) with no message yields the fallback, while
 * require(x) { "…" } shows its own message.
 */
private fun refusalText(e: RuntimeException): String =
    e.message?.takeUnless { it.isBlank() || it == "Failed requirement." || it == "Check failed." || it == "Required value was null." }
        ?: "Так нельзя: город не принял этот ход."

@Composable
private fun PathPage(
    engine: GameEngine,
    state: GameState,
    stateDelegate: MutableState<GameState>,
    onSave: (GameState) -> Unit,
    boardGraph: BoardGraph,
    pagerState: PagerState,
) {
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The system line holds either the engine's last text or a refusal message written by
        // update, and it is hidden when blank.
        if (state.lastSystemText.isNotBlank()) {
            Text(state.lastSystemText, color = BrassLight, style = MaterialTheme.typography.bodyMedium)
        }
        TrainRow(state.train)
        // The four late stages share one composable, and CityStage alone also receives the board
        // graph and pager.
        when (state.stage) {
            GameStage.TICKET -> TicketStage(engine, stateDelegate, onSave)
            GameStage.PROFILE -> ProfileStage(engine, state, stateDelegate, onSave)
            GameStage.MODE -> ModeStage(engine, stateDelegate, onSave)
            GameStage.START_ROLL -> StartRollStage(engine, state, stateDelegate, onSave)
            GameStage.SUBURB -> SuburbStage(engine, state, stateDelegate, onSave)
            GameStage.CITY_GATE -> CityGateStage(engine, stateDelegate, onSave)
            GameStage.STATION -> StationStage(engine, state, stateDelegate, onSave)
            GameStage.MAP, GameStage.GOD_SITUATION, GameStage.GATE_REVIEW, GameStage.FINALE ->
                CityStage(engine, state, stateDelegate, onSave, boardGraph, pagerState)
        }
    }
}

@Composable
private fun TrainRow(train: Train) {
    // Scrolls horizontally because the row grows with the number of wagons, with nothing limiting
    // it to the screen width.
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        TrainChip("Локомотив", Brass)
        train.wagons.forEach { wagon -> TrainChip("${wagon.type.title} · ${wagon.resources}", Paper) }
    }
}

@Composable
private fun TrainChip(text: String, color: androidx.compose.ui.graphics.Color) {
    Surface(color = color, contentColor = PaperInk, shape = RoundedCornerShape(12.dp)) {
        Text(text, modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp), style = MaterialTheme.typography.labelLarge)
    }
}

@Composable
private fun StageCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Paper, contentColor = PaperInk),
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            content()
        }
    }
}

@Composable
private fun ActionButton(text: String, enabled: Boolean = true, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        enabled = enabled,
        colors = ButtonDefaults.buttonColors(containerColor = Brass, contentColor = PaperInk),
    ) { Text(text) }
}

@Composable
private fun TicketStage(engine: GameEngine, stateDelegate: MutableState<GameState>, onSave: (GameState) -> Unit) {
    // The desire is typed into local state and reaches the engine only when the button is pressed.
    var text by remember { mutableStateOf("") }
    StageCard("Билет") {
        OutlinedTextField(value = text, onValueChange = { text = it }, placeholder = ticketPlaceholder, modifier = Modifier.fillMaxWidth())
        ActionButton("Выписать билет") { DesireSubmitHandler(engine, onSave, stateDelegate)(text) }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ProfileStage(engine: GameEngine, state: GameState, stateDelegate: MutableState<GameState>, onSave: (GameState) -> Unit) {
    // Starts in ResourceType declaration order. Each arrow swaps a row with its neighbour. For
    // example, with [A, B, C], ↑ on B (index 1) does removeAt(1), giving [A, C], then add(0, B),
    // giving [B, A, C].
    var order by remember { mutableStateOf(ResourceType.entries.toList()) }
    // Stays null until a chip is tapped. The button stays disabled until then, which keeps
    // requireNotNull below from failing.
    var protectedType by remember { mutableStateOf<ResourceType?>(null) }
    var form by remember { mutableStateOf(GrammaticalForm.NEUTRAL) }
    StageCard("Условия желания") {
        Text("Желание: «${state.desire}»")
        Text("Ожидаемый порядок сил (первая — желаемая):", style = MaterialTheme.typography.labelLarge)
        order.forEachIndexed { index, type ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${index + 1}. ${type.title}", modifier = Modifier.weight(1f))
                TextButton(
                    onClick = { order = order.toMutableList().apply { add(index - 1, removeAt(index)) } },
                    enabled = index > 0,
                    modifier = Modifier.semantics { contentDescription = "Выше: ${type.title}" },
                ) { Text("↑") }
                TextButton(
                    onClick = { order = order.toMutableList().apply { add(index + 1, removeAt(index)) } },
                    enabled = index < order.lastIndex,
                    modifier = Modifier.semantics { contentDescription = "Ниже: ${type.title}" },
                ) { Text("↓") }
            }
        }
        Text("Защищённая цена — что не отдашь:", style = MaterialTheme.typography.labelLarge)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            ResourceType.entries.forEach { type ->
                FilterChip(selected = protectedType == type, onClick = { protectedType = type }, label = { Text(type.title) })
            }
        }
        Text("Обращение:", style = MaterialTheme.typography.labelLarge)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            GrammaticalForm.entries.forEach { entry ->
                FilterChip(selected = form == entry, onClick = { form = entry }, label = { Text(entry.title) })
            }
        }
        ActionButton("Записать условия", enabled = protectedType != null) {
            SetDesireProfileAction(engine, onSave, stateDelegate)(order, requireNotNull(protectedType), form)
        }
    }
}

@Composable
private fun ModeStage(engine: GameEngine, stateDelegate: MutableState<GameState>, onSave: (GameState) -> Unit) {
    StageCard("Способ пути") {
        PathMode.entries.forEach { mode ->
            OutlinedButton(onClick = { ChooseModeAction(engine, onSave, stateDelegate)(mode) }, modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.fillMaxWidth()) {
                    Text(mode.title, fontWeight = FontWeight.Bold, color = PaperInk)
                    Text(mode.description, color = PaperInk)
                }
            }
        }
    }
}

/**
 * Five numbered faces plus one null face, and random() picks each with probability 1/6.
 */
private val dieFaces: List<Int?> = listOf(1, 2, 3, 4, 5, null)

@Composable
private fun StartRollStage(engine: GameEngine, state: GameState, stateDelegate: MutableState<GameState>, onSave: (GameState) -> Unit) {
    // Kept only in composition, so it is lost if this stage leaves the screen. It drives the
    // choice buttons and the "Выпало" line.
    var roll by remember { mutableStateOf<StartRoll?>(null) }
    StageCard("Стартовый кубик") {
        val start = state.startResource
        // A null startResource means the starting wagon is not set yet, so this branch offers the
        // roll.
        if (start == null) {
            ActionButton("Бросить стартовый кубик") {
                // A roll that yields a resource is applied at once. Otherwise only the local roll
                // changes, and requiresChoice decides whether the manual buttons appear.
                val rolled = GameRules.startRoll(dieFaces.random())
                roll = rolled
                rolled.resource?.let { EnsureResourceAction(engine, onSave, stateDelegate)(it) }
            }
            if (roll?.requiresChoice == true) {
                Text("Пустая грань: стартовый вагон — на твой выбор.")
                ResourceType.entries.forEach { type ->
                    OutlinedButton(onClick = { EnsureResourceAction(engine, onSave, stateDelegate)(type) }) {
                        Text("Стартовый вагон: ${type.title}", color = PaperInk)
                    }
                }
            }
        } else {
            roll?.face?.let { Text("Выпало $it.") }
            Text("Стартовый вагон: «${start.title}».")
            // The depot order is shuffled here on the client and passed in, so each press sends a
            // fresh random order.
            ActionButton("Открыть депо") { RevealDepotAction(engine, onSave, stateDelegate)(ResourceType.entries.shuffled()) }
        }
    }
}

@Composable
private fun SuburbStage(engine: GameEngine, state: GameState, stateDelegate: MutableState<GameState>, onSave: (GameState) -> Unit) {
    StageCard("Домашнее депо") {
        // Positions count from 1. The line whose index + 1 equals depotPosition gets the ▶ marker,
        // so position 3 marks the third line.
        Text("Поезд на позиции ${state.depotPosition} из 5.")
        state.depotOrder.forEachIndexed { index, type ->
            Text(
                (if (state.depotPosition == index + 1) "▶ " else "   ") + "${index + 1}. ${type.title}",
                fontWeight = if (state.depotPosition == index + 1) FontWeight.Bold else FontWeight.Normal,
            )
        }
        state.depotRolls.lastOrNull()?.let { Text("Последний бросок: $it") }
        // While a choice is pending, the roll button is replaced by fixed step buttons +1 to +5.
        if (state.depotChoicePending) {
            Text("Пустая грань: на сколько продвинуться?")
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                (1..5).forEach { steps ->
                    OutlinedButton(onClick = { ChooseDepotStepsAction(engine, onSave, stateDelegate)(steps) }) {
                        Text("+$steps", color = PaperInk)
                    }
                }
            }
        } else {
            ActionButton("Бросить кубик депо") { RollDepotAction(engine, onSave, stateDelegate)(dieFaces.random()) }
        }
    }
}

@Composable
private fun CityGateStage(engine: GameEngine, stateDelegate: MutableState<GameState>, onSave: (GameState) -> Unit) {
    StageCard("Ворота города") {
        ArtImage(R.drawable.dream_gate_v2)
        ActionButton("Войти в город") { EnterFirstStationAction(engine, onSave, stateDelegate)() }
    }
}

@Composable
private fun ArtImage(res: Int) {
    Image(
        painter = painterResource(res),
        contentDescription = null,
        contentScale = ContentScale.Crop,
        modifier = Modifier.fillMaxWidth().height(180.dp),
    )
}

/**
 * Ids with no dedicated art, such as 12, 13, or anything above 14, fall back to the first
 * station's image.
 */
private fun stationArt(stationId: Int): Int = when (stationId) {
    2 -> R.drawable.station_02_v2
    3 -> R.drawable.station_03_v2
    4 -> R.drawable.station_04_v2
    5 -> R.drawable.station_05_v2
    6 -> R.drawable.station_06_v2
    7 -> R.drawable.station_07_v2
    8 -> R.drawable.station_08_v2
    9 -> R.drawable.station_09_v2
    10 -> R.drawable.station_10_v2
    11 -> R.drawable.station_11_v2
    14 -> R.drawable.station_14_v2
    else -> R.drawable.station_01_v2
}

@Composable
private fun StationStage(engine: GameEngine, state: GameState, stateDelegate: MutableState<GameState>, onSave: (GameState) -> Unit) {
    // Without a current station, the stage renders nothing at all, not even the card.
    val station = state.currentStation ?: return
    val choice = state.stationChoice
    StageCard(station.title) {
        ArtImage(stationArt(station.stationId))
        Text(station.scene)
        Text(station.entryQuestion, fontWeight = FontWeight.Bold)
        // Choices lock once the station is resolved. The selected option gets a ● prefix by
        // matching its id.
        station.choices.forEach { option ->
            OutlinedButton(
                onClick = { ChooseStationChoiceAction(engine, onSave, stateDelegate)(option.id) },
                enabled = !state.stationResolved,
                modifier = Modifier.fillMaxWidth(),
            ) { Text((if (option.id == choice?.id) "● " else "") + option.label, color = PaperInk) }
        }
        if (choice != null) {
            Text(choice.probe)
            if (state.stationReflection.isBlank()) {
                // Keyed by station and choice, so the typed answer resets when either one changes.
                var answer by remember(station.stationId, choice.id) { mutableStateOf("") }
                OutlinedTextField(value = answer, onValueChange = { answer = it }, label = answerLabel, modifier = Modifier.fillMaxWidth())
                // Unlike the other buttons, this passes the action object itself to update as its
                // transform.
                ActionButton("Ответить") { update(engine, onSave, stateDelegate, SubmitStationReflectionAction(engine, answer)) }
            } else {
                Text("Твой ответ: «${state.stationReflection}»")
            }
        }
        // The prompts and mirror text appear only after a non-blank reflection has been recorded.
        if (state.stationReflection.isNotBlank()) {
            state.stationMemoryQuestion?.let { memory ->
                Text("Город вспомнил", fontWeight = FontWeight.Bold)
                Text(memory)
            }
            val function = StationFunctionRules.forStation(station)
            Text(function.title, fontWeight = FontWeight.Bold)
            Text(StationFunctionRules.prompt(function, state.desire))
            // Any mode other than YIN gets the yang prompt.
            Text(if (state.mode == PathMode.YIN) station.yinPrompt else station.yangPrompt)
            Text(station.bodyPrompt)
            Text(
                AdaptiveText.render(
                    station.mirrorTemplate.replace("{desire}", state.desire).replace("{choice}", choice?.label.orEmpty()),
                    state.grammaticalForm,
                ),
            )
            // The resolve button is hidden both after resolution and while a wagon choice is still
            // open.
            if (!state.stationResolved && !state.stationWagonChoicePending) {
                ActionButton("Принять итог станции") { ResolveStationClick(engine, onSave, stateDelegate)() }
            }
        }
        if (state.stationWagonChoicePending) {
            // Only resource types the train has no wagon for yet are offered.
            ResourceType.entries.filter { !state.train.hasWagon(it) }.forEach { type ->
                OutlinedButton(onClick = { update(engine, onSave, stateDelegate, ChooseWagonAction(engine, type)) }) {
                    Text("Взять вагон: ${type.title}", color = PaperInk)
                }
            }
        }
        // Before resolution the only way forward is leaving without an answer. After resolution it
        // is continuing the journey.
        if (state.stationResolved) {
            ActionButton("Ехать дальше") { ContinueJourneyAction(engine, onSave, stateDelegate)() }
        } else {
            TextButton(onClick = { LeaveStationSafelyAction(engine, onSave, stateDelegate)() }) {
                Text("Выйти без ответа", color = PaperInk)
            }
        }
    }
}
