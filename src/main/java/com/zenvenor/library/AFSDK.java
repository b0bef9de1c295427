package com.zenvenor.library;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Runs the channel adapter com.zenvenor.sdk.SDK by the names it registers, keeps the string
 * values that Lua and Java share, and turns the adapter's message codes into the strings Lua gets.
 */
public class AFSDK {
    private static final String SDK_CLASS = "com.zenvenor.sdk.SDK";
    private static AFSDK mInstance;

    public static boolean isAttachSDK = false;
    public static int functionID = 0;

    private Context mContext;
    private Class<?> mSDKClass;
    private final HashMap<String, String> mValues = new HashMap<String, String>();
    private final HashMap<String, String> mFunctions = new HashMap<String, String>();

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String result;
            switch (msg.what) {
                case 1000: result = "INITRESULT/true"; break;
                case 1001: result = "INITRESULT/false"; break;
                case 1002: result = "LOGINRESULT/" + getValue("Game_Sdk_Uid"); break;
                case 1003: result = "LOGINRESULT/false"; break;
                case 1004: result = "CHARGERESULT/true"; break;
                case 1005: result = "CHARGERESULT/false"; break;
                case 1006: result = "SESSIONRESULT/true"; break;
                case 1007: result = "SESSIONRESULT/false"; break;
                case 1008: result = "LOGOUTRESULT/true"; break;
                default: return;
            }
            Log.d("Cocos2dx", "!!! message " + msg.what + ": " + result);
            Cocos2dxSupportClass.supportReturnResult(functionID, result);
        }
    };

    public static AFSDK getInstance() {
        if (mInstance == null) {
            mInstance = new AFSDK();
        }
        return mInstance;
    }

    /**
     * Attaches the adapter when its class is there: globalInit, then androidOnCreate.
     */
    public void init(Context context) {
        mContext = context;
        try {
            mSDKClass = Class.forName(SDK_CLASS);
        } catch (ClassNotFoundException e) {
            Log.d("Cocos2dx", "!!! no SDK attached");
            return;
        }
        isAttachSDK = true;
        invoke("globalInit");
        invoke("androidOnCreate");
    }

    public Context getContext() {
        return mContext;
    }

    public void setValue(String key, String value) {
        Log.d("Cocos2dx", "!!! setValue " + key + "=" + value);
        mValues.put(key, value);
    }

    public String getValue(String key) {
        return mValues.get(key);
    }

    public void registerFunction(String name, String method) {
        Log.d("Cocos2dx", "!!! registerFunction " + name + " -> " + method);
        mFunctions.put(name, method);
    }

    /**
     * Invokes the adapter's static method registered under name; an unknown name does nothing.
     */
    public void callFunction(String name) {
        String method = mFunctions.get(name);
        if (method != null) {
            invoke(method);
        }
    }

    private void invoke(String method) {
        try {
            Method m = mSDKClass.getMethod(method);
            m.invoke(null);
        } catch (Exception e) {
            throw new RuntimeException(SDK_CLASS + "." + method, e);
        }
    }

    public void sendEmptyMessage(int code) {
        mHandler.sendEmptyMessage(code);
    }

    public void ToastMessage(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void sendImei() {
        Cocos2dxSupportClass.supportReturnResult(functionID, "IMEI/" + getValue("uuid"));
    }

    /**
     * Baidu's adapter registers no Fun_Init: baiduApplication has initialised the SDK already.
     */
    public static void AF_Init() {
        if (getInstance().mFunctions.containsKey("Fun_Init")) {
            getInstance().callFunction("Fun_Init");
        } else {
            getInstance().sendEmptyMessage(1000);
        }
    }

    public static void AF_Login() {
        getInstance().callFunction("Fun_Login");
    }

    public static void AF_Charge() {
        getInstance().callFunction("Fun_Charge");
    }

    public static void AF_SetLuaFunction(int id) {
        functionID = id;
    }

    public static void AF_SetValue(String key, String value) {
        getInstance().setValue(key, value);
    }

    public static void AF_CallFunction(final String name) {
        ((Activity) getInstance().mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance().callFunction(name);
            }
        });
    }
}
