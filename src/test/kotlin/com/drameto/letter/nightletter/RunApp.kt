/*
 * Starts HomeActivity from the manifest's launch intent on a 360x640dp xhdpi screen and waits
 * until the splash is gone and the video list's images have loaded. It then writes the visible
 * texts and a natively rendered snapshot into the run directory. It does not extend AppTest, so
 * none of the local servers, scheduler hooks, or database and preference resets are set up here.
 */
package com.drameto.letter.nightletter

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (./start.sh), not a test: launches the app from the manifest's launcher intent,
 * lets the splash run out, prints the home screen's texts and saves it as target/run/home.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RunApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val home = Robolectric.buildActivity(HomeActivity::class.java, launcher).setup().get()
        val list = home.findViewById<RecyclerView>(R.id.videoRecyclerView)
        val end = System.currentTimeMillis() + 30000
        // Collects the shown image views, so the wait can require every visible thumbnail to have
        // a drawable.
        fun images(v: View): List<ImageView> = when (v) {
            is ImageView -> if (v.isShown) listOf(v) else emptyList()
            is ViewGroup -> (0 until v.childCount).flatMap { images(v.getChildAt(it)) }
            else -> emptyList()
        }
        // Polls for up to 30 seconds; on timeout it still writes whatever is on screen instead of
        // failing.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // Ready means the splash layout is gone and the list has at least one row, with all
            // shown images loaded.
            val ready = home.findViewById<View>(R.id.splashLayout).visibility == View.GONE &&
                list.childCount > 0 && images(list).all { it.drawable != null }
            if (ready) break
            Thread.sleep(50)
        }
        val root = home.window.decorView
        // Hidden subtrees are skipped and blank texts dropped, so the text file lists only what a
        // user can see.
        fun texts(v: View): List<String> = when {
            !v.isShown -> emptyList()
            v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
            v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
        val out = File("target/run").apply { mkdirs() }
        File(out, "home.txt").writeText(texts(root).joinToString("\n") + "\n")
        // Drawing the decor view into an ARGB bitmap yields real pixels because the class runs in
        // NATIVE graphics mode.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(out, "home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
