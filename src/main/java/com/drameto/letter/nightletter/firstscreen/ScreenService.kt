/*
 * A started, never bound service that lives as long as a runtime-registered screen-off receiver,
 * which is registered in onCreate and unregistered in onDestroy.
 */
package com.drameto.letter.nightletter.firstscreen

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import com.drameto.letter.nightletter.etc.helper.SharedHelper

/**
 * Keeps a screen-off receiver registered: while the first screen is enabled, turning the screen off
 * puts FirstScreenActivity in front, so it is what the user sees when the screen comes back on.
 */
class ScreenService : Service() {
    private val screenOffReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The setting is read at every screen-off, so changing it needs no restart of the
            // service.
            if (SharedHelper.firstScreeEnabled) {
                // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
                startActivity(Intent(context, FirstScreenActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Screen-off broadcasts reach only receivers registered at runtime, not ones declared in
        // the manifest.
        registerReceiver(screenOffReceiver, IntentFilter(Intent.ACTION_SCREEN_OFF))
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed, and onCreate then
     * registers the receiver again.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) = START_STICKY

    override fun onDestroy() {
        unregisterReceiver(screenOffReceiver)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
