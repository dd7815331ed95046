/*
 * Robolectric tests that call VoiceLiveUnity the way Unity does, against the local HttpDNS and
 * voice-room servers from VoiceEnv, and read the answers from UnityLog by callback name and count.
 * Before each test the servers are started if needed, an activity is created and the SDK is
 * initialized; after it the room's silent mode is cleared and the SDK exits. The tests cover init,
 * listener and speaker logins, refused and timed-out logins, room messages with a second member on
 * a raw socket, PCM playback, and heartbeats with a re-login after the link drops.
 */
package yaya.sdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static yaya.sdk.unity.VoiceEnv.await;
import static yaya.sdk.unity.VoiceEnv.room;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenberix.sdk.YvImSdk;
import com.fenberix.voicelive.sdk.audio.play.PlayManager;
import com.fenberix.voicelive.sdk.been.HeartBeatResp;
import com.fenberix.voicelive.sdk.been.LoginOutReq;
import com.fenberix.voicelive.sdk.been.MsgNotice;
import com.fenberix.voicelive.sdk.http.HttpAddress;
import com.fenberix.voicelive.sdk.tcp.KeepAliveFactoryImpl;
import com.qz.simple.activity.SimpleActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Unity's calls on VoiceLiveUnity against the stand-in HttpDNS and voice-room servers. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    /**
     * The SDK singleton; every test goes through the same instance.
     */
    private final VoiceLiveUnity unity = VoiceLiveUnity.getInstance();

    @Before
    public void start() throws Exception {
        VoiceEnv.start();
        Robolectric.buildActivity(SimpleActivity.class).create();
        VoiceEnv.init();
    }

    /**
     * The room server is static and shared, so silent mode must not reach the next test.
     */
    @After
    public void exit() {
        room.setSilent(false);
        unity.YvVoiceSDK_exit();
    }

    /**
     * Counts earlier login answers first, so the await waits for this login's answer and not for
     * an older one.
     */
    private JSONObject login(String roomId, String userId, String type) throws Exception {
        int before = com.qz.simple.activity.UnityLog.messages("onYvVoiceLiveRoomLoginResp").size();
        unity.YvVoiceSDK_userLoginWith("app1", roomId, userId, "nick-" + userId, type, "token");
        unity.YvVoiceSDK_userLoginVoiceRoom("token");
        return new JSONObject(await("onYvVoiceLiveRoomLoginResp", before + 1));
    }

    /**
     * Waits up to 1000 times 20 ms, about 20 s, idling the main looper so posted work runs, then
     * asserts the condition.
     */
    private static void awaitTrue(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void initAnswersAndUserLoginWithOnlyStoresTheUserAndExitAllowsANewInit() throws Exception {
        assertEquals(0, new JSONObject(await("onYvVoiceLiveInitResult", 1)).getInt("result"));
        // A hit on the resolver that answers 503 shows the lookup tried it before the working one.
        assertTrue(VoiceEnv.downHits.get() > 0);
        assertEquals("127.0.0.1", HttpAddress.getInstance().getIpAdress(VoiceEnv.HTTP_ADDRESS));
        unity.YvVoiceSDK_userLoginWith("app1", "r1", "u1", "nick", "0", "token");
        // The replace gives "onYvVoiceLiveUserLoginResp", the answer to userLoginWith alone.
        assertEquals(0, new JSONObject(await("onYvVoiceLiveRoomLoginResp".replace("Room", "User"), 1)).getInt("result"));
        // Storing the user opens no room link.
        assertEquals(0, room.links());

        unity.YvVoiceSDK_exit();
        // Removing the CDN host first means it can only come back from the second init.
        HttpAddress.getInstance().removeHost(VoiceEnv.CDN_HOST);
        VoiceEnv.init();
        assertNotNull(await("onYvVoiceLiveInitResult", 2));
        // The init's CDN step adds the config server's live_access host, resolved by HttpDNS.
        awaitTrue(() -> "127.0.0.1".equals(HttpAddress.getInstance().getIpAdress(VoiceEnv.CDN_HOST)));
    }

    @Test
    public void aListenerAndASpeakerLogInLogoutClosesTheRoomLinkAndRequestsStillTimeOutAfterIt() throws Exception {
        JSONObject listener = login("r2", "u1", "0");
        assertEquals(0, listener.getInt("result"));
        // A listener login reports anchorOnlive 1 and starts playback.
        assertEquals(1, listener.getInt("anchorOnlive"));
        assertTrue(unity.YvVoiceSDK_isPlaying());
        assertEquals(1, room.links());

        unity.YvVoiceSDK_userLogout("");
        assertFalse(unity.YvVoiceSDK_isPlaying());
        assertEquals(0, new JSONObject(await("onYvVoiceLiveRoomLogoutResp", 1)).getInt("result"));
        awaitTrue(() -> room.links() == 0);
        // The timeout check that was pending at the logout comes due with no room link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        // With no HttpDNS IP for the address, the regist goes by name.
        HttpAddress.getInstance().removeHost(VoiceEnv.HTTP_ADDRESS);
        // A second login in the same room, with role 1.
        unity.YvVoiceSDK_userLogin("r2", "s1", "Speaker", 1, "token");
        JSONObject speaker = new JSONObject(await("onYvVoiceLiveRoomLoginResp", 2));
        assertEquals(0, speaker.getInt("result"));
        assertEquals(0, speaker.getInt("anchorOnlive"));

        // A silent room never answers the query, so the count comes from the timeout: users 0.
        room.setSilent(true);
        unity.YvVoiceSDK_queryUsers();
        assertEquals("{\"users\":0}", await("onYvVoiceLiveRoomQueryUsres", 1));
    }

    @Test
    public void aRefusedRegistrationReachesLoginRespWithMinusOne() throws Exception {
        // The empty user id gets the registration refused, so result and anchorOnlive are both -1
        // and no link opens.
        JSONObject resp = login("r3", "", "0");
        assertEquals(-1, resp.getInt("result"));
        assertEquals(-1, resp.getInt("anchorOnlive"));
        assertEquals(0, room.links());
    }

    @Test
    public void aRoomLoginThatTimesOutAnswersMinusOneAndStartsNoStream() throws Exception {
        // The room gets the login but never answers, so the login ends in the timeout.
        room.setSilent(true);
        assertEquals(-1, login("r7", "u1", "0").getInt("result"));
        assertFalse(unity.YvVoiceSDK_isPlaying());
    }

    @Test
    public void messagesReachEveryMemberOnceAndTheUserCountFollowsTheRoom() throws Exception {
        login("r4", "u1", "0");
        // The raw member logs in to r4 as u2; its constructor has already read its own login
        // reply.
        try (VoiceEnv.RawMember other = new VoiceEnv.RawMember("r4", "u2", 0)) {
            unity.YvVoiceSDK_userSendVoiceRoomMessage("m1", "1", "e1", "hello");
            assertEquals(0, new JSONObject(await("onYvVoiceLiveRoomSendMsgResp", 1)).getInt("result"));
            JSONObject received = new JSONObject(await("onYvVoiceLiveRoomReceiveMsg", 1));
            assertEquals("u1", received.getString("userId"));
            assertEquals("r4", received.getString("roomId"));
            assertEquals("hello", received.getString("ext2"));

            // The raw member gets the same message id as the SDK's own callback.
            MsgNotice notice = (MsgNotice) other.read();
            assertEquals(received.getString("msgId"), notice.getMsgId());
            // The same notice posted twice more still leaves one callback, so repeats are dropped
            // by the SDK.
            EventBus.getDefault().post(notice);
            EventBus.getDefault().post(notice);
            assertEquals(1, com.qz.simple.activity.UnityLog.messages("onYvVoiceLiveRoomReceiveMsg").size());

            unity.YvVoiceSDK_queryUsers();
            assertEquals("{\"users\":2}", await("onYvVoiceLiveRoomQueryUsres", 1));
            LoginOutReq leave = new LoginOutReq();
            leave.setRoomId("r4");
            leave.setUserId("u2");
            // The leave reply is read so the member count has changed before the next query.
            other.send(leave);
            other.read();
            unity.YvVoiceSDK_queryUsers();
            assertEquals("{\"users\":1}", await("onYvVoiceLiveRoomQueryUsres", 2));
        }
    }

    @Test
    public void pulledPcmIsPlayedThroughAudioTrackAndPlaybackCanBeStoppedAndStarted() throws Exception {
        login("r5", "u1", "0");
        final ByteArrayOutputStream played = new ByteArrayOutputStream();
        final CountDownLatch written = new CountDownLatch(1);
        // Collects every PCM buffer written to any AudioTrack, and releases the latch on the first
        // one.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            played.write(data, 0, data.length);
            written.countDown();
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            byte[] pcm = {1, 2, 3, 4, 5, 6, 7, 8};
            // Feeds eight bytes in through the pull callback that the native layer would call.
            new YvImSdk().YvAvMgrPullCallBackJava(0, pcm, pcm.length, 0L, 0L);
            assertTrue(written.await(10, TimeUnit.SECONDS));
            assertEquals(java.util.Arrays.toString(pcm), java.util.Arrays.toString(played.toByteArray()));
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
        unity.YvVoiceSDK_stopPlay();
        assertFalse(unity.YvVoiceSDK_isPlaying());
        unity.YvVoiceSDK_startPlay();
        assertTrue(unity.YvVoiceSDK_isPlaying());

        // A stop right after the start, before the play thread runs, still stops it.
        PlayManager manager = new PlayManager(RuntimeEnvironment.getApplication());
        manager.startPlay();
        manager.stopPlay();
        Thread.sleep(500);
        assertFalse(manager.isPlaying());
    }

    @Test
    public void heartbeatsAreAnsweredAndADroppedLinkLogsInAgain() throws Exception {
        login("r6", "u1", "0");
        // The probe logs in to its own room, so r6's member count stays at one.
        try (VoiceEnv.RawMember probe = new VoiceEnv.RawMember("r6-probe", "p", 0)) {
            // Writes the heartbeat request bytes straight onto the socket, bypassing send's
            // encoding.
            probe.socket.getOutputStream().write((byte[]) new KeepAliveFactoryImpl().getRequest(null));
            Object reply = probe.read();
            assertTrue(reply instanceof HeartBeatResp);
            assertTrue(new KeepAliveFactoryImpl().isResponse(null, reply));
        }

        room.dropLinks();
        // The count first falls to zero and then comes back to one when the SDK logs in again over
        // a new link.
        awaitTrue(() -> room.members() == 0);
        awaitTrue(() -> room.members() == 1);
        // Answered on the new link; EventBus hands replies to the main thread in order, so the
        // re-login's reply is handled too before the test ends.
        unity.YvVoiceSDK_queryUsers();
        assertEquals("{\"users\":1}", await("onYvVoiceLiveRoomQueryUsres", 1));
    }
}
