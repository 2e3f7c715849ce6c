/*
 * Runs the whole journey as a state machine over one immutable GameState: each public method
 * checks the current stage, builds a new state with copy and appends to the events log, so calls
 * must follow the stage order. The order runs desire, profile, mode, start wagon and depot, then
 * depot rolls until the city gate, then the first station. On the map, a city roll or chosen
 * length sets a movement budget, travelAlongRoute walks the nodes through moveToNode, and the last
 * arrival may open a station or a god encounter. Gate review then leads to completeJourney, which
 * builds the final report from the accumulated evidence.
 */
package ru.jalvitec.megapolis

import kotlin.math.abs

/** Единственное место перехода между этапами MVP. UI не редактирует состояние напрямую. */
class GameEngine(
    initialState: GameState = GameState(),
    private val stations: List<StationContent> = listOf(MvpStations.gum),
    private val boardGraph: BoardGraph? = null,
) {
    /**
     * Read-only from outside; every transition replaces it with a copy, so readers holding an old
     * reference keep the old snapshot.
     */
    var state = initialState
        private set

    /**
     * Repairs a restored map state whose node is missing or unknown to the graph; other stages, or
     * no graph, leave the state untouched.
     */
    init {
        if (initialState.stage == GameStage.MAP && boardGraph != null) {
            val known = boardGraph.nodes.mapTo(mutableSetOf()) { it.id }
            // Fallback order: the saved node if the graph knows it, else the first node of the
            // first route, else the first node in the graph. For example, a saved id 99 that is
            // not in the graph becomes the first route's first node; an empty graph gives null and
            // nothing changes.
            val restoredNode = initialState.currentNodeId?.takeIf { it in known }
                ?: boardGraph.routes.firstOrNull()?.nodes?.firstOrNull()
                ?: boardGraph.nodes.firstOrNull()?.id
            // The state is rewritten only when the node actually moved. An existing trail is kept,
            // and a fresh one starts at the restored node only when it was empty.
            if (restoredNode != null && restoredNode != initialState.currentNodeId) {
                state = initialState.copy(
                    currentNodeId = restoredNode,
                    visitedNodeIds = initialState.visitedNodeIds + restoredNode,
                    travelTrail = initialState.travelTrail.ifEmpty { listOf(restoredNode) },
                    lastSystemText = "Маршрут восстановлен у ближайшей доступной станции."
                )
            }
        }
    }

    /**
     * Has no stage check and moves the game to PROFILE. A blank desire throws
     * IllegalArgumentException; the stored text and the ticket event both use the trimmed value.
     */
    fun submitDesire(desire: String) {
        require(desire.isNotBlank())
        state = state.copy(
            stage = GameStage.PROFILE,
            desire = desire.trim(),
            lastSystemText = "Билет выписан. Осталось указать, что ищешь и что не отдашь.",
            events = state.events + JourneyEvent(
                JourneyEventKind.TICKET,
                "Билет",
                "Запрос: «${desire.trim()}»"
            )
        )
    }

    /**
     * The default priority puts the desired force first and keeps the rest in enum order. For
     * example, with the third entry desired the list is third, first, second, fourth, fifth.
     */
    fun setDesireProfile(
        desiredResource: ResourceType,
        protectedCost: ResourceType,
        form: GrammaticalForm = GrammaticalForm.NEUTRAL,
        expectedPriority: List<ResourceType> = listOf(desiredResource) + ResourceType.entries.filter { it != desiredResource }
    ) {
        // Throws IllegalStateException outside PROFILE, so a profile can only follow submitDesire.
        check(state.stage == GameStage.PROFILE)
        require(desiredResource != protectedCost) {
            "Желаемая сила и защищённая цена должны различаться"
        }
        // Equal sizes together with no duplicates means the list is a permutation of all
        // ResourceType entries. A list that repeats one type has a smaller set and is rejected.
        require(expectedPriority.size == ResourceType.entries.size && expectedPriority.toSet().size == ResourceType.entries.size) {
            "Ожидаемый порядок должен содержать все пять сил по одному разу"
        }
        // The three alternatives inside the braces are identical here, so the stored form does not
        // change this message; the form is also kept in state for the final report.
        state = state.copy(
            stage = GameStage.MODE,
            desireProfile = DesireProfile(desiredResource, protectedCost, expectedPriority),
            grammaticalForm = form,
            lastSystemText = AdaptiveText.render(
                "{Ищем: ${desiredResource.title}. Не трогаем: ${protectedCost.title}. Записано в билет.|" +
                    "Ищем: ${desiredResource.title}. Не трогаем: ${protectedCost.title}. Записано в билет.|" +
                    "Ищем: ${desiredResource.title}. Не трогаем: ${protectedCost.title}. Записано в билет.}",
                form
            ),
            events = state.events + JourneyEvent(
                JourneyEventKind.PROFILE,
                "Условия желания",
                "Ожидание: " + expectedPriority.joinToString(" → ") { it.title } +
                    ". Защищённая цена: ${protectedCost.title}. Обращение: ${form.title}.",
            )
        )
    }

    /**
     * Has no stage check; it records the mode, which later picks the yin or yang station prompt,
     * and moves to START_ROLL.
     */
    fun chooseMode(mode: PathMode) {
        state = state.copy(
            stage = GameStage.START_ROLL,
            mode = mode,
            lastSystemText = "${mode.title}: ${mode.description}.",
            events = state.events + JourneyEvent(JourneyEventKind.MODE, "Способ пути", "${mode.title}: ${mode.description}")
        )
    }

    /**
     * The start die's wagon (or the player's pick on its blank face) joins the train before the
     * depot opens, so the depot may later land on a wagon that is already there.
     */
    fun ensureResource(resource: ResourceType) {
        // Both checks throw IllegalStateException, so the start wagon can be set only once and
        // only before the depot is revealed.
        check(state.stage == GameStage.START_ROLL)
        check(state.startResource == null) { "Стартовый вагон уже выбран" }
        state = state.copy(
            startResource = resource,
            train = state.train.attachWagon(resource),
            lastSystemText = "Стартовый вагон «${resource.title}» прицеплен. Теперь открой депо.",
            events = state.events + JourneyEvent(JourneyEventKind.START, "Стартовый вагон", resource.title),
        )
    }

    /**
     * Needs START_ROLL but not a chosen start wagon. The order must be a permutation of all types;
     * position resets to 0 and the game enters SUBURB.
     */
    fun revealDepot(order: List<ResourceType>) {
        check(state.stage == GameStage.START_ROLL)
        require(order.size == ResourceType.entries.size && order.toSet().size == ResourceType.entries.size) {
            "В депо должны стоять пять разных вагонов"
        }
        state = state.copy(
            stage = GameStage.SUBURB,
            depotOrder = order,
            depotPosition = 0,
            lastSystemText = "Депо открыто. Порядок вагонов на сегодня: ${order.joinToString(" → ") { it.title }}.",
            events = state.events + JourneyEvent(
                JourneyEventKind.START,
                "Домашнее депо",
                order.joinToString(" → ") { it.title }
            )
        )
    }

    /**
     * GameRules.depotMove decides from the current position, the face and the depot order. A null
     * face is passed through as is.
     */
    fun rollDepot(face: Int?) {
        check(state.stage == GameStage.SUBURB)
        val move = GameRules.depotMove(state.depotPosition, face, state.depotOrder)
        // When the face needs a player decision, a null entry is logged as this roll and the
        // position stays put until chooseDepotSteps.
        if (move.requiresChoice) {
            state = state.copy(
                depotChoicePending = true,
                depotRolls = state.depotRolls + null,
                lastSystemText = "Пустая грань: выбери продвижение от одного до пяти по открытому депо."
            )
            return
        }
        // A normal face is recorded in depotRolls via recordRoll.
        applyDepotMove(move, recordRoll = true)
    }

    /**
     * Valid only after a blank face set depotChoicePending. The chosen steps go through depotMove
     * like a face, but recordRoll is false because the null entry already stands for this roll.
     */
    fun chooseDepotSteps(steps: Int) {
        check(state.stage == GameStage.SUBURB)
        require(state.depotChoicePending) {
            "Сначала должна выпасть пустая грань"
        }
        applyDepotMove(GameRules.depotMove(state.depotPosition, steps, state.depotOrder), recordRoll = false)
    }

    /**
     * Shared by both depot paths. A move without a landed wagon throws here, and the pending flag
     * is always cleared.
     */
    private fun applyDepotMove(move: DepotMove, recordRoll: Boolean) {
        val landed = requireNotNull(move.landedWagon)
        // Checked before attaching, so the message and event title reflect whether the wagon was
        // already in the train.
        val alreadyAttached = state.train.hasWagon(landed)
        val newTrain = state.train.attachWagon(landed)
        // Reaching the city moves to CITY_GATE and snapshots the train into entryTrain, which
        // completeJourney later prints as the train that entered the city.
        state = state.copy(
            stage = if (move.reachedCity) GameStage.CITY_GATE else GameStage.SUBURB,
            depotPosition = move.to,
            depotRolls = if (recordRoll) state.depotRolls + move.steps else state.depotRolls,
            depotChoicePending = false,
            entryTrain = if (move.reachedCity) newTrain else state.entryTrain,
            train = newTrain,
            lastSystemText = if (alreadyAttached) {
                "Вагон «${landed.title}» уже есть. Второй не положен. Сначала разберись, почему пустует первый."
            } else {
                "Позиция ${move.to}: прицеплен пустой вагон «${landed.title}»."
            },
            events = state.events + JourneyEvent(
                JourneyEventKind.WAGON,
                if (alreadyAttached) "Повтор вагона в депо" else "Вагон домашнего депо",
                "Позиция ${move.to}: ${landed.title}"
            )
        )
    }

    /**
     * Always opens the first configured station and throws if the list is empty. Every per-station
     * field is reset so nothing leaks from a previous visit.
     */
    fun enterFirstStation() {
        check(state.stage == GameStage.CITY_GATE)
        val station = requireNotNull(stations.firstOrNull()) { "Нет доступных станций." }
        state = state.copy(
            stage = GameStage.STATION,
            currentStation = station,
            stationChoice = null,
            stationReflection = "",
            stationResolved = false,
            stationTrainChanged = null,
            stationWagonChoicePending = false,
            stationMemoryQuestion = null,
            usedStationIds = state.usedStationIds + station.stationId,
            lastSystemText = "Выбери вариант, в котором узнаёшь себя. Правильного здесь нет — есть твой.",
            events = state.events + JourneyEvent(JourneyEventKind.STATION, station.title, station.scene)
        )
    }

    fun chooseStationChoice(choiceId: String) {
        check(state.stage == GameStage.STATION)
        // An unknown choice id throws. Picking a new choice clears the reflection and memory
        // reply, so the answer must be written again; the evidence it left is taken back.
        val choice = requireNotNull(requireNotNull(state.currentStation).choices.firstOrNull { it.id == choiceId })
        // A blank reflection means no evidence was added yet, so there is nothing to take back.
        state = state.copy(
            themeEvidence = if (state.stationReflection.isBlank()) state.themeEvidence else {
                state.themeEvidence + requireNotNull(state.currentStation).tags.associateWith { tag ->
                    state.themeEvidence[tag].orEmpty().dropLast(1)
                }
            },
            stationChoice = choice,
            stationReflection = "",
            stationMemoryQuestion = null,
            lastSystemText = choice.probe
        )
    }

    /**
     * Needs a chosen option and a non-blank answer, otherwise it throws. The answer is trimmed
     * once and reused in the evidence, the event and the state.
     */
    fun submitStationReflection(text: String) {
        check(state.stage == GameStage.STATION)
        require(text.isNotBlank())
        val station = requireNotNull(state.currentStation)
        val choice = requireNotNull(state.stationChoice)
        val normalizedAnswer = text.trim()
        val evidence = state.themeEvidence.toMutableMap()
        // Looks for the first station tag that already has evidence, before this answer is added.
        // That earlier entry becomes the "previous" side of the memory reply.
        val repeatedTheme = station.tags.firstNotNullOfOrNull { tag ->
            evidence[tag]?.lastOrNull()?.let { tag to it }
        }
        // Appends one ThemeEvidence per tag, so a station with two tags adds to two lists.
        // completeJourney counts these lists.
        station.tags.forEach { tag ->
            evidence[tag] = evidence[tag].orEmpty() + ThemeEvidence(
                tag = tag,
                stationTitle = station.title,
                choiceLabel = choice.label,
                reflection = normalizedAnswer,
            )
        }
        // Built only when a tag repeats; it names the earlier station and option next to the
        // current option.
        val evidenceReply = repeatedTheme?.let { (theme, previous) ->
            "«$theme» — второй раз. Тогда: ${previous.stationTitle}, «${previous.choiceLabel}». " +
                "Сейчас: «${choice.label}». Один сюжет или совпадение — тебе виднее."
        }
        // The answer event always comes first; the memory event follows it only for a repeated
        // theme.
        val events = buildList {
            add(JourneyEvent(JourneyEventKind.ANSWER, "${station.title} · ${choice.label}", normalizedAnswer))
            if (repeatedTheme != null && evidenceReply != null) {
                add(
                    JourneyEvent(
                        JourneyEventKind.MEMORY,
                        "Город вспомнил: ${repeatedTheme.first}",
                        evidenceReply,
                    ),
                )
            }
        }
        // A memory reply takes priority over the mode prompt. The YIN mode gets yinPrompt, and any
        // other mode, including null, gets yangPrompt.
        state = state.copy(
            stationReflection = normalizedAnswer,
            themeEvidence = evidence,
            stationMemoryQuestion = evidenceReply,
            lastSystemText = evidenceReply ?: if (state.mode == PathMode.YIN) station.yinPrompt else station.yangPrompt,
            events = state.events + events,
        )
    }

    /**
     * Requires a written reflection and an unresolved station, so each station resolves at most
     * once. StationFunctionRules chooses which branch applies, and each branch returns after its
     * own copy.
     */
    fun resolveStation() {
        check(state.stage == GameStage.STATION)
        check(state.stationReflection.isNotBlank())
        check(!state.stationResolved)
        val station = requireNotNull(state.currentStation)
        val function = StationFunctionRules.forStation(station)
        // If any type is missing, it only raises the pending flag and returns unresolved;
        // chooseStationWagon finishes the station. If all types are present, it resolves with no
        // change.
        if (function == StationFunction.WAGON_CHOICE) {
            val missingWagons = ResourceType.entries.filter { !state.train.hasWagon(it) }
            if (missingWagons.isNotEmpty()) {
                state = state.copy(
                    stationWagonChoicePending = true,
                    lastSystemText = "Выбери один вагон, которого ещё нет в составе.",
                )
                return
            }
            state = state.copy(
                stationResolved = true,
                stationTrainChanged = false,
                lastSystemText = "Все пять вагонов на месте. Шестой в правила не поместился.",
                events = state.events + JourneyEvent(
                    JourneyEventKind.WAGON,
                    "Вагон сверх нормы",
                    "Все пять типов уже в составе",
                ),
            )
            return
        }
        // WAGON_GAIN attaches the station's wagon type and records the action prompt. The
        // duplicate check runs before the attach, so stationTrainChanged is false when the type
        // was already present.
        if (function == StationFunction.WAGON_GAIN) {
            val wagon = StationFunctionRules.wagonType(station)
            val duplicate = state.train.hasWagon(wagon)
            val updatedTrain = state.train.attachWagon(wagon)
            val experiments = state.proposedExperiments + station.actionPrompt
            state = state.copy(
                train = updatedTrain,
                stationResolved = true,
                stationTrainChanged = !duplicate,
                proposedExperiments = experiments,
                lastSystemText = if (duplicate) {
                    "Вагон «${wagon.title}» уже есть. Второй не прицеплен."
                } else {
                    "К составу прицеплен целый вагон «${wagon.title}»."
                },
                events = state.events + JourneyEvent(
                    JourneyEventKind.WAGON,
                    station.title,
                    if (duplicate) "Повтор ${wagon.title}" else "+ вагон ${wagon.title}",
                ),
            )
            return
        }
        if (function == StationFunction.WAGON_LOSS) {
            val requested = StationFunctionRules.wagonType(station)
            // Если нужного вагона нет, отцепляется самый пустой.
            val target = requested.takeIf { state.train.hasWagon(it) }
                ?: state.train.wagons.minByOrNull { it.resources }?.type
            val change = target?.let { state.train.detachWagon(it) }
            // With no target, the train is kept, the change flag is false, and the fallback text
            // explains that the train is empty. The action prompt is recorded either way.
            state = state.copy(
                train = change?.train ?: state.train,
                stationTrainChanged = change?.changed == true,
                stationResolved = true,
                lastSystemText = change?.reason ?: "Состав пуст: станции нечего отцепить.",
                proposedExperiments = state.proposedExperiments + station.actionPrompt,
                events = state.events + JourneyEvent(
                    JourneyEventKind.WAGON,
                    station.title,
                    change?.reason ?: "Вагонов нет",
                ),
            )
            return
        }
        val resource = station.resource
        // These three functions only record the answer and never touch resources, even when the
        // station has a resource amount.
        val answerOnly = function in setOf(
            StationFunction.CONTINUE_PHRASE,
            StationFunction.METAPHOR_CARD,
            StationFunction.GOD_ADVICE,
        )
        val change = if (answerOnly) {
            ResourceChange(
                train = state.train,
                accepted = true,
                actualChange = 0,
                reason = "Ответ записан. Состав остался прежним.",
            )
        } else if (resource != null && station.resourceAmount != 0) {
            // The sign of resourceAmount chooses the direction. For example, −2 calls
            // removeResource with 2, while +1 calls addResource with 1.
            if (station.resourceAmount > 0) {
                state.train.addResource(resource, station.resourceAmount)
            } else {
                state.train.removeResource(resource, -station.resourceAmount)
            }
        } else {
            // No resource or a zero amount gives an accepted change with zero delta.
            ResourceChange(
                train = state.train,
                accepted = true,
                actualChange = 0,
                reason = "Ответ записан. Состав не изменился — иногда это тоже результат.",
            )
        }
        val experiments = state.proposedExperiments + station.actionPrompt
        // stationTrainChanged follows the real delta rather than the requested amount.
        state = state.copy(
            train = change.train,
            stationTrainChanged = change.actualChange != 0,
            stationResolved = true,
            lastSystemText = when {
                // A rejected change shows the station's missing-wagon prompt. Checked first, so it
                // wins over every other case; the answer-only and no-op changes are always
                // accepted and never reach it.
                !change.accepted -> station.missingWagonPrompt
                answerOnly -> "Ответ сохранён в Следе. Состав остался прежним."
                resource == null -> "Ответ принят. Состав остался прежним."
                change.actualChange > 0 -> "+${change.actualChange} ${resource.title} — в вагон."
                else -> "Цена станции списана из вагона «${resource.title}»."
            },
            proposedExperiments = experiments,
            events = state.events + JourneyEvent(
                JourneyEventKind.STATION,
                "${station.title} · результат",
                when {
                    // The event text mirrors the message order, but for a rejected change it adds
                    // the reason reported by the train.
                    !change.accepted && resource != null -> "Изменение ${resource.title} не выполнено: ${change.reason}"
                    !change.accepted -> "Состав не изменился"
                    answerOnly -> function.title
                    resource == null -> "Состав не изменился"
                    change.actualChange > 0 -> "+${change.actualChange} ${resource.title}"
                    else -> "${change.actualChange} ${resource.title}"
                },
            )
        )
    }

    /**
     * Valid only while a WAGON_CHOICE station waits for a pick and the type is really missing.
     * Otherwise it throws IllegalStateException. Attaching resolves the station and records its
     * action prompt.
     */
    fun chooseStationWagon(type: ResourceType) {
        check(state.stage == GameStage.STATION && state.stationWagonChoicePending && !state.stationResolved)
        check(!state.train.hasWagon(type)) { "Можно выбрать только отсутствующий вагон" }
        val station = requireNotNull(state.currentStation)
        state = state.copy(
            train = state.train.attachWagon(type),
            stationTrainChanged = true,
            stationWagonChoicePending = false,
            stationResolved = true,
            proposedExperiments = state.proposedExperiments + station.actionPrompt,
            lastSystemText = "Вагон «${type.title}» прицеплен. Пока пустой — наполнение в комплект не входит.",
            events = state.events + JourneyEvent(
                JourneyEventKind.WAGON,
                "Вагон на выбор",
                "+ вагон ${type.title}",
            ),
        )
    }

    /**
     * Can be used before resolving. No action prompt is added and the node stays the same; leaving
     * the first station puts the train on the board's entry node, as continueJourney does.
     */
    fun leaveStationSafely() {
        check(state.stage == GameStage.STATION)
        val station = requireNotNull(state.currentStation)
        // With no current node, the train is placed on the first node of the first route. A
        // missing graph or empty route list leaves the node null.
        val nodeId = state.currentNodeId ?: boardGraph?.routes?.firstOrNull()?.nodes?.firstOrNull()
        // Moves to MAP and clears every station field whether or not the station was resolved. The
        // travel trail is not seeded here; moveToNode starts it from the current node on the first
        // move.
        state = state.copy(
            stage = GameStage.MAP,
            currentNodeId = nodeId,
            visitedNodeIds = if (nodeId == null) state.visitedNodeIds else state.visitedNodeIds + nodeId,
            currentStation = null,
            stationChoice = null,
            stationReflection = "",
            stationResolved = false,
            stationTrainChanged = null,
            stationWagonChoicePending = false,
            stationMemoryQuestion = null,
            lastSystemText = station.safetyExit,
            events = state.events + JourneyEvent(
                JourneyEventKind.EXIT,
                "${station.title} · выход",
                "Станция пропущена без ответа. Город переживёт."
            )
        )
    }

    /**
     * Allowed only after resolveStation or chooseStationWagon. It uses the same node fallback as
     * leaveStationSafely and seeds the trail with that node when the trail is empty.
     */
    fun continueJourney() {
        check(state.stage == GameStage.STATION)
        check(state.stationResolved)
        val nodeId = state.currentNodeId ?: boardGraph?.routes?.firstOrNull()?.nodes?.firstOrNull()
        state = state.copy(
            stage = GameStage.MAP,
            currentNodeId = nodeId,
            visitedNodeIds = if (nodeId == null) emptySet() else state.visitedNodeIds + nodeId,
            travelTrail = if (state.travelTrail.isEmpty() && nodeId != null) listOf(nodeId) else state.travelTrail,
            lastSystemText = "Первая остановка позади. Теперь брось кубик и смотри, куда поедет состав."
        )
    }

    /**
     * Moves one edge on the board. travelAlongRoute calls it for each node of a segment, with
     * countArrival true only for the final node. Uncounted calls skip bonuses, god encounters,
     * stations and stop counters, and keep the stage at MAP so the next step passes its check.
     */
    fun moveToNode(nodeId: Int, routeId: String? = null, countArrival: Boolean = true) {
        check(state.stage == GameStage.MAP)
        val graph = requireNotNull(boardGraph)
        val currentNodeId = requireNotNull(state.currentNodeId)
        // The target must be adjacent and, when a route is named, the route's next stop from here;
        // otherwise IllegalArgumentException.
        require(graph.containsEdge(currentNodeId, nodeId)) {
            "Нода $nodeId не соседствует с $currentNodeId"
        }
        if (routeId != null) {
            require(graph.routeNeighbors(currentNodeId, routeId).any { it.id == nodeId }) {
                "Нода $nodeId не является следующим перегоном маршрута $routeId"
            }
        }
        val arrivedNode = graph.node(nodeId)
        // Without an explicit route, the first route at the current node that reaches the target
        // is used. It stays null when none does, which disables route-kind effects.
        val selectedRouteId = routeId ?: graph.routesAt(currentNodeId).firstOrNull { route ->
            graph.routeNeighbors(currentNodeId, route.id).any { it.id == nodeId }
        }?.id
        val arrivedRoute = selectedRouteId?.let(graph::route)
        val actualStopKind = graph.stopKind(nodeId)
        // Any counted arrival at a non-SPECIAL node is treated as a conversation stop, whatever
        // the graph says; uncounted passes keep the graph's kind.
        val stopKind = if (countArrival && actualStopKind != BoardStopKind.SPECIAL) {
            BoardStopKind.CONVERSATION
        } else {
            actualStopKind
        }
        // One counter covers all god routes together, and it grows only on counted arrivals.
        val nextGodStops = state.godStops + if (countArrival && arrivedRoute?.kind == "god") 1 else 0
        // A counted arrival on a resource route adds to that route's wagon only while it holds
        // fewer than 3. A wagon at 2 gets the bonus, one at 3 does not, and a missing wagon counts
        // as 0. The result's accepted flag is not examined; its train is used as returned.
        val afterBonus = if (countArrival && arrivedRoute?.kind == "resource") {
            CityJourneyRules.resourceForRoute(arrivedRoute.id)?.let { wagon ->
                if ((state.train.wagon(wagon)?.resources ?: 0) < 3) {
                    val updated = state.train.addResource(wagon)
                    state.copy(
                        train = updated.train,
                    )
                } else {
                    state
                }
            } ?: state
        } else {
            state
        }
        // Бог подсаживается на каждой второй остановке божественного маршрута.
        val godSituation = if (countArrival && arrivedRoute?.kind == "god" && nextGodStops % 2 == 0) {
            val route = requireNotNull(arrivedRoute)
            val god = GodPathVoices.require(route.id)
            GodSituation(
                routeId = route.id,
                stationName = arrivedNode.name,
                prompt = "${god.title} подсел в вагон и говорит: ${god.offer}",
            )
        } else {
            null
        }
        // Because counted non-SPECIAL arrivals already count as conversations, a station opens on
        // nearly every counted arrival. It does not open when a god boards, on an uncounted pass,
        // or when no stations exist.
        val opportunityStation = if (
            godSituation == null &&
            countArrival &&
            (graph.hasConversation(arrivedNode.id) || stopKind == BoardStopKind.CONVERSATION) &&
            stations.isNotEmpty()
        ) {
            // An exact id match wins. Otherwise the nearest id is used, with ties going to the
            // earlier station: mapped id 7 with stations 5 and 9 picks 5. The copy takes the
            // node's name as its title. usedStationIds does not exclude stations seen before.
            val mappedStationId = StationFunctionRules.stationIdForNode(arrivedNode.id)
            (stations.firstOrNull { it.stationId == mappedStationId }
                ?: stations.minByOrNull { abs(it.stationId - mappedStationId) })?.copy(title = arrivedNode.name)
        } else {
            null
        }
        // Built on afterBonus so the resource bonus on the train is kept.
        state = afterBonus.copy(
            stage = when {
                // A god encounter takes priority over a station, and both take priority over
                // staying on the map.
                godSituation != null -> GameStage.GOD_SITUATION
                opportunityStation != null -> GameStage.STATION
                else -> GameStage.MAP
            },
            activeGodSituation = godSituation,
            previousNodeId = currentNodeId,
            currentNodeId = nodeId,
            activeRouteId = selectedRouteId,
            travelTrail = (if (afterBonus.travelTrail.isEmpty()) listOf(currentNodeId) else afterBonus.travelTrail) + nodeId,
            lastTravelSegment = listOf(currentNodeId, nodeId),
            visitedNodeIds = afterBonus.visitedNodeIds + currentNodeId + nodeId,
            godStops = nextGodStops,
            meaningfulStops = afterBonus.meaningfulStops + if (countArrival) 1 else 0,
            godPathsSeen = if (countArrival && arrivedRoute?.kind == "god") {
                afterBonus.godPathsSeen + arrivedRoute.id
            } else {
                afterBonus.godPathsSeen
            },
            movementBudget = if (countArrival) 0 else afterBonus.movementBudget,
            lastStopKind = if (countArrival) stopKind else afterBonus.lastStopKind,
            consecutivePassStops = if (!countArrival) {
                afterBonus.consecutivePassStops
            } else if (stopKind == BoardStopKind.PASS_THROUGH) {
                afterBonus.consecutivePassStops + 1
            } else {
                0
            },
            currentStation = opportunityStation,
            usedStationIds = opportunityStation?.let { afterBonus.usedStationIds + it.stationId }
                ?: afterBonus.usedStationIds,
            stationReflection = "",
            stationChoice = null,
            stationResolved = false,
            stationTrainChanged = null,
            stationWagonChoicePending = false,
            stationMemoryQuestion = null,
            lastSystemText = when {
                // godSituation is only built when arrivedRoute is a god route, so arrivedRoute is
                // non-null here.
                godSituation != null -> "${GodPathVoices.require(arrivedRoute!!.id).title} подсел в вагон. Выбери ответ."
                opportunityStation != null -> "Приехали. Станция ждёт с вопросом."
                else -> "Следующая остановка: ${arrivedNode.name}."
            },
            events = afterBonus.events + buildList {
                add(
                    JourneyEvent(
                        JourneyEventKind.STATION,
                        "Переезд",
                        "${graph.node(currentNodeId).name} → ${arrivedNode.name}",
                    )
                )
                if (opportunityStation != null) {
                    add(JourneyEvent(JourneyEventKind.STATION, opportunityStation.title, opportunityStation.scene))
                }
            },
        )
    }

    /**
     * Settles a god encounter and returns to MAP. The price type may be null when CityJourneyRules
     * has none for the route.
     */
    fun resolveGodSituation(response: GodResponse) {
        check(state.stage == GameStage.GOD_SITUATION)
        val situation = requireNotNull(state.activeGodSituation)
        val god = GodPathVoices.require(situation.routeId)
        val price = CityJourneyRules.costForGod(situation.routeId)
        val outcome = when (response) {
            GodResponse.ACCEPT -> "Согласие: ${god.offer}"
            GodResponse.OBJECT -> "Возражение: ${god.objection}"
            GodResponse.OPPOSITE -> "Другой ход: ${god.opposite}"
            GodResponse.SILENCE -> "Ответа не было. Бог впервые за поездку ничего не добавил."
        }
        var nextTrain = state.train
        var strainAdded = 0
        var resourcesPaid = 0
        var boundaryHits = 0
        // The order of branches decides the cost. Silence always costs strain; otherwise an armed
        // brake waives the price, then a protected price costs strain and a boundary hit, and only
        // after that is payment tried. For example, OBJECT with no brake and a price equal to the
        // protected cost gives strain +1 and one boundary hit, and nothing is paid.
        val priceClause = when {
            response == GodResponse.SILENCE -> {
                strainAdded = 1
                "Ресурсы целы, но напряжение выросло на одно деление. Молчание тоже чего-то стоит."
            }

            state.emergencyBrakeArmed -> {
                // Взведённый тормоз отменяет цену целиком.
                "Аварийный тормоз отменил цену. Красная ручка на этот раз помогла."
            }

            price == state.desireProfile?.protectedCost -> {
                strainAdded = 1
                boundaryHits = 1
                "Защищённая цена «${price?.title}» не списана. Зато напряжение выросло на одно деление."
            }

            else -> {
                // Payment goes through CityJourneyRules. A refusal, such as an empty wagon, turns
                // into one strain point instead.
                val paid = CityJourneyRules.payGodSituation(nextTrain, situation.routeId)
                nextTrain = paid.train
                if (!paid.accepted) {
                    strainAdded = 1
                    "Списывать нечего. Вместо платы — одно деление напряжения."
                } else {
                    resourcesPaid = 1
                    "Цена списана из состава. Чек выдан после оплаты, всё по правилам."
                }
            }
        }
        state = state.copy(
            stage = GameStage.MAP,
            activeGodSituation = null,
            train = nextTrain,
            resourcesSpent = state.resourcesSpent + resourcesPaid,
            godPricesFaced = state.godPricesFaced + if (response == GodResponse.SILENCE) 0 else 1,
            strain = state.strain + strainAdded,
            protectedBoundaryEncounters = state.protectedBoundaryEncounters + boundaryHits,
            emergencyBrakeArmed = state.emergencyBrakeArmed && response == GodResponse.SILENCE,
            godPositionEvidence = state.godPositionEvidence + GodPositionEvidence(
                routeId = situation.routeId,
                pathTitle = god.title,
                stationName = situation.stationName,
                response = response,
                position = outcome,
                consequence = priceClause,
            ),
            lastSystemText = "$outcome $priceClause",
            events = state.events + JourneyEvent(
                JourneyEventKind.GOD,
                "${god.title} · ${situation.stationName}",
                "$outcome $priceClause",
            ),
        )
    }

    /** null — пустая грань: длину и направление хода выбирает игрок. */
    fun rollCityMove(face: Int?) {
        // A face outside 1..5 throws IllegalArgumentException. A blank face clears the forced
        // direction and budget, so chooseCitySteps must set the length next.
        check(state.stage == GameStage.MAP)
        require(face == null || face in 1..5)
        if (face == null) {
            state = state.copy(
                movementBudget = 0,
                gateBlockRoll = null,
                cityFreeChoice = true,
                forcedRouteId = null,
                forcedFirstNodeId = null,
                lastSystemText = "Пустая грань. Длина 1–5 и направление — на твой выбор.",
            )
            return
        }
        // At strain 6 or more the length drops to one step. The direction still comes from the raw
        // face.
        val effectiveRoll = if (state.strain >= 6) 1 else face
        val graph = requireNotNull(boardGraph)
        val current = requireNotNull(state.currentNodeId)
        // Each entry pairs a route with its next node from here; distinct removes pairs reached
        // twice through the same route.
        val candidates = graph.routesAt(current)
            .flatMap { route -> graph.routeNeighbors(current, route.id).map { route.id to it.id } }
            .distinct()
        // Going straight back to the previous node is excluded unless it is the only option.
        val withoutReturn = candidates.filterNot { (_, next) -> next == state.previousNodeId }
        val routes = withoutReturn.ifEmpty { candidates }
        // The face picks the option cyclically. With 3 options and face 5, index (5−1) % 3 = 1
        // picks the second. travelAlongRoute later insists on this route and first node.
        val route = routes[(face - 1) % routes.size]
        state = state.copy(
            movementBudget = effectiveRoll,
            gateBlockRoll = effectiveRoll,
            cityFreeChoice = false,
            forcedRouteId = route.first,
            forcedFirstNodeId = route.second,
            lastSystemText = if (effectiveRoll == face) {
                "Выпало $face. Длина и направление назначены."
            } else {
                "Напряжение на линии: ход — один перегон, не дальше."
            },
        )
    }

    fun chooseCitySteps(steps: Int) {
        // Valid only after a blank face and before a length is chosen. Once the budget is non-zero
        // it cannot be changed until the move spends it.
        check(state.stage == GameStage.MAP && state.cityFreeChoice && state.movementBudget == 0)
        require(steps in 1..5)
        state = state.copy(
            movementBudget = steps,
            lastSystemText = "Выбрано: $steps ${russianCount(steps, "перегон", "перегона", "перегонов")}. Теперь выбери путь и направление.",
        )
    }

    fun armEmergencyBrake() {
        // The brake can be armed once per journey; resolveGodSituation consumes it.
        check(state.stage == GameStage.MAP && state.emergencyBrakeAvailable)
        state = state.copy(
            emergencyBrakeAvailable = false,
            emergencyBrakeArmed = true,
            lastSystemText = "Аварийный тормоз взведён. Следующую цену возьмёт на себя город. Не привыкай.",
        )
    }

    fun restAtSilenceStation() {
        // Needs strain of 5 or more and lowers it by 2 without going below zero, so 5 becomes 3.
        // It also zeroes the budget, which cancels a rolled but unused move.
        check(state.stage == GameStage.MAP && state.strain >= 5)
        state = state.copy(
            strain = (state.strain - 2).coerceAtLeast(0),
            movementBudget = 0,
            events = state.events + JourneyEvent(
                JourneyEventKind.STATION,
                "Станция тишины",
                "Пауза без вопроса и платы.",
            ),
            lastSystemText = "Станция тишины ничего не спросила — поэтому и помогла. Напряжение −2.",
        )
    }

    /**
     * Allowed only at a gate node. The review stage is entered even when exit is not allowed;
     * completeJourney checks eligibility again.
     */
    fun openGateReview() {
        check(state.stage == GameStage.MAP)
        val graph = requireNotNull(boardGraph)
        check(state.currentNodeId in graph.gateNodeIds()) {
            "Проверка выхода доступна только у ресурсных ворот"
        }
        val eligibility = CityJourneyRules.exitEligibility(state, graph)
        state = state.copy(
            stage = GameStage.GATE_REVIEW,
            lastSystemText = if (eligibility.allowed) {
                "Выход открыт. Все обязательные отметки на месте."
            } else {
                "Выход закрыт: не хватает обязательных отметок."
            },
        )
    }

    /**
     * Leaves review without changing anything else, so the player can continue moving.
     */
    fun returnToCity() {
        check(state.stage == GameStage.GATE_REVIEW)
        state = state.copy(
            stage = GameStage.MAP,
            lastSystemText = "Выход отложен. Поезд вернулся в город. Без штрафа, пока.",
        )
    }

    /**
     * Requires review and a met exit condition at completion time. It builds every line of the
     * final report from the accumulated state.
     */
    fun completeJourney() {
        check(state.stage == GameStage.GATE_REVIEW)
        val graph = requireNotNull(boardGraph)
        check(CityJourneyRules.exitEligibility(state, graph).allowed)
        // Themes with at least two episodes, the three most frequent. The sort is stable, so equal
        // counts keep the map's order.
        val repeatedThemes = state.themeEvidence
            .filterValues { it.size >= 2 }
            .entries
            .sortedByDescending { it.value.size }
            .take(3)
        val repeatedObservations = repeatedThemes.map { (theme, evidence) ->
            "«$theme» — ${evidence.size} эпизода: ${evidence.take(2).joinToString(" и ") { it.stationTitle }}"
        }
        // Lists every resource type, showing 0 for a missing wagon.
        val finalStrength = ResourceType.entries.joinToString(" · ") { resource ->
            "${resource.title}: ${state.train.wagon(resource)?.resources ?: 0}"
        }
        val desire = state.desireProfile
        val expectedStrengths = desire?.expectedPriority.orEmpty()
        // Wagons are ranked by resource count, and ties are ranked by depot position. For example,
        // A:2, B:2 and C:0 with depot order B, A, … gives B, A, C. A type not in the depot gets
        // index −1 and sorts first among its ties.
        val finalStrengths = state.train.wagons
            .sortedWith(compareByDescending<Wagon> { it.resources }.thenBy { state.depotOrder.indexOf(it.type) })
            .map { it.type }
        val entryStrengths = state.entryTrain?.wagons.orEmpty().map { it.type }
        // Compares each expected rank with the final rank. With expected B first and final order
        // B, A, C, B's place matches; a type without a wagon is reported as missing at the exit.
        val strengthComparison = expectedStrengths.mapIndexed { index, resource ->
            val expectedPosition = index + 1
            val finalPosition = finalStrengths.indexOf(resource)
            when {
                finalPosition < 0 -> "${resource.title}: ожидание №$expectedPosition → вагона нет на выходе"
                finalPosition == index -> "${resource.title}: №$expectedPosition → №${finalPosition + 1}, место совпало"
                else -> "${resource.title}: ожидание №$expectedPosition → итог №${finalPosition + 1}"
            }
        }
        val profileLine = if (desire == null) {
            "Условия желания не записаны."
        } else {
            // AdaptiveText.render receives three wordings that differ in grammatical form and the
            // form stored in setDesireProfile.
            AdaptiveText.render(
                "{Вход состоялся с запросом силы «${desire.desiredResource.title}» и границей «${desire.protectedCost.title}».|" +
                    "Ты вошла за силой «${desire.desiredResource.title}» и сохранила границу «${desire.protectedCost.title}».|" +
                    "Ты вошёл за силой «${desire.desiredResource.title}» и сохранил границу «${desire.protectedCost.title}».}",
                state.grammaticalForm,
            )
        }
        val reportObservations = repeatedObservations.ifEmpty {
            listOf("Повторяющихся тем пока недостаточно для вывода.")
        }
        val leadingTheme = repeatedThemes.firstOrNull()
        val hypothesis = leadingTheme?.let { (theme, evidence) ->
            "Тема «$theme» вернулась ${evidence.size} раза. Это версия, а не вывод: похоже на повтор, но тебе виднее."
        } ?: "Повторов для версии пока нет. Город воздержался от диагноза — редкая выдержка."
        // Uses the last action prompt collected at a station, or a fixed default when none was
        // collected.
        val experiment = state.proposedExperiments.lastOrNull()
            ?: "Через 48 часов перечитай билет и запиши один факт: что стало понятнее, а что осталось прежним."
        state = state.copy(
            stage = GameStage.FINALE,
            lastSystemText = "Поездка завершена. В отчёт попали факты; красивым намерениям мест не хватило.",
            events = state.events + JourneyEvent(
                JourneyEventKind.EXIT,
                "Выход из города",
                "Путешествие завершено через ресурсные ворота.",
            ),
            finalReport = FinalReport(
                desire = state.desire,
                profileLine = profileLine,
                evidence = reportObservations,
                resourceLine = finalStrength,
                godPositions = state.godPositionEvidence.takeLast(4).map {
                    "${it.pathTitle} · ${it.stationName}: ${it.position} ${it.consequence}"
                }.ifEmpty { listOf("Ответы богам не сохранились в Следе.") },
                hypothesis = hypothesis,
                experiment = experiment,
                expectedPriorityLine = expectedStrengths.mapIndexed { index, resource ->
                    "${index + 1}. ${resource.title}"
                }.joinToString("\n"),
                depotOrderLine = state.depotOrder.mapIndexed { index, resource -> "${index + 1}. ${resource.title}" }.joinToString(" → "),
                entryTrainLine = entryStrengths.joinToString(" → ") { it.title }.ifBlank {
                    "В город вошёл локомотив без вагонов."
                },
                actualPriorityLine = finalStrengths.mapIndexed { index, resource ->
                    val points = state.train.wagon(resource)?.resources ?: 0
                    "${index + 1}. ${resource.title} · фишек $points"
                }.joinToString("\n").ifBlank { "На выходе вагонов не осталось." },
                priorityComparison = strengthComparison,
            )
        )
    }

    /**
     * Needs a budget from the city roll or chosen steps. A roll fixes the route and first node
     * unless the face was blank. GameGraph.travelSegment gives the nodes to walk; an empty segment
     * makes last throw NoSuchElementException.
     */
    fun travelAlongRoute(routeId: String, firstNodeId: Int) {
        check(state.stage == GameStage.MAP)
        val graph = requireNotNull(boardGraph)
        val origin = requireNotNull(state.currentNodeId)
        val budget = state.movementBudget
        check(budget in 1..5) { "Сначала брось городской кубик" }
        check(
            state.cityFreeChoice || state.forcedRouteId == null ||
                (
                    routeId == state.forcedRouteId && state.forcedFirstNodeId != null &&
                        firstNodeId == state.forcedFirstNodeId
                    )
        ) {
            "Направление этого хода уже определено кубиком"
        }
        val segment = graph.travelSegment(origin, routeId, firstNodeId, budget)
        val destination = segment.last()
        val passedText = segment.joinToString(" → ") { it.name }
        // Remembers where this move's events start so they can be folded afterwards.
        val eventsBefore = state.events.size
        // Only the final node counts as an arrival, so intermediate nodes never open a station or
        // god encounter. The last call may change the stage, and the copy below keeps it.
        segment.forEachIndexed { index, node ->
            moveToNode(
                nodeId = node.id,
                routeId = routeId,
                countArrival = index == segment.lastIndex,
            )
        }
        // События отдельных переездов сворачиваются в одну запись о всём перегоне; запись
        // станции, открытой последним перегоном, остаётся после неё.
        state = state.copy(
            previousNodeId = if (segment.size > 1) segment[segment.lastIndex - 1].id else origin,
            lastTravelSegment = listOf(origin) + segment.map { it.id },
            cityFreeChoice = false,
            forcedRouteId = null,
            forcedFirstNodeId = null,
            lastSystemText = if (segment.size < budget) {
                "Пересадка остановила поезд: ${destination.name}."
            } else {
                "Поезд прибыл: ${destination.name}."
            },
            events = state.events.take(eventsBefore) + JourneyEvent(
                JourneyEventKind.STATION,
                "Переезд · ${segment.size}",
                "${graph.node(origin).name} → $passedText",
            ) + state.events.drop(eventsBefore).filterNot { it.title == "Переезд" },
        )
    }

    /**
     * Accepts only the two ids in the set and otherwise throws IllegalArgumentException. The title
     * is shown as given and is not validated.
     */
    fun chooseMapBranch(stopId: String, title: String) {
        check(state.stage == GameStage.MAP)
        require(stopId in setOf("clean_ponds", "komsomolskaya"))
        state = state.copy(
            mapStopId = stopId,
            lastSystemText = "Поезд поставлен на линию: $title.",
            events = state.events + JourneyEvent(JourneyEventKind.STATION, "Выбор линии", title),
        )
    }
}
