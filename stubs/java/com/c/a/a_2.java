// Stand-in for a window colour library that can't be named: the manager BaseActivity gets with
// a_2.a(activity); a(b_2) applies the configuration's colours to the activity's window
// (b_2.a to the status bar, b_2.b to the navigation bar).
package com.c.a;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class a_2 {
    private final Activity activity;

    private a_2(Activity activity) {
        this.activity = activity;
    }

    public static a_2 a(Activity activity) {
        return new a_2(activity);
    }

    public void a(b_2 config) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(config.a);
        window.setNavigationBarColor(config.b);
    }
}
