package com.zenvenor.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One screen for three uses, chosen by the intent's extras: the splash (no extra), a web page
 * (url) and the update screen (ver, url and info).
 */
public class Cocos2dxSupportActivity extends Activity {
    private static Activity mSplash;

    public static void createWebViewActivity(Context context, String url) {
        Intent intent = new Intent(context, Cocos2dxSupportActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void createUpdateActivity(Context context, String ver, String url, String info) {
        Intent intent = new Intent(context, Cocos2dxSupportActivity.class);
        intent.putExtra("ver", ver);
        intent.putExtra("url", url);
        intent.putExtra("info", info);
        context.startActivity(intent);
    }

    /**
     * Finishes the splash that is showing when the delay ends.
     */
    public static void finishActivityDelay(long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSplash != null) {
                    Log.d("Cocos2dx", "!!! splash finished");
                    mSplash.finish();
                }
            }
        }, delay);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String url = getIntent().getStringExtra("url");
        if (url == null) {
            Log.d("Cocos2dx", "!!! splash shown");
            mSplash = this;
            TextView text = new TextView(this);
            text.setText("正在加载...");
            text.setGravity(Gravity.CENTER);
            text.setTextColor(Color.WHITE);
            text.setBackgroundColor(Color.BLACK);
            setContentView(text);
        } else if (getIntent().hasExtra("ver")) {
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            TextView ver = new TextView(this);
            ver.setText("新版本: " + getIntent().getStringExtra("ver"));
            TextView info = new TextView(this);
            info.setText(getIntent().getStringExtra("info"));
            Button button = new Button(this);
            button.setText("立即更新");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            });
            layout.addView(ver);
            layout.addView(info);
            layout.addView(button);
            setContentView(layout);
        } else {
            WebView web = new WebView(this);
            web.setWebViewClient(new WebViewClient());
            web.loadUrl(url);
            setContentView(web);
        }
    }

    @Override
    protected void onDestroy() {
        if (mSplash == this) {
            mSplash = null;
        }
        super.onDestroy();
    }
}
