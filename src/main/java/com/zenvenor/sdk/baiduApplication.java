/*
 * Initializes BDGameSDK with this Application object when the process starts, before any activity
 * runs.
 */
package com.zenvenor.sdk;

import android.app.Application;

import com.baidu.gamesdk.BDGameSDK;

public class baiduApplication extends Application {


	@Override
	public void onCreate() {
		super.onCreate();
		BDGameSDK.initApplication(this);
		
		System.out.println("!!!  baiduApplication");
	}

}
