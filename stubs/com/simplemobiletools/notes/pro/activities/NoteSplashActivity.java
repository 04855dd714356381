// Stand-in for the Simple Notes app's launcher screen (a host app, not rebuilt).
package com.simplemobiletools.notes.pro.activities;

import com.simplemobiletools.commons.activities.ToolStandInActivity;

public class NoteSplashActivity extends ToolStandInActivity {
    public NoteSplashActivity() {
        super("Notes");
    }
}
