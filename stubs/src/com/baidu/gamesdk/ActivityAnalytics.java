package com.baidu.gamesdk;

import android.app.Activity;

/**
 * Stand-in for Baidu's analytics. Nothing is reported here: every call does nothing.
 */
public class ActivityAnalytics {

    public ActivityAnalytics(Activity activity) {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
