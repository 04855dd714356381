// Shared base of the stand-ins for the utility host apps (not rebuilt): a screen naming the tool.
package com.simplemobiletools.commons.activities;

import android.view.Gravity;
import android.widget.TextView;

public abstract class ToolStandInActivity extends BaseSplashActivity {
    private final String toolName;

    protected ToolStandInActivity(String toolName) {
        this.toolName = toolName;
    }

    @Override
    public void initActivity() {
        TextView label = new TextView(this);
        label.setText(toolName);
        label.setTextSize(24);
        label.setGravity(Gravity.CENTER);
        setContentView(label);
    }

    @Override
    public String getAppPackageName() {
        return getPackageName();
    }
}
