package com.zenvenor.library;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher: starts the support class and the adapter, shows the splash and initialises the
 * SDK; its life events reach the adapter.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxSupportClass.supportClassInit(this);
        AFSDK.getInstance().init(this);
        startActivity(new Intent(this, Cocos2dxSupportActivity.class));
        AFSDK.AF_Init();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Cocos2dxSupportClass.supportSetImmersive(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AFSDK.getInstance().callFunction("Fun_Android_On_Pause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AFSDK.getInstance().callFunction("Fun_Android_On_Resume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        AFSDK.getInstance().callFunction("Fun_Android_On_Stop");
    }

    @Override
    protected void onDestroy() {
        AFSDK.getInstance().callFunction("Fun_Android_On_Destroy");
        Cocos2dxSupportClass.supportClassDestroy();
        super.onDestroy();
    }
}
