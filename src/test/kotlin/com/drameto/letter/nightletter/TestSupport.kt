/*
 * Provides the base that every app test extends. Setup starts the local HTTP servers once, sends
 * RxJava's computation work to a manual TestScheduler and its main-thread work to the main looper,
 * and clears the Firebase database and SharedHelper's preferences. Teardown removes the hooks and
 * Glide. Helpers launch activities, navigate between fragments, run the main looper until a
 * condition holds, and read database values back. Tests call idle or waitFor after each action so
 * that posted work runs.
 */
package com.drameto.letter.nightletter

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.bumptech.glide.Glide
import com.drameto.letter.nightletter.etc.helper.SharedHelper
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.server.FcmSendServer
import standin.server.YouTubeDataApiServer

/** Servers started once per test JVM, with the settings that point the app at them. */
object Servers {
    val youtube: YouTubeDataApiServer by lazy {
        // The system property carries the server's base URL to the app code that reads it.
        YouTubeDataApiServer.start(0).also { System.setProperty("youtube.api.url", it.baseUrl()) }
    }
    val fcm: FcmSendServer by lazy {
        FcmSendServer.start(0).also { System.setProperty("fcm.api.url", it.baseUrl()) }
    }
}

/**
 * Runs the app as Android would under Robolectric: the real Application, the stand-in servers, an
 * empty database and empty preferences for each test. The splash timer runs on a test clock.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * Replaces the computation scheduler; its time moves only when a test advances it.
     */
    val clock = TestScheduler()
    val app get() = RuntimeEnvironment.getApplication()
    val db get() = FirebaseDatabase.getInstance().reference
    /** Main-thread answers (network) that arrive after this test ended are dropped, not run in the next one. */
    @Volatile private var running = true

    @Before
    fun startApp() {
        // Reading the lazy properties starts both servers and sets their properties before any app
        // code runs in the test.
        Servers.youtube
        Servers.fcm
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val main = Handler(Looper.getMainLooper())
        // Main-thread Rx work is posted to the main looper and runs only while this test is still
        // running.
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.from { work -> main.post { if (running) work.run() } } }
        // Removing the root empties the database; the idle below lets the removal finish.
        db.removeValue()
        // SharedHelper keeps the preferences of the first Application it saw in this JVM
        prefsOfSharedHelper()?.edit()?.clear()?.commit()
        idle()
    }

    @After
    fun stopApp() {
        running = false
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
        Glide.tearDown()
    }

    private fun prefsOfSharedHelper(): android.content.SharedPreferences? {
        // Kotlin keeps the by-lazy delegate of SharedHelper.prefs in a static field named
        // prefs$delegate; going through the Lazy avoids creating the preferences if nothing has
        // used them yet.
        val field = SharedHelper::class.java.getDeclaredField("prefs\$delegate").apply { isAccessible = true }
        val lazy = field.get(null) as Lazy<*>
        return if (lazy.isInitialized()) lazy.value as android.content.SharedPreferences else null
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the main looper and the background threads (network, database) work until [done]. */
    fun waitFor(what: String = "condition", timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            // The condition is checked after every idle and before the timeout, so a condition met
            // by posted work ends the wait at once.
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    fun launchHome(): ActivityController<HomeActivity> {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // setup takes the activity through create, start, resume and visible, so the controller
        // holds a shown activity.
        return Robolectric.buildActivity(HomeActivity::class.java, intent).setup()
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent).setup().get()

    fun HomeActivity.current(): Fragment? = getCurrentFragment()

    fun HomeActivity.navigate(destination: Int, args: android.os.Bundle? = null) {
        Navigation.findNavController(this, R.id.my_nav_host_fragment).navigate(destination, args)
        idle()
    }

    fun <T : View> Activity.view(id: Int): T = findViewById(id)

    /** The value stored at a database path now. */
    fun raw(path: String): Any? {
        var value: Any? = null
        // The single-value answer is delivered through the main looper, so idle is needed; if
        // nothing arrived by then, the result is null, the same as for an absent path.
        db.child(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(s: DataSnapshot) { value = s.value }
            override fun onCancelled(e: DatabaseError) {}
        })
        idle()
        return value
    }

    /** Every text shown in the view tree, in drawing order. */
    fun texts(root: View): List<String> = when {
        // Unlike RunApp's walk, this checks each view's own visibility flag and keeps blank texts.
        root.visibility != View.VISIBLE -> emptyList()
        root is TextView -> listOf(root.text.toString())
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }
}
