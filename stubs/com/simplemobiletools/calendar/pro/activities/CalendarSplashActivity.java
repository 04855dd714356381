// Stand-in for the Simple Calendar app's launcher screen (a host app, not rebuilt).
package com.simplemobiletools.calendar.pro.activities;

import com.simplemobiletools.commons.activities.ToolStandInActivity;

public class CalendarSplashActivity extends ToolStandInActivity {
    public CalendarSplashActivity() {
        super("Calendar");
    }
}
