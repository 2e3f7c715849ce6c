package ru.jalvitec.megapolis

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import java.io.File

/**
 * Draws the activity's window into a software bitmap (needs @GraphicsMode(NATIVE)) and saves it as
 * target/screenshots/<name>.png; captureToImage() waits forever under Robolectric.
 */
fun AndroidComposeTestRule<*, out ComponentActivity>.screenshot(name: String): Pair<File, Bitmap> {
    waitForIdle()
    val view = activity.window.decorView
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    runOnUiThread { view.draw(Canvas(bitmap)) }
    val dir = File(System.getProperty("screenshot.dir") ?: "target/screenshots").apply { mkdirs() }
    val file = File(dir, "$name.png")
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file to bitmap
}
