// Stand-in for the gallery app's launcher screen (a host app, not rebuilt).
package me.hh.gallery;

import com.simplemobiletools.commons.activities.ToolStandInActivity;

public class GallerySplashActivity extends ToolStandInActivity {
    public GallerySplashActivity() {
        super("Gallery");
    }
}
