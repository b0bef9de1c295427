/*
 * Connects AFSDK to BDGameSDK: its static methods are registered with AFSDK by name, and results
 * go back as AFSDK message codes. androidOnCreate has to run first, since it takes the context
 * from AFSDK and builds the ad page and analytics objects that the lifecycle methods call into.
 * Login goes through BDGameSDK.login, then checkLogin sends the access token to the game server's
 * /check_token and stores the returned UID, which doPay later sends as the payer id. mToken is set
 * only by checkLogin and is the token SDK_CheckSession sends.
 */
package com.zenvenor.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.zenvenor.library.AFSDK;
import com.zenvenor.library.HttpUtil;
import com.baidu.gamesdk.ActivityAdPage;
import com.baidu.gamesdk.ActivityAnalytics;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platformsdk.PayOrderInfo;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class SDK {
	private static Context mContext = null;
	private static String mToken = null;

	/**
	 * Created in doInit; the lifecycle methods dereference both objects, so they must not run
	 * before androidOnCreate.
	 */
	private static ActivityAdPage mActivityAdPage  = null;
	private static ActivityAnalytics mActivityAnalytics = null;

	public static void androidOnCreate() {
		Log.d("Cocos2dx", "!!! androidOnCreate");
		mContext = AFSDK.getInstance().getContext();

        doInit();

		// Registered only after doInit has built the ad page and analytics objects these hooks
		// use.
		AFSDK.getInstance().registerFunction("Fun_Android_On_Destroy", "androidOnDestroy");
		AFSDK.getInstance().registerFunction("Fun_Android_On_Pause", "androidOnPause");
		AFSDK.getInstance().registerFunction("Fun_Android_On_Resume", "androidOnResume");
		AFSDK.getInstance().registerFunction("Fun_Android_On_Stop", "androidOnStop");
	}

	private static void doInit() {
		BDGameSDK.queryLoginUserAuthenticateState(mContext, new IResponse<Integer>() {
            public void onResponse(int resultCode, String resultDesc,Integer extraData) {
            }
        });

        // Account changes from the floating window: 0 sends 1008, shows the float view and
        // validates the new token; -20 is ignored; any other code closes the float view and sends
        // 1003.
        BDGameSDK.setSuspendWindowChangeAccountListener(new IResponse<Void>(){
            @Override
            public void onResponse(int resultCode, String resultDesc,Void extraData) {
                switch (resultCode) {
                    case 0:
                        AFSDK.getInstance().sendEmptyMessage(1008);
                        BDGameSDK.showFloatView((Activity) mContext);
                        checkLogin(BDGameSDK.getLoginAccessToken());
                        break;
                    case -20:
                        break;
                    default:
                        BDGameSDK.closeFloatView((Activity) mContext);
                        AFSDK.getInstance().sendEmptyMessage(1003);
                        break;
                }
            }
        });
        // Only result 0 sends 1008; other codes are ignored.
        BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                if(resultCode == 0){
                	AFSDK.getInstance().sendEmptyMessage(1008);
                }
            }
        });

		mActivityAdPage = new ActivityAdPage((Activity) mContext, new ActivityAdPage.Listener() {
			public void onClose() {
				System.out.println("!!!!! mActivityAdPage" + " 暂停页 ");
			};
		});
		mActivityAnalytics = new ActivityAnalytics((Activity)mContext);
	}

	/**
	 * Maps the game-facing function names to the SDK_ methods below; unlike androidOnCreate it
	 * reads no context.
	 */
	public static void globalInit() {
		Log.d("Cocos2dx", "!!! globalInit");
		AFSDK.getInstance().registerFunction("Fun_Login", "SDK_Login");
		AFSDK.getInstance().registerFunction("Fun_CheckSession", "SDK_CheckSession");
		AFSDK.getInstance().registerFunction("Fun_SwitchAccount", "SDK_SwitchAccount");
        AFSDK.getInstance().registerFunction("Fun_QuitDialog", "SDK_QuitDialog");
		AFSDK.getInstance().registerFunction("Fun_EnterUserCenter", "SDK_EnterUserCenter");
		AFSDK.getInstance().registerFunction("Fun_OnEnterGame", "SDK_EnterGame");
		AFSDK.getInstance().registerFunction("Fun_Charge", "SDK_ChargeCoin");
	}

	public static void androidOnDestroy() {
		mActivityAdPage.onDestroy();
	}

	public static void androidOnPause() {
		mActivityAdPage.onPause();
		mActivityAnalytics.onPause();
		BDGameSDK.onPause((Activity) mContext);
	}

	public static void androidOnResume() {
		mActivityAdPage.onResume();
		mActivityAnalytics.onResume();
		BDGameSDK.onResume((Activity) mContext);
	}

	public static void androidOnStop() {
		mActivityAdPage.onStop();
	}

	/**
	 * Result 0 shows the float view and hands the access token to checkLogin, which sends the
	 * final 1002 or 1003; any other result sends 1003 directly.
	 */
	public static void SDK_Login() {
        BDGameSDK.login(new IResponse<Void>() {
            public void onResponse(int resultCode, String resultDesc,Void extraData) {
                switch(resultCode){
                case 0: //登陆成功
                    BDGameSDK.showFloatView((Activity) mContext);
                    checkLogin(BDGameSDK.getLoginAccessToken());
                    break;
                default:
                    AFSDK.getInstance().sendEmptyMessage(1003);
                    break;
                }
            }
        });
	}
	
	/**
	 * Only status 1 stores the server's UID and sends 1002. Any other reply, one without data.UID
	 * included, sends 1003.
	 */
	private static void checkLogin(String token) {
		// Saved before the request so SDK_CheckSession uses the latest token even when validation
		// then fails.
		mToken = token;
		String userUid = BDGameSDK.getLoginUid();
        System.out.println("!!!getLoginUid=" + userUid);
        
	    String url = AFSDK.getInstance().getValue("Client_Url") + "/check_token";
	    RequestParams params = new RequestParams();
	    params.put("token", token);
	    HttpUtil.get(url, params, new JsonHttpResponseHandler() {
	    	@Override
	    	public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
	    		try {
	    			int status = response.getInt("status");
	    			JSONObject data = response.getJSONObject("data");
	    			String uid = data.getString("UID");
	    			
	                System.out.println("!!!getString UID=" + uid);
	                
	    			if(status == 1){
		                AFSDK.getInstance().setValue("Game_Sdk_Uid", uid);
		                AFSDK.getInstance().sendEmptyMessage(1002);
	    			}
	    			else {
	    				AFSDK.getInstance().sendEmptyMessage(1003);
	    			}
	    		} catch (Exception e) {
	                e.printStackTrace();
	                AFSDK.getInstance().sendEmptyMessage(1003);
	    		}
	    	}
	    	
	    	@Override
	    	public void onFailure(int statusCode, Header[] headers, Throwable throwable,JSONObject errorResponse) {
	    		AFSDK.getInstance().sendEmptyMessage(1003);
	    	}
	    });
	}

	/**
	 * Logs out and closes the float view before starting a fresh login, so the outcome arrives
	 * through SDK_Login's callback.
	 */
	public static void SDK_SwitchAccount() {
		BDGameSDK.logout();
		BDGameSDK.closeFloatView((Activity)mContext);
		SDK_Login();
	}

	public static void SDK_EnterUserCenter() {
	}
	
	/**
	 * Only a "valid" value of "true" sends 1006. Any other value, a missing key or a failed request
	 * sends 1007.
	 */
	public static void SDK_CheckSession() {
		String url = AFSDK.getInstance().getValue("Client_Url");
		RequestParams params = new RequestParams();
		params.put("token", mToken);
		HttpUtil.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				try {
					if (response.getString("valid").equals("true")) {
						AFSDK.getInstance().sendEmptyMessage(1006);
					} else
						AFSDK.getInstance().sendEmptyMessage(1007);
				} catch (Exception e) {
					e.printStackTrace();
					AFSDK.getInstance().sendEmptyMessage(1007);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,JSONObject errorResponse) {
				AFSDK.getInstance().sendEmptyMessage(1007);
		}
       });
	}
	
	/**
	 * Game_Charge_Money must be a whole number here: "6" works, but "6.5" makes Integer.parseInt
	 * throw. coinNum is money times Rate, truncated: 6 and 10 give 60. The order id is the
	 * Game_Charge_Cpid that chargeAction stores.
	 */
	public static void SDK_ChargeCoin() {
		String moneyStr = AFSDK.getInstance().getValue("Game_Charge_Money");
        final int money = Integer.parseInt(moneyStr);
        int coinNum = (int)(money *  Float.parseFloat(AFSDK.getInstance().getValue("Rate")));
        String cpid = AFSDK.getInstance().getValue("Game_Charge_Cpid");
		doPay(cpid, money, coinNum);
	}

	/**
	 * price is in whole units and is converted to cents: 6 becomes 600. The product name is
	 * coinNum followed by Game_Money_Name, the ratio is fixed at 1, and the server id goes along
	 * as extra info.
	 */
	private static void doPay(String cpid, int price,  int coinNum) {
        String server_id = AFSDK.getInstance().getValue("Game_Server_Id");
		PayOrderInfo payOrderInfo = new PayOrderInfo();
        payOrderInfo.setCooperatorOrderSerial(cpid);
        payOrderInfo.setProductName(coinNum + AFSDK.getInstance().getValue("Game_Money_Name"));
        payOrderInfo.setTotalPriceCent(price*100);
        payOrderInfo.setRatio(1);
        payOrderInfo.setExtInfo(server_id);
        payOrderInfo.setCpUid(AFSDK.getInstance().getValue("Game_Sdk_Uid"));
        
        BDGameSDK.pay(payOrderInfo, null, new IResponse<PayOrderInfo>(){

            @Override
            public void onResponse(int resultCode, String resultDesc,PayOrderInfo extraData) {
                        // Result 0 shows a toast and sends 1004; every other code sends 1005.
                        if (resultCode == 0) {
                            AFSDK.getInstance().ToastMessage("支付成功");
                            AFSDK.getInstance().sendEmptyMessage(1004);
                        } else {
                            AFSDK.getInstance().ToastMessage("支付失败");
                            AFSDK.getInstance().sendEmptyMessage(1005);
                        }
                    }
                });
	}


    /**
     * Exit happens only when the SDK's exit listener fires; it finishes the activity, then ends
     * the whole process with System.exit(0).
     */
    public static void SDK_QuitDialog() {
        BDGameSDK.gameExit((Activity)mContext, new OnGameExitListener() {
            @Override
            public void onGameExit() {
                ((Activity)mContext).finish();
                System.exit(0);
            }
        });
    }
    
    /**
     * Only reports the device id through AFSDK when the game is entered.
     */
    public static void SDK_EnterGame() {
    	AFSDK.getInstance().sendImei();
    }
}
