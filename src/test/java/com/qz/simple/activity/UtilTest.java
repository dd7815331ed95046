/*
 * Checks the HTTP helper against a loopback server that echoes the method and body, and checks the
 * Base64 and HMAC helpers against fixed values.
 */
package com.qz.simple.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galvidex.sdk.util.http.HttpURLConnectionUtil;
import com.qz.sdk.Crypto.algorithm.Base64Utils;
import com.qz.sdk.Crypto.algorithm.Hmac;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void getAndPostReturnTheBodyOnlyFor200() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers 200 only for /ok and 404 otherwise, with a body either way, so the test shows
        // that the helper drops the body of a non-200 reply.
        server.createContext("/", exchange -> {
            byte[] request = exchange.getRequestBody().readAllBytes();
            boolean ok = exchange.getRequestURI().getPath().equals("/ok");
            byte[] body = (exchange.getRequestMethod() + " " + new String(request, "UTF-8") + "\nend").getBytes("UTF-8");
            exchange.sendResponseHeaders(ok ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // The expected text shows that each line of the body comes back followed by "\r\n",
            // the last line included; the GET sent no body, which leaves "GET ".
            assertEquals("GET \r\nend\r\n", HttpURLConnectionUtil.doGet(base + "/ok"));
            assertNull(HttpURLConnectionUtil.doGet(base + "/missing"));

            final AtomicReference<String> result = new AtomicReference<>();
            final CountDownLatch done = new CountDownLatch(1);
            // The map is form-encoded: spaces become '+', '&' becomes %26 and '=' becomes %3D, so
            // the value stays one field.
            HttpURLConnectionUtil.doPostSync(base + "/ok", Collections.singletonMap("a", "1 & b=2"), body -> {
                result.set(body);
                done.countDown();
            });
            // If the callback does not run within 10 s, result stays null and the next assertion
            // fails.
            done.await(10, TimeUnit.SECONDS);
            assertEquals("POST a=1+%26+b%3D2\r\nend\r\n", result.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void base64AndHmacSha256MatchKnownValues() throws Exception {
        // The encoder ends its output with a newline.
        assertEquals("aGVsbG8=\n", Base64Utils.encryptBASE64("hello".getBytes("UTF-8")));
        // The decoder accepts input without that newline. For the HMAC call below, the arguments
        // are data, key, then algorithm name.
        assertArrayEquals("hello".getBytes("UTF-8"), Base64Utils.decryptBASE64("aGVsbG8="));
        // RFC 4231, test case 2
        byte[] mac = Hmac.encryptHMAC("what do ya want for nothing?".getBytes("UTF-8"), "Jefe", "HmacSHA256");
        StringBuilder hex = new StringBuilder();
        for (byte b : mac) {
            // %02x keeps leading zeros, so each byte gives exactly two hex digits.
            hex.append(String.format("%02x", b));
        }
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843", hex.toString());
        // initMacKey returns a Base64 key that decodes to 32 bytes.
        assertEquals(32, Hmac.decryptBASE64(Hmac.initMacKey()).length);
    }
}
