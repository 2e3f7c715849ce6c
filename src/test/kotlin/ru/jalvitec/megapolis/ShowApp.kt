package ru.jalvitec.megapolis

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/** Starts the app on Robolectric: `mvn -B -q test -Dtest=ShowApp` prints the screen's texts and saves a PNG. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShowApp {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun show() {
        println(rule.onRoot(useUnmergedTree = true).printToString(maxDepth = Int.MAX_VALUE))
        println("Screenshot: " + rule.screenshot("app").first.absolutePath)
    }
}
