/*
 * Drives the QzSdkManager singleton the way Unity calls it, after building SimpleActivity and
 * running initQzSdk with it before each test. Work posted to the main looper reaches Unity only
 * when idle() runs it. Results are read back from log lines: Unity messages through
 * UnityLog.messages, and the channel SDK's calls under BRSdkApi.TAG. Each login needs a pause of
 * over a second first, because of the channel SDK's repeat window.
 */
package com.qz.simple.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brsdk.android.core.BRSdkApi;
import com.galvidex.sdk.util.AssetTxtLoader;
import com.galvidex.sdk.util.QzSdkManager;
import com.galvidex.sdk.util.SdkProductData;
import com.qz.sdk.log.GameLog;
import com.qz.sdk.log.LogLevel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.Collections;
import java.util.List;

/** Unity's calls on QzSdkManager, with the app started as it starts: SimpleActivity and the channel SDK. */
@RunWith(RobolectricTestRunner.class)
public class GameSdkTest {
    private SimpleActivity activity;
    /**
     * The instance from getInstance; the battery test builds separate managers with new to compare
     * against it.
     */
    private final QzSdkManager sdk = QzSdkManager.getInstance();

    @Before
    public void start() {
        // Only created, not started or resumed.
        activity = Robolectric.buildActivity(SimpleActivity.class).create().get();
        // Rebinds the manager to this test's activity.
        sdk.initQzSdk(activity);
    }

    /**
     * Runs every task queued on the main looper; without it, posted callbacks never reach the log.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The channel SDK drops a second login success within a second of the last one. */
    private void login() throws InterruptedException {
        Thread.sleep(1100);
        sdk.login();
        // Idles so the posted login success is delivered before the caller checks it.
        idle();
    }

    @Test
    public void loginBeforeInitIsReplayedAfterItAndARepeatWithinASecondIsDropped() throws Exception {
        // Clears the one-second window that a login in an earlier test may have left.
        Thread.sleep(1100);
        sdk.login();
        // The login is not in effect until the looper runs the init and the replayed login.
        assertFalse(sdk.isLogin());
        idle();
        List<String> success = UnityLog.messages("OnLoginSuccess");
        assertEquals(1, success.size());
        assertTrue(new JSONObject(success.get(0)).getString("userID").startsWith("guest-"));
        assertTrue(sdk.isLogin());

        // This comes well within a second of the first success, so the channel SDK drops it: no
        // second OnLoginSuccess arrives, and isLogin turns false.
        sdk.login();
        idle();
        assertEquals(1, UnityLog.messages("OnLoginSuccess").size());
        assertFalse(sdk.isLogin());
    }

    @Test
    public void logoutTellsUnityAndEndsTheLogin() throws Exception {
        // Lets the init finish before logging in.
        idle();
        login();
        sdk.logout();
        idle();
        assertEquals(1, UnityLog.messages("OnLogout").size());
        assertFalse(sdk.isLogin());
    }

    @Test
    public void payIsRefusedWithoutLoginAndOtherwiseSendsTheOrderFromTheJson() throws Exception {
        idle();
        String user = "{\"serverId\":\"s1\",\"serverName\":\"North\",\"name\":\"Hero\",\"uid\":\"r42\"}";
        String product = "{\"amount\":600,\"productId\":\"gem60\",\"productName\":\"Gems\",\"productDesc\":\"60 gems\",\"pt\":\"x\"}";
        // Without a login, no "pay" line reaches the channel SDK's log.
        sdk.pay(user, product);
        assertTrue(UnityLog.logs(BRSdkApi.TAG).toString(), UnityLog.logs(BRSdkApi.TAG).stream().noneMatch(l -> l.startsWith("pay")));

        login();
        sdk.pay(user, product);
        String order = UnityLog.logs(BRSdkApi.TAG).stream().filter(l -> l.startsWith("pay")).findFirst().get();
        // Shows how the JSON maps onto the order: amount becomes productPrice, pt becomes extInfo,
        // uid and name become roleId and roleName, and the count is 1.
        for (String field : new String[] {"productId=gem60", "productName=Gems", "productDesc=60 gems", "productCount=1",
                "productPrice=600", "roleId=r42", "roleName=Hero", "serverId=s1", "serverName=North", "extInfo=x"}) {
            assertTrue(order, order.contains(field));
        }
    }

    @Test
    public void roleReportsCarryTheirEventAndBadJsonGoesToOnException() {
        // Pairs each reportType with the event it should map to; the unlisted Report_Other maps to
        // "unknown".
        String[][] cases = {{"Report_CreateRole", "create"}, {"Report_Login", "online"},
                {"Report_LevelUp", "levelUp"}, {"Report_Other", "unknown"}};
        for (String[] c : cases) {
            sdk.ReportEvent("{\"reportType\":\"" + c[0] + "\",\"roleId\":\"r1\",\"roleLevel\":7}");
        }
        List<String> reports = UnityLog.logs(BRSdkApi.TAG);
        // logs() returns a fresh list, so filtering it in place leaves the log itself alone.
        reports.removeIf(l -> !l.startsWith("upRole"));
        assertEquals(4, reports.size());
        for (int i = 0; i < cases.length; i++) {
            assertTrue(reports.get(i), reports.get(i).contains("event=" + cases[i][1] + ", roleId=r1"));
            assertTrue(reports.get(i).contains("roleLevel=7"));
        }
        // Input that is not JSON is not thrown back to the caller; it goes to Unity as one
        // OnException.
        sdk.ReportEvent("not json");
        assertEquals(1, UnityLog.messages("OnException").size());
    }

