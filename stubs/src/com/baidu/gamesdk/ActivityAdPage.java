package com.baidu.gamesdk;

import android.app.Activity;

/**
 * Stand-in for Baidu's pause-page ad. There are no ads here: every call does nothing.
 */
public class ActivityAdPage {

    public interface Listener {
        void onClose();
    }

    public ActivityAdPage(Activity activity, Listener listener) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
