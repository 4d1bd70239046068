// Stand-in for the app's servers: one HTTP server on 127.0.0.1 that routes on the path alone (the app's hosts differ per
// file) and answers GkpService calls as ResponseModel, /api calls as OtherResponse, Pospal open API calls as Pospal replies
// and AMap's place search (/v3/place/text, reached through the JVM's HTTP proxy) as AMap replies.
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");
    private final Store store = new Store();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final HttpServer http;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8089).port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Test hook: the payment service reports an order (id, sn, tradeNumber) or a wallet order (Oid) paid. */
    public boolean markPaid(String ref) {
        return store.markPaid(ref);
    }

    /** Test hook: the last code the SMS service sent to this phone. */
    public String lastSmsCode(String phone) {
        return store.lastSmsCode(phone);
    }

    /** Test hook: the back office approves a paid ad, which then goes live. */
    public boolean approveAd(String id) {
        return store.approveAd(id);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), lower = path.toLowerCase(), type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> q = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            Map<String, Object> json = null;
            form(ex.getRequestURI().getRawQuery(), q);
            if (type != null && type.startsWith("multipart/")) {
                multipart(body, type, q, files);
            } else if (type != null && type.contains("json")) {
                json = Store.GSON.fromJson(new String(body, StandardCharsets.UTF_8), Store.M.class);
            } else {
                form(new String(body, StandardCharsets.UTF_8), q);
            }
            if (lower.startsWith("/gkpservice/files/")) {
                byte[] data = store.file(path.substring(path.lastIndexOf('/') + 1));
                send(ex, data == null ? 404 : 200, "application/octet-stream", data == null ? new byte[0] : data);
                return;
            }
            String family = lower.startsWith("/v3/") ? "amap" : lower.startsWith("/api/") ? "api" : lower.contains("/pospal-api") ? "pospal" : "gkp";
            String key = family.equals("pospal") ? "pospal:" + lower.substring(lower.lastIndexOf('/') + 1) : lower;
            if (!store.routes.containsKey(key)) {
                send(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object out;
            try {
                out = store.call(key, new Store.Req(q, json, files, "http://" + ex.getRequestHeaders().getFirst("Host")));
            } catch (Store.Fail f) {
                out = f;
            }
            if (out instanceof Store.Html) {
                send(ex, 200, "text/html; charset=utf-8", ((Store.Html) out).html().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", Store.GSON.toJson(envelope(family, out)).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, Object> envelope(String family, Object out) {
        Store.Fail fail = out instanceof Store.Fail ? (Store.Fail) out : null;
        Store.Msg msg = out instanceof Store.Msg ? (Store.Msg) out : null;
        Object data = msg != null ? msg.data() : fail != null ? null : out;
        String text = fail != null ? fail.getMessage() : msg != null ? msg.msg() : "操作成功";
        switch (family) {
            case "amap":
                return fail != null ? Store.m("status", "0", "info", text, "infocode", "20000") : (Store.M) data;
            case "api":
                return Store.m("code", fail != null ? "0" : "1", "message", text, "result", data);
            case "pospal":
                return Store.m("status", fail != null ? "error" : "success", "messages", fail != null ? List.of(text) : List.of(), "data", data);
            default:
                String code = fail != null ? fail.code : "100";
                return Store.m("code", code, "msg", Store.m("key", code, "value", text), "data", data);
        }
    }

    private static void form(String s, Map<String, String> q) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void multipart(byte[] body, String type, Map<String, String> q, Map<String, byte[]> files) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(h < 0 ? "" : part.substring(0, h)), file = FILE.matcher(h < 0 ? "" : part.substring(0, h));
            if (!name.find()) {
                continue;
            }
            String data = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (file.find()) {
                files.put(name.group(1), data.getBytes(StandardCharsets.ISO_8859_1));
                q.put(name.group(1) + "@name", file.group(1));
            } else {
                q.put(name.group(1), new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        ex.getResponseBody().write(data);
    }
}
