// Stand-in for the Simple Calculator app's launcher screen (a host app, not rebuilt).
package com.simplemobiletools.calculator.activities;

import com.simplemobiletools.commons.activities.ToolStandInActivity;

public class CalculatorSplashActivity extends ToolStandInActivity {
    public CalculatorSplashActivity() {
        super("Calculator");
    }
}
