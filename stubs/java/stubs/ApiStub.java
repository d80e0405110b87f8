package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's API server (https://apis.service.example/v17/, see api/ApiConstants).
 * It listens over HTTPS on port 443 of 127.0.0.1, or of -Dstub.ip (the hosts file in stubs/
 * points the names there), reads
 * each call as the app's ApiClient sends it (query string, multipart form or JSON body, and the
 * sid header), and answers from what the app has sent before: nothing is canned. Success is
 * error_code 1; a refusal is error_code -1 with error_descr, as the app's screens expect.
 * Its log (target/stubs/api.log, read by {@link #log()}) stands in for the SMS gateway too.
 */
public class ApiStub {

    /** One API call as the stand-in reads it. */
    public static class Call {
        public final String path;
        public final Map<String, String> params;
        public final Map<String, File> files;
        public final String sid;
        /** The signed-in user named by the sid header, or null. */
        public final Accounts.User user;
        /** The request's headers (a web page's Referer, say). */
        public final Headers headers;

        Call(String path, Map<String, String> params, Map<String, File> files, String sid, Headers headers) {
            this.path = path;
            this.params = params;
            this.files = files;
            this.sid = sid;
            this.user = Accounts.bySid(sid);
            this.headers = headers;
        }

        public String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /** The signed-in user; a call without a session is refused. */
        public Accounts.User signedIn() {
            if (user == null) {
                throw new Refused("请先登录");
            }
            return user;
        }

        public int getInt(String name, int def) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** A refusal: answered as error_code -1 with this text as error_descr. */
    public static class Refused extends RuntimeException {
        public Refused(String descr) {
            super(descr);
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Map<String, Function<Call, Object>> ROUTES = new HashMap<>();
    private static final Map<String, Function<Call, String>> PAGES = new HashMap<>();
    private static HttpsServer server;
    private static File root = new File("target/stubs");

    public static void route(String path, Function<Call, Object> handler) {
        ROUTES.put(path, handler);
    }

    /**
     * A web page the app opens (https://web.service.example/&lt;path&gt;, or under
     * http://api.service.example/web/): the handler gives its HTML.
     */
    public static void page(String path, Function<Call, String> handler) {
        PAGES.put(path, handler);
    }

    /** Starts the stand-in once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            Accounts.register();
            Home.register();
            Games.register();
            Posts.register();
            CloudCourses.register();
            Profile.register();
            Teams.register();
            Chat.register();
            Friends.register();
            Booking.register();
            Weixin.register();
            Jianghu.register();
            Signups.register();
            Scoring.register();
            Guessing.register();
            Gambles.register();
            AccountBook.register();
            KeyStore ks = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(new File(root, "server.jks"))) {
                ks.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            try {
                server = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.ip", "127.0.0.1"), 443), 0);
            } catch (java.net.BindException e) {
                // Already serving from another class loader of this JVM (another Robolectric sandbox).
                log("api stand-in already listening");
                return;
            }
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", ApiStub::handle);
            server.createContext("/static/", ApiStub::serveStatic);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "api-stub");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            // The app's WEB_API_URL pages are plain HTTP on port 80: the same handlers serve them.
            HttpServer plain = HttpServer.create(new InetSocketAddress(System.getProperty("stub.ip", "127.0.0.1"), 80), 0);
            plain.createContext("/", ApiStub::handle);
            plain.createContext("/static/", ApiStub::serveStatic);
            plain.setExecutor(server.getExecutor());
            plain.start();
            log("api stand-in listening on " + System.getProperty("stub.ip", "127.0.0.1") + ":443 and :80");
        } catch (Exception e) {
            throw new IllegalStateException("api stand-in could not start", e);
        }
    }

    public static synchronized void log(String line) {
        try (PrintWriter out = new PrintWriter(new FileOutputStream(new File(root, "api.log"), true), true, StandardCharsets.UTF_8)) {
            out.println(line);
        } catch (IOException e) {
            System.err.println(line);
        }
    }

    /** What the stand-in has logged so far (its log file, shared by every class loader). */
    public static List<String> log() {
        try {
            return Files.readAllLines(new File(root, "api.log").toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    public static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("error_code", 1);
        o.addProperty("error_descr", "");
        return o;
    }

    /** The fields of obj merged into a success answer. */
    public static JsonObject ok(Object obj) {
        JsonObject o = ok();
        JsonElement e = GSON.toJsonTree(obj);
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                o.add(entry.getKey(), entry.getValue());
            }
        }
        return o;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String answer;
        try {
            String full = ex.getRequestURI().getPath();
            String path = full.replaceFirst("^/v17/", "");
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, File> files = new LinkedHashMap<>();
            parseQuery(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
            } else if (type != null && type.contains("json")) {
                JsonObject o = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                    if (!e.getValue().isJsonNull()) {
                        params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                    }
                }
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.UTF_8), params);
            }
            Call call = new Call(path, params, files, ex.getRequestHeaders().getFirst("sid"), ex.getRequestHeaders());
            Function<Call, String> page = full.startsWith("/v17/") ? null : PAGES.get(full.replaceFirst("^/(web/)?", ""));
            if (page != null) {
                String html;
                try {
                    html = page.apply(call);
                } catch (Refused r) {
                    html = "<html><body><p class=\"error\">" + r.getMessage() + "</p></body></html>";
                }
                log(ex.getRequestMethod() + " page " + full + " " + params.keySet());
                byte[] out = html.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                ex.sendResponseHeaders(200, out.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(out);
                }
                return;
            }
            Function<Call, Object> handler = ROUTES.get(path);
            Object result;
            if (handler == null) {
                ex.sendResponseHeaders(404, -1);
                log(ex.getRequestMethod() + " " + path + " -> 404");
                return;
            }
            try {
                result = handler.apply(call);
            } catch (Refused r) {
                JsonObject o = new JsonObject();
                o.addProperty("error_code", -1);
                o.addProperty("error_descr", r.getMessage());
                result = o;
            }
            answer = result instanceof String ? (String) result : GSON.toJson(result);
            log(ex.getRequestMethod() + " " + path + " " + params.keySet() + " -> " + (answer.length() > 200 ? answer.substring(0, 200) + "…" : answer));
        } catch (RuntimeException e) {
            log("error: " + e);
            ex.sendResponseHeaders(500, -1);
            return;
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Keeps a file the app uploaded and answers the URL it is served from. */
    public static String keep(File upload, String name) throws IOException {
        File f = new File(root, "uploads/" + name);
        f.getParentFile().mkdirs();
        Files.copy(upload.toPath(), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return "https://apis.service.example/static/" + name;
    }

    /** Files the API's pages and ads point at, from stubs/data/static/, and files users uploaded. */
    private static void serveStatic(HttpExchange ex) throws IOException {
        File f = new File("stubs/data/static", new File(ex.getRequestURI().getPath()).getName());
        if (!f.isFile()) {
            f = new File(root, "static/" + f.getName()); // files the stand-in made (Profile)
        }
        if (!f.isFile()) {
            f = new File(root, "uploads/" + f.getName()); // what the app uploaded (Posts, Teams)
        }
        if (!f.isFile()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.sendResponseHeaders(200, f.length());
        try (OutputStream os = ex.getResponseBody()) {
            Files.copy(f.toPath(), os);
        }
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, File> files) throws IOException {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the delimiter
            String name = attr(headers, "name");
            String filename = attr(headers, "filename");
            if (filename != null) {
                File f = Files.createTempFile("upload", "-" + filename.replaceAll("[^A-Za-z0-9._-]", "_")).toFile();
                try (FileOutputStream fo = new FileOutputStream(f)) {
                    fo.write(body, dataStart, dataEnd - dataStart);
                }
                files.put(name, f);
            } else {
                params.put(name, new String(body, dataStart, dataEnd - dataStart, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Runs the stand-in alone, for trying the app by hand. */
    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }
}
