package com.baidu.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;

import com.baidu.platformsdk.PayOrderInfo;

import java.util.UUID;

/**
 * Stand-in for Baidu's game SDK (sign-in, billing, float window). Login signs in at once with a
 * fresh token and uid. Pay answers unpaid unless a test sets paid. The float-window and
 * session-invalid listeners are kept here so that a test can fire them. The float view, pause and
 * resume do nothing.
 */
public class BDGameSDK {
    /** Set only by a test's own call: pay then answers paid. */
    public static boolean paid = false;
    public static IResponse<Void> changeAccountListener;
    public static IResponse<Void> sessionInvalidListener;

    private static String loginToken;
    private static String loginUid;

    public static void initApplication(Application application) {
    }

    public static void queryLoginUserAuthenticateState(Context context, IResponse<Integer> response) {
    }

    public static void setSuspendWindowChangeAccountListener(IResponse<Void> listener) {
        changeAccountListener = listener;
    }

    public static void setSessionInvalidListener(IResponse<Void> listener) {
        sessionInvalidListener = listener;
    }

    public static void showFloatView(Activity activity) {
    }

    public static void closeFloatView(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void login(IResponse<Void> response) {
        loginToken = UUID.randomUUID().toString();
        loginUid = UUID.randomUUID().toString();
        response.onResponse(0, "login success", null);
    }

    public static void logout() {
        loginToken = null;
        loginUid = null;
    }

    public static String getLoginAccessToken() {
        return loginToken;
    }

    public static String getLoginUid() {
        return loginUid;
    }

    public static void pay(PayOrderInfo order, String notifyUrl, IResponse<PayOrderInfo> response) {
        if (paid) {
            response.onResponse(0, "paid", order);
        } else {
            response.onResponse(-1, "unpaid", order);
        }
    }

    public static void gameExit(Activity activity, final OnGameExitListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onGameExit();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
