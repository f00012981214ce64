// Stands in for the shop's web API server (/TGWebAPI/...), which can't be had here: a small working replacement
// with its data in memory, first loaded from seed.json.
package webapi;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class WebApiServer {
    static final String KEY = "HMAC_SECRET_KEY_PLACEHOLDER";
    private static final String SERVICE = "/TGWebAPI/service/";

    private record Route(String sign, Function<Req, JsonObject> handler) {}

    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    final Data data;

    private WebApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        data = new Data("http://127.0.0.1:" + port() + "/TGWebAPI/");
        AccountApi.register(this);
        OrganApi.register(this);
        EventApi.register(this);
        WorkshopApi.register(this);
        CarMasterApi.register(this);
        http.createContext("/", this::serve);
    }

    public static WebApiServer start(int port) {
        try {
            WebApiServer s = new WebApiServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        WebApiServer s = start(Integer.parseInt(args[0]));
        System.out.println("web API on http://127.0.0.1:" + s.port() + "/TGWebAPI/");
    }

    /** sign: the signed fields joined by '+', a literal starts with "'"; alternatives are separated by '|'. */
    void route(String path, String sign, Function<Req, JsonObject> handler) {
        routes.put(path, new Route(sign, handler));
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            // the client's "event/addEvent " arrives with its trailing space cut off (or as %20)
            String path = ex.getRequestURI().getPath().trim();
            Req req = Req.parse(ex);
            String type = "application/json;charset=UTF-8";
            String body;
            if (path.equals("/TGWebAPI/updatecar81.html")) {
                body = Pages.data(data, req);
                type = "text/html;charset=UTF-8";
            } else if (path.equals("/TGWebAPI/cardate.html")) {
                body = Pages.orderBoard(data, req);
                type = "text/html;charset=UTF-8";
            } else if (path.startsWith("/TGWebAPI/files/") && data.file(path.substring(16)) != null) {
                byte[] b = data.file(path.substring(16));
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                ex.sendResponseHeaders(200, b.length);
                ex.getResponseBody().write(b);
                return;
            } else {
                Route r = path.startsWith(SERVICE) ? routes.get(path.substring(SERVICE.length())) : null;
                if (r == null) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                JsonObject reply;
                synchronized (data) {
                    reply = signed(req, r.sign) ? r.handler.apply(req) : Json.err("sign error");
                }
                body = new Gson().toJson(reply);
            }
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static boolean signed(Req req, String spec) {
        String got = req.get("plainTexts");
        for (String alt : spec.split("\\|")) {
            StringBuilder sb = new StringBuilder();
            for (String t : alt.split("\\+")) {
                if (!t.isEmpty()) sb.append(t.startsWith("'") ? t.substring(1) : req.get(t));
            }
            if (Json.hmac(sb.toString()).equals(got)) return true;
        }
        return false;
    }
}
