import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvenor.library.AFSDK;
import com.zenvenor.library.Cocos2dxSupportActivity;
import com.zenvenor.library.Cocos2dxSupportClass;
import com.zenvenor.library.Cocos2dxSupportService;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs that Cocos2dxSupportClass does on its own: test login, screens and local push. */
public class SupportScreensTest extends LaunchedApp {

    private ViewGroup startedScreen() {
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(Cocos2dxSupportActivity.class, started).setup().get().findViewById(android.R.id.content);
    }

    private static EditText nameField() {
        return (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    private static AlertDialog enterName(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        nameField().setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void testLoginAsksAgainForAnEmptyNameThenSavesTheName() {
        AFSDK.isAttachSDK = false;
        try {
            Cocos2dxSupportClass.supportLoginView();
            AlertDialog first = enterName(" ");
            assertEquals("用户名为空。", ShadowToast.getTextOfLatestToast());
            assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
            enterName("player1");
            assertEquals(Arrays.asList("LOGINRESULT/player1"), lua());
            Cocos2dxSupportClass.supportLoginView();
            assertEquals("player1", nameField().getText().toString());
        } finally {
            AFSDK.isAttachSDK = true;
        }
    }

    @Test
    public void webPageLoadsTheUrl() {
        Cocos2dxSupportClass.supportWebviewActivity("http://127.0.0.1/news");
        assertEquals("http://127.0.0.1/news", shadowOf((WebView) startedScreen().getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void updateScreenShowsVersionAndInfoAndOpensTheUrl() {
        Cocos2dxSupportClass.supportUpdate("1.3.0", "http://127.0.0.1/game.apk", "修复问题");
        ViewGroup layout = (ViewGroup) startedScreen().getChildAt(0);
        assertTrue(((TextView) layout.getChildAt(0)).getText().toString().contains("1.3.0"));
        assertEquals("修复问题", ((TextView) layout.getChildAt(1)).getText().toString());
        layout.getChildAt(2).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/game.apk", view.getDataString());
    }

    @Test
    public void emptyUpdateUrlOpensNothing() {
        shadowOf(app).clearNextStartedActivities();
        Cocos2dxSupportClass.supportUpdate("1.3.0", "", "修复问题");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void localPushSchedulesShowsAndStops() throws Exception {
        Cocos2dxSupportClass.supportStartPush();
        assertEquals(Arrays.asList("ToGame_GetLocalNotificationData"), lua());
        long now = System.currentTimeMillis();
        Cocos2dxSupportClass.supportSetOnTimePush("60", "msg A");
        Cocos2dxSupportClass.supportSetCountPush("120", "msg B");
        // The support class keeps the AlarmManager of the first launch in this JVM.
        Field field = Cocos2dxSupportClass.class.getDeclaredField("mAlarm");
        field.setAccessible(true);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) field.get(null));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).getType());
        assertEquals(604800000L, scheduled.get(0).getIntervalMs());
        assertEquals(now + 60000, scheduled.get(0).getTriggerAtMs(), 1000);
        assertEquals(0, scheduled.get(1).getIntervalMs());
        assertEquals(now + 120000, scheduled.get(1).getTriggerAtMs(), 1000);

        Intent fired = shadowOf(scheduled.get(1).operation).getSavedIntent();
        Robolectric.buildService(Cocos2dxSupportService.class, fired).create().startCommand(0, 1);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals("msg B", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text"));
        Cocos2dxSupportClass.supportStopPush();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
