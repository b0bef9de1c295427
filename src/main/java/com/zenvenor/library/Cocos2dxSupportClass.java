/*
 * Bridges the Cocos2d-x game and Android through one Context that supportClassInit stores and that
 * every other method uses for dialogs, alarms, package info and the UI and GL threads. Init runs
 * in a fixed order: store the context, create the AlarmManager and PendingIntent list the push
 * methods need, take a wake lock that supportClassDestroy releases, then publish the app version
 * and a device id through AFSDK. A charge goes from supportGameCharge to chargeAction on the UI
 * thread, which fetches an order id over HTTP, stores it and calls AFSDK.AF_Charge.
 * supportReturnResult passes results to Lua, apart from two init results it handles itself.
 */
package com.zenvenor.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.utils.StringUtil;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Cocos2dxSupportClass {

    private static String VERSION_DEFAULT = "1.0.0";
    /**
     * Set only through setContext; runOnUiThread, supportReturnResult and the dialogs cast it to
     * Activity or Cocos2dxActivity, so it has to be the running game activity or those casts
     * throw.
     */
    private static Context mContext;     
    
 	private static AlarmManager mAlarm;
 	/**
 	 * Holds every PendingIntent the push methods schedule so supportStopPush can cancel them; its
 	 * size also supplies each new request code.
 	 */
 	private static List<PendingIntent> mPendingList;

 	private static PowerManager.WakeLock mLock;	
 	
 	/**
 	 * True while an order-id request is pending; supportGameCharge sets it and both chargeAction
 	 * callbacks clear it, so repeat calls start no second request.
 	 */
 	private static volatile boolean isGettingCpid = false;
 	
 	
    /**
     * Rejects null up front so later uses of mContext fail here with a clear message instead of at
     * some unrelated dereference.
     */
    private static void setContext(Context context) {
        if (context == null) {
            throw new RuntimeException("context is null");
        }
        mContext = context;
    }
    
 	/**
 	 * The null checks in both helpers make a repeated supportClassInit reuse the existing manager
 	 * and list, so alarms scheduled earlier stay cancellable.
 	 */
 	private static void initInstance() {
 		createAlarmManager();
 		createPendingList();
 	}
 	
 	private static void createAlarmManager() {
 		if(mAlarm == null) {
 			mAlarm = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
 		}
 	}
 	
 	private static void createPendingList() {
 		if(mPendingList == null) {
 			mPendingList = new ArrayList<PendingIntent>();
 		}
 	}

 	/**
 	 * Acquired once with no timeout and held until supportClassDestroy releases it; the null check
 	 * keeps a second init from acquiring a second lock.
 	 */
 	private static void createWakeLock() {
 		if(mLock == null) {
 			PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
 			mLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "lock");
 			mLock.acquire();
 		}
 	}

    private static void initData(){
    	setVersionData();
    	setUuidData();
    }
	
    /**
     * Falls back to VERSION_DEFAULT when the package lookup throws, so a lookup failure still
     * stores a Version value in AFSDK.
     */
    private final static void setVersionData() {
        String currentVersion = VERSION_DEFAULT;
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            currentVersion = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        AFSDK.getInstance().setValue("Version", currentVersion);
    }

    /**
     * Takes the first usable id in order: ANDROID_ID, then the telephony device id, then a random
     * UUID created on this call; exceptions from either lookup are swallowed so the chain just
     * moves on.
     */
    private static void setUuidData() {
        String uuid = null;
        try {
        	uuid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        
        // Some devices report this same fixed ANDROID_ID, so it is not usable as an identifier
        if(StringUtil.isEmpty(uuid) || "9774d56d682e549c".equals(uuid)) {
            // Cleared so a rejected ANDROID_ID is not kept if the telephony lookup then throws.
            uuid = null;
     	    try {
     	    	TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
     	    	uuid = telephonyManager.getDeviceId();
     	    } catch (Exception e) {
     	    }            
        }

        if(StringUtil.isEmpty(uuid)) {
        	uuid = UUID.randomUUID().toString();
        }
        
        AFSDK.getInstance().setValue("uuid", uuid);
    }
    
    /**
     * Same lookup as setVersionData, but returns the name to the caller instead of storing it in
     * AFSDK.
     */
    public static String supportGetVersion(){
        String currentVersion = VERSION_DEFAULT;
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            currentVersion = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentVersion;
    }    
    
    private static void runOnUiThread(Runnable r) {
    	((Activity)mContext).runOnUiThread(r);
    }

    private static void chargeAction() {
    	  // Cancelable spinner shown while the order id is fetched; both handler callbacks dismiss
    	  // it.
    	  final ProgressDialog m_pDialog = new ProgressDialog(mContext);
    	  m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	  m_pDialog.setMessage("正在获取订单号");
    	  m_pDialog.setIndeterminate(false);
    	  m_pDialog.setCancelable(true);
    	  m_pDialog.show();
    	  
  	    String url = AFSDK.getInstance().getValue("Client_Url") + "/getcpid";
 	    JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
 	    	
 	    	@Override
 	    	public void onSuccess(int statusCode, Header[] headers, JSONObject resObj) {
 	    		System.out.println("!!!chargeAction=" + resObj.toString());
 	    		
 	    		try {
 	    			// Only status 1 stores data.orderid as Game_Charge_Cpid and calls AF_Charge;
 	    			// any other status shows no message and just runs the finally block.
 	    			if(resObj.getInt("status") == 1) {
 	    				JSONObject data = resObj.getJSONObject("data");
 	    				
 	    				String cpid = data.getString("orderid");
 	    				AFSDK.getInstance().setValue("Game_Charge_Cpid", cpid);
 	    				
 	    	    		AFSDK.AF_Charge();
 	    			}
 	    		} catch (JSONException e) {
 	    			AFSDK.getInstance().ToastMessage("订单获取失败");
 	    		} finally{
 	    		    // In finally so the dialog closes and a new charge is allowed even when the
 	    		    // reply lacks a field and a JSONException is caught.
 	    		    m_pDialog.dismiss();
 	    		    isGettingCpid = false;
 	    		}
 	    	}
 	    	
 	    	
 	    	@Override
 	    	public void onFailure(int statusCode, Header[] headers, Throwable throwable,JSONObject errorResponse) {
 	    		AFSDK.getInstance().ToastMessage("订单获取失败");
 	    		m_pDialog.dismiss();
 	    		isGettingCpid = false;
 	    	}
 	    };
 	    
 	    RequestParams params = getConfigureParams();
	    HttpUtil.get(url, params, handler);
    }

	/**
	 * Builds the /getcpid query from values stored in AFSDK. amount is Game_Charge_Money times
	 * Rate, truncated to int: money 6 and rate 10 give 60, while money 0.99 and rate 3 give 2.97,
	 * sent as 2. A missing or non-numeric money or Rate value makes Double.valueOf throw before
	 * any request is sent.
	 */
	private static RequestParams getConfigureParams() {
		RequestParams params = new RequestParams();
		params.add("platform", "android");
		String identityName = AFSDK.getInstance().getValue("Game_Role_Name");
		params.add("identityName", identityName);
		String serverId = AFSDK.getInstance().getValue("Game_Server_Id");
		params.add("serverid", serverId);
		String identityId = AFSDK.getInstance().getValue("Game_Role_Identityid");
		params.add("identityId", identityId);
		String coinNum = String.valueOf((int) (Double.valueOf(AFSDK.getInstance().getValue("Game_Charge_Money")) * Double.valueOf(AFSDK.getInstance().getValue("Rate"))));
		params.add("amount", coinNum);
		
	    params.add("qdcode1" , AFSDK.getInstance().getValue("qdCode1"));
	    params.add("qdcode2" , AFSDK.getInstance().getValue("qdCode2"));
	    return params;
	}
	
	
	/**
	 * Targets the service action with the message under info and type 1001. The request code is
	 * the list size before the caller adds the new intent, so the first alarm gets 0 and the next
	 * 1, and FLAG_UPDATE_CURRENT only replaces an intent with the same code.
	 */
	private final static PendingIntent getPendingIntent(String msg) {
		Intent intent = new Intent();
		intent.setPackage(mContext.getPackageName());
		intent.setAction("com.zenvenor.library.Cocos2dxSupportService");
		intent.putExtra("info", msg);
		intent.putExtra("type", 1001);
		
		return PendingIntent.getService(mContext.getApplicationContext(), mPendingList.size(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

    /**
     * Order matters: the context must be set before any step that reads it, and the alarm manager
     * and list must exist before a push method runs.
     */
    public static void supportClassInit(Context context) {
        setContext(context);
        initInstance();
        createWakeLock();
        initData();
    }

 	/**
 	 * Nulls the lock after releasing it so a later supportClassInit can acquire a fresh one.
 	 */
 	public final static void supportClassDestroy() {
 		if(mLock != null) {
 			mLock.release();
 			mLock = null;
 		}
 	}

 	public final static Context supportGetContext() {
        if (mContext == null) {
            throw new RuntimeException("context is null");
        }
 		return mContext;
 	}
    
 	/**
 	 * Success of init closes the support activity after 500 ms; failure shows a toast and retries
 	 * AF_Init. Every other message is passed to the Lua function functionID, posted to the GL
 	 * thread where the Lua engine runs.
 	 */
 	public final static void supportReturnResult(final int functionID, final String msg) {
 		if("INITRESULT/true".equals(msg)) {
 			Cocos2dxSupportActivity.finishActivityDelay(500L);
 		} 
 		else if("INITRESULT/false".equals(msg)) {
        	AFSDK.getInstance().ToastMessage("SDK初始化失败, 重试");
        	AFSDK.AF_Init();
 		}
 		else {
            ((Cocos2dxActivity) mContext).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(functionID, msg);
                }
            });
 		}
 	}


	/**
	 * With an SDK attached, login goes to AF_Login; otherwise testLoginDialog asks for a username.
	 * Both are posted to the UI thread because they show UI.
	 */
	public static void supportLoginView(){
		if(AFSDK.isAttachSDK) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AFSDK.AF_Login();
				}
			});
		}
		else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					testLoginDialog();
				}
			});
		}
	}
	
 	

   public final static void supportWebviewActivity(String url) {
        Cocos2dxSupportActivity.createWebViewActivity(mContext, url);
    }
   
   /**
    * An empty url skips the update screen; a null url throws NullPointerException from length().
    */
   public final static void supportUpdate(String ver , String url , String info) {
	   if(url.length() != 0) {
		    Cocos2dxSupportActivity.createUpdateActivity(supportGetContext() , ver, url, info);
	   }
   }

   /**
    * The flag is checked and set on the caller's thread before chargeAction is posted, so a call
    * made while a request is pending does nothing.
    */
   public final static void supportGameCharge(){
		if(!isGettingCpid){
			isGettingCpid = true;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					chargeAction();
				}
			});
		}
	}
	
 	
 	/**
 	 * Asks the game, through Lua, for its local notification data instead of scheduling anything
 	 * itself.
 	 */
 	public static void supportStartPush() {
 		supportReturnResult(AFSDK.functionID, "ToGame_GetLocalNotificationData");
 	}
 	
 	/**
 	 * Cancels every alarm scheduled since init; the list keeps its entries, so request codes
 	 * continue counting from its size.
 	 */
 	public static void supportStopPush() {
 		for(PendingIntent pi : mPendingList) {
 			mAlarm.cancel(pi);
 		}
 	}

 	/**
 	 * time is a delay in seconds: "60" first fires one minute from now, then repeats every week.
 	 * Long.parseLong throws on a non-numeric string before any alarm is touched.
 	 */
 	public final static void supportSetOnTimePush(String time, String msg) {
 		long triggerAtMillis = System.currentTimeMillis() + Long.parseLong(time) * DateUtils.SECOND_IN_MILLIS;
 		PendingIntent pi = getPendingIntent(msg);
 		mAlarm.cancel(pi);
 		mPendingList.add(pi);
 		mAlarm.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, DateUtils.WEEK_IN_MILLIS, pi);
 	}
 	

 	/**
 	 * Same as supportSetOnTimePush but fires only once: "3600" fires one hour from now.
 	 */
 	public final static void supportSetCountPush(String time, String msg) {
 		long triggerAtMillis = System.currentTimeMillis() + Long.parseLong(time) * DateUtils.SECOND_IN_MILLIS;
 		PendingIntent pi = getPendingIntent(msg);
 		mAlarm.cancel(pi);
 		mPendingList.add(pi);
 		mAlarm.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi);
 	}

 	
 	public final static void supportSetImmersive(Activity activity) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
	        View v = activity.getWindow().getDecorView();
	        int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
	        // Flags are set only when they differ from the current ones, so repeated calls don't
	        // reapply the same visibility.
	        if (v.getSystemUiVisibility() != flags) {
	            v.setSystemUiVisibility(flags);
	        }
        }
 	}

    /**
     * The field starts with the last saved username from the user preferences. An empty entry
     * shows a toast and reopens the dialog; a non-empty one becomes Game_Sdk_Uid, is reported to
     * Lua as LOGINRESULT/ followed by the name, and is saved for next time.
     */
    private static void testLoginDialog() {
        final SharedPreferences sp = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
        final EditText editText = new EditText(mContext);
        editText.setText(sp.getString("username", ""));

        int theme = Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB ? AlertDialog.THEME_HOLO_DARK : AlertDialog.THEME_DEVICE_DEFAULT_DARK;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, theme);
        builder.setTitle("用户名").setView(editText);
        builder.setPositiveButton("登陆", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String user = editText.getText().toString().trim();
                if ("".equals(user)) {
                    AFSDK.getInstance().ToastMessage("用户名为空。");
                    dialog.dismiss();
                    testLoginDialog();
                } else {
                    AFSDK.getInstance().setValue("Game_Sdk_Uid", user);
                    supportReturnResult(AFSDK.functionID, "LOGINRESULT/" + user);
                    sp.edit().putString("username", user).commit();
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

}
