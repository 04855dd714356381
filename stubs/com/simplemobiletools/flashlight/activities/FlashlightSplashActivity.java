// Stand-in for the Simple Flashlight app's launcher screen (a host app, not rebuilt).
package com.simplemobiletools.flashlight.activities;

import com.simplemobiletools.commons.activities.ToolStandInActivity;

public class FlashlightSplashActivity extends ToolStandInActivity {
    public FlashlightSplashActivity() {
        super("Flashlight");
    }
}
