/*
 * Runs SharedHelper.init with the application in onCreate, which happens before any activity,
 * service or receiver of the process is created.
 */
package com.drameto.letter.nightletter

import android.app.Application
import com.drameto.letter.nightletter.etc.helper.SharedHelper

/**
 * The application class named in the manifest: SharedHelper needs the application context before
 * any screen or service reads it.
 */
class NightLetterApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        SharedHelper.init(this)
    }
}
