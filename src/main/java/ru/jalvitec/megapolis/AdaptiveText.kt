package ru.jalvitec.megapolis

object AdaptiveText {

    // Matches {neutral|feminine|masculine} variants; the one for the given form is kept.
    private val token = Regex("""\{([^{}|]*)\|([^{}|]*)\|([^{}|]*)\}""")

    /**
     * Braces that are nested, or don't hold exactly three parts split by two pipes, stay in the
     * text unchanged.
     */
    fun render(source: String, form: GrammaticalForm): String =
        token.replace(source) { match ->
            when (form) {
                GrammaticalForm.NEUTRAL -> match.groupValues[1]
                GrammaticalForm.FEMININE -> match.groupValues[2]
                GrammaticalForm.MASCULINE -> match.groupValues[3]
            }
        }
}
