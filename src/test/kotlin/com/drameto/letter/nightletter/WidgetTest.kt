/*
 * Builds the notes WidgetService, asks it for a view factory over a three-line note, and checks
 * that it gives one row per line, with row 1 inflating to a TextView reading "milk".
 */
package com.drameto.letter.nightletter

import android.content.Intent
import android.widget.FrameLayout
import android.widget.TextView
import com.simplemobiletools.notes.pro.services.WidgetService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class WidgetTest : AppTest() {

    @Test
    fun widgetServiceGivesOneRowPerLineOfTheNote() {
        val service = Robolectric.buildService(WidgetService::class.java).create().get()
        val rows = service.onGetViewFactory(Intent().putExtra("note_text", "eggs\nmilk\nbread"))
        // onCreate is called first, as a widget host does, before count and rows are read.
        rows.onCreate()
        assertEquals(3, rows.count)
        // getViewAt returns RemoteViews, which apply inflates into a real view under a throwaway
        // parent.
        val row = rows.getViewAt(1).apply(app, FrameLayout(app)) as TextView
        assertEquals("milk", row.text.toString())
    }
}
