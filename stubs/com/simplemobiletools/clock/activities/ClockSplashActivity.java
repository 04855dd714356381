// Stand-in for the Simple Clock app's launcher screen (a host app, not rebuilt).
package com.simplemobiletools.clock.activities;

import com.simplemobiletools.commons.activities.ToolStandInActivity;

public class ClockSplashActivity extends ToolStandInActivity {
    public ClockSplashActivity() {
        super("Clock");
    }
}
