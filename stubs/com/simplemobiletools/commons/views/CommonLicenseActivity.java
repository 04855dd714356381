// Stand-in for Simple Mobile Tools' licence screen: lists the open-source libraries this app uses.
package com.simplemobiletools.commons.views;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

public class CommonLicenseActivity extends Activity {
    static final String[] LIBRARIES = {
            "AndroidX (Apache License 2.0)", "Material Components (Apache License 2.0)",
            "Glide (BSD, MIT, Apache License 2.0)", "Ion (Apache License 2.0)",
            "RxJava / RxAndroid (Apache License 2.0)", "Retrofit (Apache License 2.0)",
            "OkHttp (Apache License 2.0)", "Gson (Apache License 2.0)",
            "material-dialogs (Apache License 2.0)", "ShortcutBadger (Apache License 2.0)",
            "flexbox-layout (Apache License 2.0)"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView list = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        list.setPadding(pad, pad, pad, pad);
        list.setText("Open source licenses\n\n• " + String.join("\n• ", LIBRARIES));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }
}
