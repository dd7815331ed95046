/*
 * Stand-in for the CDN config server (not reachable here). It listens on 127.0.0.1:8083, where
 * the CDN library sends, reads the hex of the AES-encrypted JSON with the library's own
 * EncrypAES and HexTransfer, and answers the same way. A config request gets result 200 and a
 * "cdn" list of {kind: host} for every host that its table holds for the requested kinds, or
 * result 404 when it holds none; an error report gets result 200 and is kept for reports().
 */
package standin;

import com.prinodor.cdns.CdnConfig;
import com.prinodor.cdns.util.EncrypAES;
import com.prinodor.cdns.util.HexTransfer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CdnConfigServer {
    public static final int PORT = 8083;

    private final HttpServer server;
    private final List<JSONObject> reports = new CopyOnWriteArrayList<>();

    public CdnConfigServer(final Map<String, List<String>> table) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext(CdnConfig.REQ_PATH_CDN, exchange -> handle(exchange, () -> {
            JSONObject req = read(exchange);
            JSONArray cdn = new JSONArray();
            JSONArray kinds = req.optJSONArray("kindName");
            for (int i = 0; kinds != null && i < kinds.length(); i++) {
                List<String> hosts = table.get(kinds.optString(i));
                for (int j = 0; hosts != null && j < hosts.size(); j++) {
                    cdn.put(new JSONObject().put(kinds.optString(i), hosts.get(j)));
                }
            }
            JSONObject resp = new JSONObject().put("result", cdn.length() > 0 ? 200 : 404);
            write(exchange, cdn.length() > 0 ? resp.put("cdn", cdn) : resp);
        }));
        server.createContext(CdnConfig.REQ_PATH_ERR_REPORT, exchange -> handle(exchange, () -> {
            reports.add(read(exchange));
            write(exchange, new JSONObject().put("result", 200));
        }));
        server.start();
    }

    /** The error reports received, oldest first: {"sdkId","appId","kindName","cdn"}. */
    public List<JSONObject> reports() {
        return reports;
    }

    public void stop() {
        server.stop(0);
    }

    private interface Work {
        void run() throws Exception;
    }

    /** A request that can't be read gets status 400. */
    private static void handle(HttpExchange exchange, Work work) throws IOException {
        try {
            work.run();
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
        }
    }

    private static JSONObject read(HttpExchange exchange) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        byte[] plain = EncrypAES.getInstance().Decryptor(HexTransfer.hexStr2ByteArr(out.toString("UTF-8")));
        return new JSONObject(new String(plain, "UTF-8"));
    }

    private static void write(HttpExchange exchange, JSONObject json) throws Exception {
        byte[] body = HexTransfer.byteArr2HexStr(EncrypAES.getInstance().Encrytor(json.toString())).getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
