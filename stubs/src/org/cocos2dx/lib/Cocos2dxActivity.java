package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the cocos2d-x engine's activity. Without the engine there is no GL thread, so
 * runOnGLThread runs the Runnable on the UI thread.
 */
public class Cocos2dxActivity extends Activity {

    /**
     * Unlike cocos2d-x, which queues the Runnable onto its GL thread, this stub runs it on the UI
     * thread.
     */
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
