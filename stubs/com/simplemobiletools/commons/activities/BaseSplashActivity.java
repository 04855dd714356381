// Stand-in for Simple Mobile Tools' BaseSplashActivity: runs initActivity() right after onCreate.
package com.simplemobiletools.commons.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseSplashActivity extends AppCompatActivity {
    public abstract void initActivity();

    public abstract String getAppPackageName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
    }
}
