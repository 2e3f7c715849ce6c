package ru.jalvitec.megapolis

// SKELETON (owned by the screen part 1 helper): MainActivity's preview builders.
fun previewGodSituation(): GameState = TODO()
fun previewReadyJourney(boardGraph: BoardGraph): GameState = TODO()
fun previewFinalReport(): FinalReport = TODO()
fun previewStationState(station: StationContent = MvpStations.gum): GameState = TODO()
fun previewDepotState(stage: GameStage): GameState = TODO()
fun previewMapJourney(boardGraph: BoardGraph, strain: Int, nodeId: Int?): GameState = TODO()
fun previewStationResult(accepted: Boolean): GameState = TODO()
fun previewCardsJourney(): GameState = TODO()
fun previewJourneySessions(): List<JourneySession> = TODO()
