import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.gamesdk.BDGameSDK;
import com.zenvenor.library.AFSDK;
import com.zenvenor.library.Cocos2dxSupportClass;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs that run through the adapter com.zenvenor.sdk.SDK and the game server. */
public class SdkJobsTest extends LaunchedApp {

    @After
    public void unpaid() {
        BDGameSDK.paid = false;
    }

    private String login() throws InterruptedException {
        Cocos2dxSupportClass.supportLoginView();
        waitFor(() -> lua().stream().anyMatch(m -> m.startsWith("LOGINRESULT/")));
        return lua().get(lua().size() - 1);
    }

    @Test
    public void loginGivesLuaTheServersUid() throws Exception {
        String result = login();
        String uid = AFSDK.getInstance().getValue("Game_Sdk_Uid");
        assertEquals("LOGINRESULT/" + uid, result);
        assertTrue(server.requests.get(0).startsWith("/check_token?token=" + BDGameSDK.getLoginAccessToken()));
    }

    @Test
    public void switchAccountLogsInAgainWithANewUid() throws Exception {
        String first = login();
        AFSDK.AF_CallFunction("Fun_SwitchAccount");
        waitFor(() -> lua().size() == 2);
        assertTrue(lua().get(1).startsWith("LOGINRESULT/"));
        assertFalse(lua().get(1).equals(first));
    }

    @Test
    public void sessionIsValidOnlyAfterLogin() throws Exception {
        AFSDK.AF_CallFunction("Fun_CheckSession");
        waitForLua("SESSIONRESULT/false");
        login();
        AFSDK.AF_CallFunction("Fun_CheckSession");
        waitForLua("SESSIONRESULT/true");
        assertEquals("SESSIONRESULT/true", lua().get(lua().size() - 1));
    }

    @Test
    public void repliesWithoutTheExpectedFieldsGiveFalse() throws Exception {
        String base = AFSDK.getInstance().getValue("Client_Url");
        AFSDK.AF_SetValue("Client_Url", base + "/check_token");
        AFSDK.AF_CallFunction("Fun_CheckSession");
        waitForLua("SESSIONRESULT/false");
        AFSDK.AF_SetValue("Client_Url", base + "/session");
        login();
        assertEquals(Arrays.asList("SESSIONRESULT/false", "LOGINRESULT/false"), lua());
    }

    @Test
    public void unpaidChargeSendsOneOrderRequestAndFails() throws Exception {
        Cocos2dxSupportClass.supportGameCharge();
        Cocos2dxSupportClass.supportGameCharge();
        waitForLua("CHARGERESULT/false");
        assertEquals(1, server.requests.size());
        assertTrue(server.requests.get(0).contains("amount=60"));
        assertTrue(AFSDK.getInstance().getValue("Game_Charge_Cpid").length() > 0);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidChargeSucceeds() throws Exception {
        BDGameSDK.paid = true;
        Cocos2dxSupportClass.supportGameCharge();
        waitForLua("CHARGERESULT/true");
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedOrderRequestToasts() throws Exception {
        server.stop();
        Cocos2dxSupportClass.supportGameCharge();
        waitFor(() -> "订单获取失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("订单获取失败", ShadowToast.getTextOfLatestToast());
        server.start(0);
    }

    @Test
    public void quitShowsTheExitDialog() {
        AFSDK.AF_CallFunction("Fun_QuitDialog");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void enterGameHandsLuaTheDeviceId() {
        AFSDK.AF_CallFunction("Fun_OnEnterGame");
        assertEquals(Arrays.asList("IMEI/" + AFSDK.getInstance().getValue("uuid")), lua());
    }

    @Test
    public void userCentreCallResolves() {
        AFSDK.AF_CallFunction("Fun_EnterUserCenter");
        assertTrue(lua().isEmpty());
    }

    @Test
    public void floatWindowAndSessionEventsReachLua() throws Exception {
        String loggedIn = login();
        BDGameSDK.changeAccountListener.onResponse(0, "", null);
        waitFor(() -> lua().size() == 3);
        assertEquals(Arrays.asList("LOGOUTRESULT/true", loggedIn), lua().subList(1, 3));
        BDGameSDK.changeAccountListener.onResponse(-20, "", null);
        BDGameSDK.changeAccountListener.onResponse(1, "", null);
        BDGameSDK.sessionInvalidListener.onResponse(0, "", null);
        waitFor(() -> lua().size() == 5);
        assertEquals(Arrays.asList("LOGINRESULT/false", "LOGOUTRESULT/true"), lua().subList(3, 5));
    }

    @Test
    public void refusedTokenGivesLoginFalse() throws Exception {
        BDGameSDK.logout();
        BDGameSDK.changeAccountListener.onResponse(0, "", null);
        waitForLua("LOGINRESULT/false");
        assertEquals(Arrays.asList("LOGOUTRESULT/true", "LOGINRESULT/false"), lua());
    }
}
