// Stand-in for the game's tracking server: answers the tracker's form POST on loopback from what it receives.
package trackserver;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class TrackingServer {
    /** The "data" objects received, in order. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public TrackingServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int code = 200;
            String reply;
            try {
                JSONObject req = null;
                for (String pair : body.split("&")) {
                    if (pair.startsWith("data=")) {
                        req = new JSONObject(URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8));
                    }
                }
                received.add(req);
                reply = new JSONObject().put("s", true).put("c", req.getString("c")).put("a", req.getString("a"))
                        .put("d", new JSONObject().put("tr", req.getJSONObject("d").getString("tr"))).toString();
            } catch (Exception e) {
                code = 400;
                reply = "{\"s\":false}";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/tracking/rest";
    }

    public void stop() {
        server.stop(0);
    }
}
