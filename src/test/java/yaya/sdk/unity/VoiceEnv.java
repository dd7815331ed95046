package yaya.sdk.unity;

import com.fenberix.voicelive.sdk.been.LoginInReq;
import com.fenberix.voicelive.sdk.http.HttpAddress;
import com.fenberix.voicelive.sdk.http.HttpDNSInterceptor;
import com.fenberix.voicelive.sdk.tlv.TlvSignal;
import com.fenberix.voicelive.sdk.util.TimeoutUtil;
import com.prinodor.cdns.CdnTest;
import com.qz.simple.activity.UnityLog;

import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import standin.HttpDnsServer;
import standin.VoiceRoomServer;

/** The stand-in HttpDNS, voice-room and CDN config servers, started once, and a raw second room member. */
public final class VoiceEnv {
    public static final String OBSERVER = "VoiceObserver";
    public static final String HTTP_ADDRESS = "media-test.example";
    /** The live_access host that the CDN config server names and HttpDNS resolves. */
    public static final String CDN_HOST = "app1.example";
    static HttpDnsServer dns;
    static VoiceRoomServer room;
    static final AtomicInteger downHits = new AtomicInteger();

    private VoiceEnv() {
    }

    static void start() throws Exception {
        if (room == null) {
            Map<String, List<String>> table = new HashMap<>();
            table.put(HTTP_ADDRESS, Arrays.asList("127.0.0.1"));
            table.put("live.example", Arrays.asList("127.0.0.2", "127.0.0.1"));
            table.put(CDN_HOST, Arrays.asList("127.0.0.1"));
            CdnTest.configServer();
            dns = new HttpDnsServer(0, table);
            // The first resolver is down: it answers 503 with a body, and the lookup moves on.
            HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            down.createContext("/", exchange -> {
                downHits.incrementAndGet();
                exchange.sendResponseHeaders(503, 4);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write("busy".getBytes("UTF-8"));
                }
            });
            down.start();
            System.setProperty(HttpDNSInterceptor.RESOLVERS_PROPERTY,
                    dns.resolvers().replaceFirst("[^,]+", "127.0.0.1:" + down.getAddress().getPort()));
            room = new VoiceRoomServer(8088);
        }
    }

    /** Unity's init in the test environment; waits for the HttpDNS answer. */
    static void init() throws Exception {
        // Robolectric drops the main looper's queue between tests, and with it a pending timeout
        // check; finish() marks that check done so the next request schedules a new one.
        TimeoutUtil.finish();
        VoiceLiveUnity.getInstance().YvVoiceSDK_Init("app1", true, OBSERVER);
        long end = System.currentTimeMillis() + 10000;
        while (HttpAddress.getInstance().getIpAdress(HTTP_ADDRESS) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    static String await(String method, int count) throws InterruptedException {
        List<String> found = UnityLog.await(method, count, 20000);
        return found.size() < count ? null : found.get(count - 1);
    }

    /** A room member outside the SDK, speaking TLV on its own socket. */
    static class RawMember implements AutoCloseable {
        final Socket socket;
        final DataInputStream in;
        private int msgId = 1;

        RawMember(String roomId, String userId, int role) throws Exception {
            socket = new Socket("127.0.0.1", room.tcpPort());
            socket.setSoTimeout(10000);
            in = new DataInputStream(socket.getInputStream());
            LoginInReq login = new LoginInReq();
            login.setRoomId(roomId);
            login.setUserId(userId);
            login.setRole(role);
            send(login);
            read();
        }

        void send(TlvSignal signal) throws Exception {
            socket.getOutputStream().write(VoiceRoomServer.encode(signal, msgId++));
        }

        TlvSignal read() throws Exception {
            return VoiceRoomServer.readFrame(in);
        }

        @Override
        public void close() throws Exception {
            socket.close();
        }
    }
}
