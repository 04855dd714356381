/*
 * Compound vertical view whose inflated rows each log an Answers custom event on tap and then
 * start one splash activity. All eight listeners are wired once in init, so the layout must hold
 * every row ID or construction fails on a null view. The camera and video rows open the same
 * CameraSplashActivity and differ only in the extra key they set.
 */
package com.drameto.letter.nightletter

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.simplemobiletools.calculator.activities.CalculatorSplashActivity
import com.simplemobiletools.calendar.pro.activities.CalendarSplashActivity
import com.simplemobiletools.clock.activities.ClockSplashActivity
import com.simplemobiletools.flashlight.activities.FlashlightSplashActivity
import com.simplemobiletools.notes.pro.activities.NoteSplashActivity

import me.peltaren.camera.CameraSplashActivity
import me.hh.gallery.GallerySplashActivity

class SuperUtilComponent @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {


    init {
        // attachToRoot is true, so the layout's children go straight into this LinearLayout rather
        // than being returned for the caller to add.
        LayoutInflater.from(context).inflate(R.layout.component_super_util, this, true)
        orientation = VERTICAL
        findViewById<LinearLayout>(R.id.calendar_layout).setOnClickListener {
            logClickInfo("click calendar")
            context.startActivity(Intent(context, CalendarSplashActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.camera_layout).setOnClickListener {
            logClickInfo("click camera")
            val intent = Intent(context, CameraSplashActivity::class.java)
            // The key, not the value, tells the two camera rows apart: this row sends camera and
            // the video row sends video, both with the value action.
            intent.putExtra("camera", "action")
            context.startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.video_layout).setOnClickListener {
            logClickInfo("click video")
            val videoIntent = Intent(context, CameraSplashActivity::class.java)
            videoIntent.putExtra("video", "action")
            context.startActivity(videoIntent)
        }
        findViewById<LinearLayout>(R.id.clock_layout).setOnClickListener {
            logClickInfo("click clock")
            context.startActivity(Intent(context, ClockSplashActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.flashlight_layout).setOnClickListener {
            logClickInfo("click flash")
            context.startActivity(Intent(context, FlashlightSplashActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.calculator_layout).setOnClickListener {
            logClickInfo("click calculator")
            context.startActivity(Intent(context, CalculatorSplashActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.notes_layout).setOnClickListener {
            logClickInfo("click memo")
            context.startActivity(Intent(context, NoteSplashActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.gallery_layout).setOnClickListener {
            logClickInfo("click gallery")
            context.startActivity(Intent(context, GallerySplashActivity::class.java))
        }
    }

    // Builds a new CustomEvent named by the caller and sends it through the shared Answers
    // instance; each row's listener calls it before starting its activity.
    fun logClickInfo(eventName: String) {
        val event = CustomEvent(eventName)
        Answers.getInstance().logCustom(event)
    }
}
