/*
 * Stand-in for the HttpDNS resolver service (a public server, not reachable here). It answers
 * GET /<account>/d?host=NAME with {"host":NAME,"ips":[...]} from the name-to-IP table it is given;
 * an unknown name gets an empty "ips". It listens on loopback; point the voice SDK at it with the
 * setting HttpDNSInterceptor.RESOLVERS_PROPERTY.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class HttpDnsServer {
    private final HttpServer server;

    public HttpDnsServer(int port, final Map<String, List<String>> table) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            boolean valid = exchange.getRequestURI().getPath().endsWith("/d")
                    && query != null && query.startsWith("host=");
            byte[] body = new byte[0];
            if (valid) {
                String host = query.substring("host=".length());
                List<String> ips = table.get(host);
                JSONObject answer = new JSONObject();
                try {
                    answer.put("host", host).put("ips", new JSONArray(ips == null ? Collections.emptyList() : ips));
                } catch (org.json.JSONException e) {
                    throw new IOException(e);
                }
                body = answer.toString().getBytes("UTF-8");
            }
            exchange.sendResponseHeaders(valid ? 200 : 400, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The value for HttpDNSInterceptor.RESOLVERS_PROPERTY: this server three times. */
    public String resolvers() {
        String self = "127.0.0.1:" + server.getAddress().getPort();
        return self + "," + self + "," + self;
    }

    public void stop() {
        server.stop(0);
    }
}
