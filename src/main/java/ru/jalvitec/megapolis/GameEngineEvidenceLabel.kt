/*
 * Labels theme evidence as its station title, a slash, then its choice label.
 */
package ru.jalvitec.megapolis

private object GameEngineEvidenceLabel : (ThemeEvidence) -> CharSequence {
    override fun invoke(it: ThemeEvidence) =
        "${it.stationTitle} / ${it.choiceLabel}"
}
