import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.zenvenor.library.AFSDK;
import com.zenvenor.library.Cocos2dxSupportActivity;
import com.zenvenor.library.Cocos2dxSupportClass;
import com.zenvenor.sdk.baiduApplication;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** The start as Android runs it, and the launcher's own jobs. Its output shows what the start does. */
public class StartTest extends LaunchedApp {

    private ActivityController<Cocos2dxSupportActivity> showSplash() {
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(Cocos2dxSupportActivity.class.getName(), splash.getComponent().getClassName());
        return Robolectric.buildActivity(Cocos2dxSupportActivity.class, splash).setup();
    }

    @Test
    public void startShowsSplashAndClosesItOnInitResult() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof baiduApplication);
        assertTrue(AFSDK.isAttachSDK);
        assertEquals("1.2.0", AFSDK.getInstance().getValue("Version"));
        ActivityController<Cocos2dxSupportActivity> splash = showSplash();
        assertFalse(splash.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void failedInitToastsAndRunsInitAgain() {
        AFSDK.getInstance().sendEmptyMessage(1001);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SDK初始化失败, 重试", ShadowToast.getTextOfLatestToast());
        long inits = ShadowLog.getLogsForTag("Cocos2dx").stream().filter(l -> l.msg.endsWith("INITRESULT/true")).count();
        assertEquals(2, inits);
    }

    @Test
    public void versionIsTheManifests() {
        assertEquals("1.2.0", Cocos2dxSupportClass.supportGetVersion());
    }

    @Test
    public void focusMakesTheLauncherImmersive() {
        controller.windowFocusChanged(true);
        assertEquals(0x1706, app.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void lifeEventsReachTheAdapterAndDestroyReleasesTheScreenLock() {
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // Each event is pointed at an adapter call whose effect Lua sees.
        for (String event : new String[] {"Pause", "Resume", "Stop", "Destroy"}) {
            AFSDK.getInstance().registerFunction("Fun_Android_On_" + event, "SDK_EnterGame");
        }
        controller.pause().resume().pause().stop().destroy();
        assertEquals(5, lua().size());
        assertFalse(lock.isHeld());
    }
}
