import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenvenor.library.AFSDK;
import com.zenvenor.library.AppActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Launches AppActivity as Android does, with the game server stand-in running and the values set
 * as Lua sets them; reads what Lua gets from the Lua bridge stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedApp {
    protected final GameServer server = new GameServer();
    protected ActivityController<AppActivity> controller;
    protected AppActivity app;

    @Before
    public void launch() throws Exception {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        app = controller.get();
        AFSDK.AF_SetValue("Client_Url", server.start(0));
        AFSDK.AF_SetValue("Rate", "10");
        AFSDK.AF_SetValue("Game_Money_Name", "元宝");
        AFSDK.AF_SetValue("qdCode1", "q1");
        AFSDK.AF_SetValue("qdCode2", "q2");
        AFSDK.AF_SetValue("Game_Role_Name", "hero");
        AFSDK.AF_SetValue("Game_Role_Identityid", "7");
        AFSDK.AF_SetValue("Game_Server_Id", "3");
        AFSDK.AF_SetValue("Game_Charge_Money", "6");
    }

    /** Ends the launcher as Android would, so the next launch takes a fresh screen lock. */
    @After
    public void finish() {
        server.stop();
        if (!app.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** What Lua has got so far, in order. */
    protected static List<String> lua() {
        List<String> got = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            got.add(item.msg.substring(item.msg.indexOf(" gets ") + 6));
        }
        return got;
    }

    /** Runs the main looper until done holds: the HTTP callbacks come on it. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static void waitForLua(String msg) throws InterruptedException {
        waitFor(() -> lua().contains(msg));
    }
}
