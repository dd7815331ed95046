/*
 * Runs the whole app under Robolectric and drives it step by step. It starts an HttpDNS server, a
 * voice-room server and a CDN-config server on loopback, then launches the activity. It then calls
 * the game SDK (init, login, a role report, a payment, an unzip) and after that the voice SDK
 * (init, room login, a message, a user query, logout, exit). After each step that answers
 * asynchronously, waitFor idles the main looper until the expected message appears in the log
 * under UnityPlayer.TAG. The servers are stopped in the finally block.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fenberix.voicelive.sdk.http.HttpDNSInterceptor;
import com.galvidex.sdk.util.AssetTxtLoader;
import com.galvidex.sdk.util.QzSdkManager;
import com.galvidex.sdk.util.zip.ZipUtils;
import com.qz.simple.activity.SimpleActivity;
import com.qz.simple.activity.TestAssets;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.CdnConfigServer;
import standin.HttpDnsServer;
import standin.VoiceRoomServer;
import yaya.sdk.unity.VoiceLiveUnity;

/**
 * Plays Unity's part, and no more: starts the app, calls the game SDK and the voice SDK as
 * Unity's scripts would, and prints every UnitySendMessage as it arrives. The servers are the
 * stand-ins from stubs/, on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    /**
     * Count of UnityPlayer.TAG log entries already printed; print resumes from here, so each
     * message is printed once however often print is called.
     */
    private int printed;

    private void print() {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(UnityPlayer.TAG);
        for (; printed < items.size(); printed++) {
            // Each entry reads object|method|arguments; the limit of 3 keeps any '|' inside the
            // arguments in the last part.
            String[] parts = items.get(printed).msg.split("\\|", 3);
            System.out.println("Unity <- " + parts[0] + "." + parts[1] + "(" + parts[2] + ")");
        }
    }

    /** Idles the main looper until Unity has been sent method, printing what arrives. */
    private void waitFor(String method) throws InterruptedException {
        // Each awaited message gets 20 seconds; on timeout this prints a note and returns instead
        // of failing, so the later steps still run.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Advancing the main looper runs callbacks the SDKs posted to it; the short sleep
            // below gives work on other threads time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            print();
            // Searches every entry, not only new ones, so a method that arrived during an earlier
            // wait makes this call return at once.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
                if (item.msg.split("\\|", 3)[1].equals(method)) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        System.out.println("(no " + method + ")");
    }

    @Test
    public void run() throws Exception {
        Map<String, List<String>> ips = new HashMap<>();
        ips.put("media-test.example", Arrays.asList("127.0.0.1"));
        ips.put("live.example", Arrays.asList("127.0.0.1"));
        // Port 0 lets the DNS server take any free port; both hosts resolve to loopback, and the
        // property set next points HttpDNSInterceptor at this server before any SDK call runs.
        HttpDnsServer dns = new HttpDnsServer(0, ips);
        System.setProperty(HttpDNSInterceptor.RESOLVERS_PROPERTY, dns.resolvers());
        VoiceRoomServer room = new VoiceRoomServer(8088);
        CdnConfigServer cdn = new CdnConfigServer(
                Collections.singletonMap("live_access", Arrays.asList("live.example")));
        try {
            // setup() takes the activity through create, start and resume; the wait after it
            // expects OnInitSuccess to follow.
            Activity activity = Robolectric.buildActivity(SimpleActivity.class).setup().get();
            waitFor("OnInitSuccess");

            QzSdkManager sdk = QzSdkManager.getInstance();
            sdk.initQzSdk(activity);
            // Runs after initQzSdk and before login, the order this run keeps.
            AssetTxtLoader.loadProperties(activity);
            sdk.login();
            waitFor("OnLoginSuccess");
            sdk.ReportEvent("{\"reportType\":\"Report_CreateRole\",\"serverId\":\"1\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":1}");
            sdk.pay("{\"serverId\":\"1\",\"name\":\"Hero\",\"uid\":\"r1\"}",
                    "{\"amount\":600,\"productId\":\"gem60\",\"productName\":\"Gems\"}");

            File dir = Files.createTempDirectory("unzip").toFile();
            ZipUtils.decompressionAllZips(TestAssets.context(Collections.singletonMap("Android/data.zip",
                    TestAssets.zip("config/level1.txt", "level one", "readme.txt", "hello"))), dir.getPath() + "/");
            waitFor("OnDecompressFinished");

            VoiceLiveUnity voice = VoiceLiveUnity.getInstance();
            // The last argument is the object name that the voice callbacks are addressed to.
            voice.YvVoiceSDK_Init("app1", true, "VoiceObserver");
            waitFor("onYvVoiceLiveInitResult");
            voice.YvVoiceSDK_userLoginWith("app1", "room1", "u1", "Alice", "0", "token");
            voice.YvVoiceSDK_userLoginVoiceRoom("token");
            waitFor("onYvVoiceLiveRoomLoginResp");
            voice.YvVoiceSDK_userSendVoiceRoomMessage("m1", "1", "ext", "hello room");
            waitFor("onYvVoiceLiveRoomReceiveMsg");
            voice.YvVoiceSDK_queryUsers();
            waitFor("onYvVoiceLiveRoomQueryUsres");
            voice.YvVoiceSDK_userLogout("");
            waitFor("onYvVoiceLiveRoomLogoutResp");
            voice.YvVoiceSDK_exit();

            sdk.exit();
            waitFor("OnExit");
        } finally {
            cdn.stop();
            room.stop();
            dns.stop();
        }
    }
}
