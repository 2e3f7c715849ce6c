/*
 * Launches MainActivity under Robolectric with native graphics and checks a fresh start. The
 * ticket prompt and the path section label must be on screen, the stored active session must be at
 * TICKET, and the screenshot must not be empty. A second test matches every committed R id against
 * the built resource table.
 */
package ru.jalvitec.megapolis

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun freshInstallStartsOnTheTicketScreen() {
        // hasText matches whole texts, so the section label must be its marker and title joined by
        // exactly one space.
        listOf("Что хочешь изменить?", "${JourneySection.PATH.marker} ${JourneySection.PATH.title}").forEach { text ->
            assertTrue(text, rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty())
        }
        assertEquals(GameStage.TICKET, JourneyRepository(rule.activity).loadSessions().activeSession.state.stage)
        assertTrue(rule.screenshot("start").first.length() > 0)
    }

    /** Every id of the committed R.java names the same resource in the table that aapt builds. */
    @Test fun committedResourceIdsResolve() {
        val res = rule.activity.resources
        for (type in R::class.java.declaredClasses) for (field in type.declaredFields) {
            // A resource name has the form package:type/name. The part after the slash, with dots
            // turned to underscores, must equal the Java field name.
            val name = res.getResourceName(field.getInt(null)).substringAfter('/').replace('.', '_')
            assertEquals("R.${type.simpleName}.${field.name}", field.name, name)
        }
        assertEquals("Мегаполис", res.getString(R.string.app_name))
    }
}
