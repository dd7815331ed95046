/*
 * Robolectric tests that drive HttpClientManager's GET, form POST, JSON POST and TLV body POST
 * against local HTTP servers and raw sockets, then check a few utilities, the audio record task
 * and the voice service's room link. Each request's outcome comes back through a Results object,
 * which the test thread polls while idling the main looper so the posted callbacks can run.
 * HttpAddress, SysConfigFactory, HttpClientManager and the VoiceEnv servers are shared singletons
 * across tests, so tests that depend on the host list empty it first and remove what they add.
 */
package yaya.sdk.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.Looper;

import com.fenberix.voicelive.sdk.YayaVoiceLive;
import com.fenberix.voicelive.sdk.account.AccountInfo;
import com.fenberix.voicelive.sdk.been.RegistReq;
import com.fenberix.voicelive.sdk.been.RegistResp;
import com.fenberix.voicelive.sdk.config.SysConfigFactory;
import com.fenberix.voicelive.sdk.audio.record.AudioRecordTask;
import com.fenberix.voicelive.sdk.http.HttpAddress;
import com.fenberix.voicelive.sdk.http.HttpClientManager;
import com.fenberix.voicelive.sdk.serivce.VoiceLiveService;
import com.fenberix.voicelive.sdk.tlv.DefaultTlvStore;
import com.fenberix.voicelive.sdk.tlv.TlvCodecUtil;
import com.fenberix.voicelive.sdk.tlv.TlvUtil;
import com.fenberix.voicelive.sdk.util.CharSequenceUtils;
import com.fenberix.voicelive.sdk.util.GZipUtil;
import com.fenberix.voicelive.sdk.util.JsonUtil;
import com.fenberix.voicelive.sdk.util.NetUtil;
import com.fenberix.voicelive.sdk.util.SecheduleUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Robolectric runner gives a main looper that runs posted work only when a test idles it,
 * which is why every wait below calls idle().
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceHttpAndUtilTest {

    /** Collects what HttpClientManager delivers on the main thread. */
    private static class Results extends HttpClientManager.ResultCallback {
        /**
         * Successes, failure status codes and string bodies all go into one list in arrival order;
         * tests read entries by index, so each request is awaited before the next one is sent.
         */
        final List<Object> results = new ArrayList<>();

        /**
         * Gets typed replies, such as the decoded RegistResp in the registration test.
         */
        @Override
        public void onSuccess(Object t) {
            results.add(t);
        }

        /**
         * Only the status code is kept and the body is dropped, so a failed request shows up as a
         * bare number such as 410 or -1.
         */
        @Override
        public void onFailed(int statusCode, String result) {
            results.add(statusCode);
        }

        /**
         * Gets the plain body text of GET and POST replies.
         */
        @Override
        public void onSuccess(String result) {
            results.add(result);
        }

        /**
         * Polls up to 500 times at 20 ms, about 10 s, and returns the list even if it is still
         * short, so a timeout shows up later as a failed assert or an out-of-range get.
         */
        List<Object> await(int count) throws InterruptedException {
            for (int i = 0; i < 500 && results.size() < count; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            return results;
        }
    }

    @Test
    public void registrationMovesPastADeadHostAndADeadIpToTheLiveOne() throws Exception {
        VoiceEnv.start();
        SysConfigFactory.getInstance().buildConfig("test");
        com.fenberix.voicelive.sdk.http.HttpDNS.getInstance().init(RuntimeEnvironment.getApplication());
        YayaVoiceLive.sTlvStore = DefaultTlvStore.getInstance();
        TlvUtil.initialTlvStore(YayaVoiceLive.sTlvStore);
        HttpAddress address = HttpAddress.getInstance();
        // Empties the shared host list, ending when getHostAddress gives null, so only
        // live.example can be tried.
        for (String host; (host = address.getHostAddress()) != null; ) {
            address.removeHost(host);
        }
        address.addHost("live.example");
        // Waits up to about 10 s for HttpDNS to resolve the new host in the background.
        for (int i = 0; i < 500 && address.getIpAdress("live.example") == null; i++) {
            Thread.sleep(20);
        }
        // The first IP in VoiceEnv's table for live.example.
        assertEquals("127.0.0.2", address.getIpAdress("live.example"));

        RegistReq req = new RegistReq("app1", "r7", "u1", "0", "nick", "");
        // The header is built from the request's own module id and message code, with 7 as the
        // third value.
        req.setHeader(TlvUtil.buildHeader(TlvUtil.getModuleId(req), TlvUtil.getMsgCode(req), 7));
        Results results = new Results();
        HttpClientManager.getInstance().httpPostBody("127.0.0.3",
                TlvCodecUtil.encodeSignal(null, req, DefaultTlvStore.getInstance()), results);

        RegistResp resp = (RegistResp) results.await(1).get(0);
        assertEquals(0, resp.getResult());
        // The reply carries the room server's TCP port as a string, and the SDK's room login
        // connects to that port.
        assertEquals(String.valueOf(VoiceEnv.room.tcpPort()), resp.getRoom_port());
        // After the dead IP, the stored IP for live.example has moved on to the second one.
        assertEquals("127.0.0.1", address.getIpAdress("live.example"));
        assertEquals("live.example", address.getHostAddress());
        // Leaves the shared host list empty again for later tests.
        address.removeHost("live.example");
    }

    @Test
    public void getPostAndJsonDeliverTheBodyOr200sStatus() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Echoes the method and the request body, so each result shows which verb and body
            // encoding arrived.
            byte[] body = (exchange.getRequestMethod() + ":" + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"))
                    .getBytes("UTF-8");
            // Only the path /gone fails, with 410; every other path answers 200.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/gone") ? 410 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Results results = new Results();
            HttpClientManager.getInstance().httpGet(base + "/a", results);
            results.await(1);
            // The form value "v 1" is expected back URL-encoded as "v+1".
            HttpClientManager.getInstance().httpPost(base + "/a", Collections.singletonMap("k", "v 1"), results);
            results.await(2);
            HttpClientManager.getInstance().httpPostJson(base + "/a", "{\"k\":1}", results);
            results.await(3);
            // A failed reply's body is read out, so its pooled connection is free again: more
            // than the ten connections a host gets can fail in a row, each with its status.
            for (int i = 4; i <= 14; i++) {
                HttpClientManager.getInstance().httpGet(base + "/gone", results);
                results.await(i);
            }
            // The GET has no body, so its echo is just "GET:".
            assertEquals("[GET:, POST:k=v+1, POST:{\"k\":1}, 410]", results.results.subList(0, 4).toString());
            // The loop ran for i from 4 to 14, eleven requests, which fill indices 3 to 13 with
            // 410.
            assertEquals(Collections.nCopies(11, 410), results.results.subList(3, 14));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void requestsThatGetNoUsableReplyStillEndInAFailure() throws Exception {
        Results results = new Results();
        // Binding and then closing gives a port that nothing listens on, so the HTTPS GET is
        // refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        HttpClientManager.getInstance().httpGet("https://127.0.0.1:" + closed.getLocalPort() + "/", results);
        results.await(1);

        try (ServerSocket raw = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (Socket socket = raw.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    // Reads the request head up to the blank line before answering.
                    while (!in.readLine().isEmpty()) {
                        // the request head
                    }
                    // The chunk size "zz" is not hex, so the client cannot read the body even
                    // though the status is 200.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\nzz\r\n".getBytes("UTF-8"));
                } catch (IOException e) {
                    // the test fails on its own
                }
            }).start();
            HttpClientManager.getInstance().httpGet("http://127.0.0.1:" + raw.getLocalPort() + "/", results);
            results.await(2);
        }

        // A TLV reply too short for its header counts as a failed host; with no host left, -1.
        SysConfigFactory.getInstance().buildConfig("test");
        HttpServer tooShort = HttpServer.create(new InetSocketAddress("127.0.0.4",
                Integer.parseInt(SysConfigFactory.getInstance().getHttpPort())), 0);
        tooShort.createContext("/", exchange -> {
            // A 3-byte body that the header comment above calls too short.
            exchange.sendResponseHeaders(200, 3);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[] {1, 2, 3});
            }
        });
        tooShort.start();
        try {
            HttpAddress address = HttpAddress.getInstance();
            for (String host; (host = address.getHostAddress()) != null; ) {
                address.removeHost(host);
            }
            HttpClientManager.getInstance().httpPostBody("127.0.0.4", new byte[] {1}, results);
            // One -1 each for the refused HTTPS connect, the bad chunk and the short TLV reply.
            assertEquals("[-1, -1, -1]", results.await(3).toString());
        } finally {
            tooShort.stop(0);
        }
    }

    @Test
    public void utilitiesDoTheirWork() throws Exception {
        byte[] data = "voice voice voice".getBytes("UTF-8");
        assertArrayEquals(data, GZipUtil.decompress(GZipUtil.compress(data)));
        // Takes the characters from index 3 to the end: "hello" gives "lo".
        assertEquals("lo", CharSequenceUtils.subSequence("hello", 3).toString());
        assertEquals("127.0.0.1", NetUtil.GetInetAddressIp("127.0.0.1"));

        // With the int 2, the JSON has msg_type "6" and playload "2"; the String overload at the
        // next assert gives msg_type "5".
        JSONObject json = new JSONObject(JsonUtil.toJson(new AccountInfo("a", "r", "u", "n", 1), 2));
        assertEquals("6", json.getString("msg_type"));
        assertEquals("2", json.getString("playload"));
        assertEquals("u", json.getString("userId"));
        assertEquals("5", new JSONObject(JsonUtil.toJson(new AccountInfo("a", "r", "u", "n", 1), "game")).getString("msg_type"));

        Context context = RuntimeEnvironment.getApplication();
        // Exactly one alarm is expected; stopping with the same service class and "poll" action
        // cancels it, leaving zero.
        SecheduleUtil.startPollingService(context, VoiceLiveService.class, "poll", 1000);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        SecheduleUtil.stopPollingService(context, VoiceLiveService.class, "poll");
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void audioRecordTaskWritesItsFile() throws Exception {
        final AudioRecord[] recorder = new AudioRecord[1];
        // The instance initializer runs after the superclass constructor, so it can copy the
        // recorder that the constructor made; the one-element array lets the anonymous class write
        // it out.
        AudioRecordTask task = new AudioRecordTask() {
            {
                recorder[0] = mAudioRecord;
            }
        };
        Thread thread = new Thread(task);
        thread.start();
        // Records for about 200 ms before stop, so some PCM reaches the file.
        Thread.sleep(200);
        task.stop();
        thread.join(5000);
        File pcm = new File(Environment.getExternalStorageDirectory(), "fenberix.pcm");
        assertTrue(pcm.length() > 0);
        // After stop, the test expects the recorder to be released.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, recorder[0].getState());
    }

    @Test
    public void theServiceOpensTheRoomLink() throws Exception {
        VoiceEnv.start();
        SysConfigFactory.getInstance().buildConfig("test");
        SysConfigFactory.getInstance().setTcpAddress("127.0.0.1");
        SysConfigFactory.getInstance().setTcpPort(String.valueOf(VoiceEnv.room.tcpPort()));
        // The room server is shared, so links are counted relative to what earlier tests left
        // open.
        int before = VoiceEnv.room.links();
        ServiceController<VoiceLiveService> service = Robolectric.buildService(VoiceLiveService.class).create().startCommand(0, 1);
        // Waits up to about 10 s for the service's connect.
        for (int i = 0; i < 500 && VoiceEnv.room.links() == before; i++) {
            Thread.sleep(20);
        }
        assertEquals(before + 1, VoiceEnv.room.links());
        service.destroy();

        // Destroyed while its first connect is refused, it opens no link later.
        ServerSocket probe = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        probe.close();
        SysConfigFactory.getInstance().setTcpPort(String.valueOf(probe.getLocalPort()));
        service = Robolectric.buildService(VoiceLiveService.class).create().startCommand(0, 1);
        // Gives the first refused connect 500 ms before destroy.
        Thread.sleep(500);
        service.destroy();
        // Rebinds the same port and waits 7 s; a SocketTimeoutException means no retry reached it
        // after destroy.
        try (ServerSocket late = new ServerSocket(probe.getLocalPort(), 50, InetAddress.getByName("127.0.0.1"))) {
            late.setSoTimeout(7000);
            late.accept().close();
            fail("connected after the service was destroyed");
        } catch (SocketTimeoutException expected) {
            // no connect came
        }
    }
}