    @Test
    public void payFinishSendsTheStoredOrderOnceAndAnUnknownOrderAlsoAsException() throws Exception {
        SdkProductData orders = SdkProductData.getInstance();
        orders.onPayStart("o1", "{\"productId\":\"gem60\"}");
        // A second start for an order id that is already stored does not replace its product.
        orders.onPayStart("o1", "{\"productId\":\"other\"}");
        assertEquals("{\"productId\":\"gem60\"}", orders.getJsonProduct("o1"));
        // The finish sends the stored product, together with the given error code, to Unity.
        orders.onPayFinish("o1", 0, "ok");
        JSONObject finished = new JSONObject(UnityLog.messages("OnPayFinish").get(0));
        assertEquals("gem60", finished.getString("productId"));
        assertEquals(0, finished.getInt("errorCode"));
        assertTrue(UnityLog.messages("OnException").isEmpty());

        // The first finish removed the order, so this one finds an empty product. It still sends
        // OnPayFinish, and it also sends an OnException naming the order.
        orders.onPayFinish("o1", 3, "again");
        assertEquals("", orders.getJsonProduct("o1"));
        assertEquals(2, UnityLog.messages("OnPayFinish").size());
        assertEquals("o1", new JSONObject(UnityLog.messages("OnException").get(0)).getString("orderId"));
    }

    @Test
    public void propertiesSetTheLogLevelAndSkipALineWithoutValue() throws Exception {
        try {
            // The file has CRLF line ends, a comment line and a key with no value; only logLevel
            // counts, which gives "Properties Count:1".
            AssetTxtLoader.loadProperties(TestAssets.context(Collections.singletonMap("qzgame.properties",
                    "# comment\r\nlogLevel=warning\r\nempty=\r\n".getBytes("UTF-8"))));
            assertEquals(LogLevel.WARNING, GameLog.getLogLevel());
            GameLog.d("debug line");
            GameLog.w("warning line");
            // The last line logged under GameLog's tag is the warning, because the debug line was
            // dropped at level WARNING.
            assertEquals("[warning line]", UnityLog.logs(GameLog.Log_TAG).subList(
                    UnityLog.logs(GameLog.Log_TAG).size() - 1, UnityLog.logs(GameLog.Log_TAG).size()).toString());
            assertFalse(UnityLog.logs(GameLog.Log_TAG).contains("debug line"));
            assertTrue(UnityLog.logs(GameLog.Log_TAG).stream().anyMatch(l -> l.startsWith("Properties Count:1")));

            // The app's own assets set the level back to DEBUG.
            AssetTxtLoader.loadProperties(activity);
            assertEquals(LogLevel.DEBUG, GameLog.getLogLevel());

            int before = UnityLog.logs(GameLog.Log_TAG).size();
            for (LogLevel level : new LogLevel[] {LogLevel.ERROR, LogLevel.CLOSE}) {
                GameLog.setLogLevel(level);
                GameLog.d("d at " + level);
                GameLog.w("w at " + level);
                GameLog.e("e at " + level);
            }
            List<String> logs = UnityLog.logs(GameLog.Log_TAG);
            // At ERROR only the error line passes, and at CLOSE nothing does.
            assertEquals("[e at ERROR]", logs.subList(before, logs.size()).toString());
        } finally {
            // Restores DEBUG so later tests still see their debug logs.
            GameLog.setLogLevel(LogLevel.DEBUG);
        }
    }

    @Test
    public void batteryCountsRepeatsTheApplicationIsTheActivitysAndEmulatorsAreToldByBuild() {
        ShadowBuild.setFingerprint("google/oriole/oriole:13/TQ1A.230105.002/9325679:user/release-keys");
        ShadowBuild.setModel("Pixel 6");
        ShadowBuild.setHardware("oriole");
        QzSdkManager manager = new QzSdkManager();
        // Real-device values give false here, and the emulator values below give true for a
        // manager built after them.
        assertFalse(manager.isEmulator());
        ShadowBuild.setFingerprint("google/sdk_gphone64_x86_64/emu64x:14/UE1A.230829.036/10877346:userdebug/dev-keys");
        ShadowBuild.setModel("sdk_gphone64_x86_64");
        ShadowBuild.setHardware("ranchu");
        assertTrue(new QzSdkManager().isEmulator());

        // Two equal readings make a count of 2; a different reading resets the count to 0 and
        // becomes the stored value.
        manager.setBatteryValue(100);
        manager.setBatteryValue(100);
        assertEquals(2, manager.getSameBatteryCount());
        manager.setBatteryValue(80);
        assertEquals(0, manager.getSameBatteryCount());
        assertEquals(80, manager.getBatteryValue());
        // A manager that was never initialized has no application, while the initialized singleton
        // returns the activity's.
        assertEquals(null, manager.getApplication());
        assertEquals(activity.getApplication(), sdk.getApplication());
    }
}
