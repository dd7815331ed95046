/*
 * Runs the same scenarios against the YayaCdn of each package listed in packages(), reaching it
 * only by reflection so that one test body serves both. A config server and a small app HTTP
 * server on loopback start once and are shared by every test and both packages. Before each test,
 * start() clears the server's reports and drops the library's singleton. Callbacks queue up in
 * Events and are read in order with until(). The hosts the library reports as failed are read back
 * from the config server with reported().
 */
package com.prinodor.cdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.CdnConfigServer;

/** Self hosts, CDN hosts and app requests for both copies of the CDN library, through YayaCdn as its callers use it. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class CdnTest {
    /**
     * Static, so every test of either package talks to this one server; configServer() creates it
     * on first use.
     */
    private static CdnConfigServer server;
    private static com.sun.net.httpserver.HttpServer app;

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> packages() {
        // Each row is a package prefix, and the "{0}" name labels each run with it.
        return Arrays.asList(new Object[][] {{"com.prinodor.cdns"}, {"com.prinodor.cdn"}});
    }

    private final String pkg;
    /**
     * Held as Object because each package has its own YayaCdn type; it is used only through
     * call().
     */
    private Object cdn;
    private Context context;
    private int appPort;
    /** s01 and every *.dead name lead nowhere; the others reach the stand-ins on loopback. */
    private final OkHttpClient client = new OkHttpClient.Builder().dns(host -> Collections.singletonList(
            InetAddress.getByName(host.startsWith("s01.") || host.endsWith(".dead") ? "127.0.0.2" : "127.0.0.1"))).build();

    public CdnTest(String pkg) {
        this.pkg = pkg;
    }

    /** The config server on its fixed port, started once and shared with the voice tests. */
    public static synchronized CdnConfigServer configServer() throws IOException {
        // The null check inside a synchronized method gives one server per JVM, however many tests
        // or callers ask for it. live_access lists app.dead before app1.example, and the
        // app-request test relies on that order to see a failure before a success.
        if (server == null) {
            Map<String, List<String>> table = new HashMap<>();
            table.put(CdnConfig.CDN_KEY_DNS_ACCESS, Collections.singletonList("self.cdn.example"));
            table.put("live_access", Arrays.asList("app.dead", "app1.example"));
            server = new CdnConfigServer(table);
        }
        return server;
    }

    @Before
    public void start() throws Exception {
        // This must run before server.reports() below, because server is null until the first
        // call.
        configServer();
        if (app == null) {
            app = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // An app host named broken.* answers an error status.
            app.createContext("/app", exchange -> {
                // The Host header carries the name the client asked for, such as
                // "broken.example:port", so the prefix check still works with the port attached.
                boolean broken = exchange.getRequestHeaders().getFirst("Host").startsWith("broken.");
                exchange.sendResponseHeaders(broken ? 503 : 200, 2);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write("ok".getBytes("UTF-8"));
                }
            });
            app.start();
        }
        // Read in every test because app is static and only the first test creates it.
        appPort = app.getAddress().getPort();
        // Drops reports left by earlier tests, so reported() sees only this test's.
        server.reports().clear();
        context = RuntimeEnvironment.getApplication();
        // The library keeps one instance per process; each test has a new application.
        Class<?> type = Class.forName(pkg + ".YayaCdn");
        // Nulls every field declared with YayaCdn's own type, which works with a null target
        // because such fields are static. The next getInstance then builds an instance on this
        // test's context.
        for (Field field : type.getDeclaredFields()) {
            if (field.getType() == type) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        cdn = type.getMethod("getInstance", Context.class).invoke(null, context);
    }

    /**
     * Takes the first public method with this name and argument count, in the unspecified order of
     * getMethods(). Overloads therefore have to differ in argument count, and invoke() checks the
     * argument types.
     */
    private Object call(String name, Object... args) throws Exception {
        for (Method method : cdn.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                return method.invoke(cdn, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Records the library's callbacks as "failure host", "response host" and "all failed". */
    private static class Events implements CdnCallback {
        /**
         * Unbounded and thread-safe, because the library may call back from its own threads.
         */
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        @Override
        public void onFailure(Call call, IOException e) {
            events.add("failure " + call.request().url().host());
        }

        @Override
        public void onResponse(Call call, Response response) {
            events.add("response " + call.request().url().host());
        }

        @Override
        public void onAllHostsFailure() {
            events.add("all failed");
        }

        /**
         * Returns events up to and including the first one that starts with last; anything after
         * it stays queued for the next call. If 20 seconds pass with no event, it returns what it
         * has, so a missing event fails the assertion instead of hanging.
         */
        List<String> until(String last) throws InterruptedException {
            List<String> seen = new ArrayList<>();
            String event;
            while ((event = events.poll(20, TimeUnit.SECONDS)) != null) {
                seen.add(event);
                if (event.startsWith(last)) {
                    break;
                }
            }
            return seen;
        }
    }

    /**
     * Waits up to 250 × 20 ms = 5 s for the first report only, then renders each report as
     * "kindName@cdn". Reports still on their way at that moment are not seen.
     */
    private List<String> reported() throws InterruptedException {
        for (int i = 0; i < 250 && server.reports().isEmpty(); i++) {
            Thread.sleep(20);
        }
        List<String> cdns = new ArrayList<>();
        for (JSONObject report : server.reports()) {
            cdns.add(report.optString("kindName") + "@" + report.optString("cdn"));
        }
        return cdns;
    }

    private List<String> storedSelfHosts() throws Exception {
        Object store = Class.forName(pkg + ".util.PrefCdnStore").getMethod("get", Context.class).invoke(null, context);
        return (List<String>) store.getClass().getMethod("getCdnHosts").invoke(store);
    }

    @Test
    public void updateSelfStoresTheSelfHostsAndTheNextRequestTriesThemFirst() throws Exception {
        Events events = new Events();
        call("updateSelfAsync", client, events);
        assertEquals(Arrays.asList("failure s01.cdn.example", "response s02.cdn.example"), events.until("response"));
        assertEquals(Collections.singletonList("self.cdn.example"), storedSelfHosts());
        // Only the failed s01 is reported, under the dns_access kind being fetched.
        assertEquals(Collections.singletonList("dns_access@s01.cdn.example"), reported());

        // self.cdn.example was just stored and resolves to loopback, so it is tried first and
        // answers at once.
        call("reqCdnHosts", client, "app1", "100082", Collections.singletonList("live_access"), events);
        assertEquals(Collections.singletonList("response self.cdn.example"), events.until("response"));
    }

    @Test
    public void reqCdnHostsKeepsTheHostsOfEachKindAndAnotherResultIsAFailure() throws Exception {
        Events events = new Events();
        call("reqCdnHosts", client, "app1", "100082", Collections.singletonList("live_access"), events);
        assertEquals(Arrays.asList("failure s01.cdn.example", "response s02.cdn.example"), events.until("response"));
        assertEquals(Arrays.asList("app.dead", "app1.example"), call("getCdnHosts", "live_access"));

        call("reqCdnHosts", client, "app1", "100082", Collections.singletonList("no_such_kind"), events);
        // Neither host gives a response for no_such_kind; waiting for "failure s02" marks the end
        // of the attempt.
        assertEquals(Arrays.asList("failure s01.cdn.example", "failure s02.cdn.example"), events.until("failure s02"));
        // The failed request leaves the hosts stored earlier untouched.
        assertEquals(Arrays.asList("app.dead", "app1.example"), call("getCdnHosts", "live_access"));
    }

    @Test
    public void appRequestsMovePastDeadAndFailingHostsReportThemAndFailWhenNoneAnswers() throws Exception {
        Events events = new Events();
        call("reqCdnHosts", client, "app1", "100082", Collections.singletonList("live_access"), events);
        events.until("response");
        assertEquals(Collections.singletonList("live_access@s01.cdn.example"), reported());
        server.reports().clear();
        // The hosts in the events come from this factory; the request's own URL host never appears
        // in them.
        UrlFactory urls = host -> "http://" + host + ":" + appPort + "/app";
        Request request = new Request.Builder().url("http://placeholder.example/").build();

        call("sendAppRequest", client, "live_access", urls, request, events);
        assertEquals(Arrays.asList("failure app.dead", "response app1.example"), events.until("response"));
        // app.dead is reported with the appId that was passed to reqCdnHosts.
        assertEquals(Collections.singletonList("live_access@app.dead"), reported());
        assertEquals("app1", server.reports().get(0).optString("appId"));

        // The default host is tried before the kind's hosts, and its 503 counts as a failure just
        // like a dead host.
        call("sendAppRequestHasDefaultHost", client, "broken.example", "live_access", urls, request, events);
        assertEquals(Arrays.asList("failure broken.example", "failure app.dead", "response app1.example"),
                events.until("response"));

        // A host that makes no valid URL is passed over like a dead one.
        call("sendAppRequestHasDefaultHost", client, "bad host", "live_access", urls, request, events);
        // Unlike broken.example, the bad host produces no failure event at all.
        assertEquals(Arrays.asList("failure app.dead", "response app1.example"), events.until("response"));

        // The unknown kind has no hosts, so once only.dead fails the library gives up with
        // onAllHostsFailure.
        call("sendAppRequestHasDefaultHost", client, "only.dead", "no_such_kind", urls, request, events);
        assertEquals(Arrays.asList("failure only.dead", "all failed"), events.until("all failed"));
        // Waits up to 5 s for at least three reports; the exact number is not pinned down.
        for (int i = 0; i < 250 && server.reports().size() < 3; i++) {
            Thread.sleep(20);
        }
        assertTrue(server.reports().size() >= 3);
    }
}
