// Stand-in for the app's REST server, which cannot be had here: plain HTTP on this machine, state in memory.
package builders.are.we.keyplan.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the app's REST API under http://127.0.0.1:PORT/api/v1/ with JSend answers computed from a
 * {@link StubStore} seeded from stub-server-seed.json. Tests start it with {@code start(0)}, point
 * the app at it with {@link #applySystemProperties()}, and change or read server state through
 * {@link #getStore()}.
 */
public class StubServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String SEED_RESOURCE = "/stub-server-seed.json";
    static final String COMPANY_ERROR = "company does not exists or is not active";
    private static final Pattern SYNC = Pattern.compile("synchronization/(-?\\d+)");
    private static final Pattern UPLOAD = Pattern.compile("tasks/(\\d+)/photo");
    private static final Pattern PHOTO = Pattern.compile("photos/(\\d+)");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final StubStore store;
    private final String url;
    private boolean verbose;

    private StubServer(int port, String seedJson) throws IOException {
        store = new StubStore(seedJson);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/";
        store.setPhotoBaseUrl(url);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts on the given port (0 = a free one), seeded from the classpath seed file. */
    public static StubServer start(int port) {
        return start(port, (Path) null);
    }

    /** Starts on the given port (0 = a free one), seeded from the given file, or the default seed when null. */
    public static StubServer start(int port, Path seedFile) {
        try {
            return new StubServer(port, seedFile != null ? Files.readString(seedFile) : defaultSeed());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String defaultSeed() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream(SEED_RESOURCE)) {
            if (in != null) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return Files.readString(Path.of("stubs/server/data" + SEED_RESOURCE));
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The API base URL, ending in a slash, e.g. http://127.0.0.1:8080/api/v1/. */
    public String getUrl() {
        return url;
    }

    /** The server-side state: read rows, add, change or delete tasks, revoke tokens. */
    public StubStore getStore() {
        return store;
    }

    /** Sets keyplan.server.host, .port and .url so that Api (created afterwards) talks to this server. */
    public void applySystemProperties() {
        System.setProperty("keyplan.server.host", "127.0.0.1");
        System.setProperty("keyplan.server.port", String.valueOf(getPort()));
        System.setProperty("keyplan.server.url", url);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Standalone: {@code StubServer [port (default 8080)] [seed file]}. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = start(port, args.length > 1 ? Path.of(args[1]) : null);
        s.verbose = true;
        System.out.println("Stand-in server listening at " + s.getUrl());
        System.out.println("Point the app at it with -Dkeyplan.server.host=127.0.0.1 -Dkeyplan.server.port="
                + s.getPort() + " -Dkeyplan.server.url=" + s.getUrl());
    }

    // ---- HTTP -----------------------------------------------------------------------------

    private void handle(HttpExchange x) throws IOException {
        String method = x.getRequestMethod();
        String path = x.getRequestURI().getPath();
        int code;
        try {
            code = route(x, method, path.startsWith("/api/v1/") ? path.substring(8) : null);
        } catch (RuntimeException e) {
            code = send(x, 500, "error", "internal error: " + e, null);
        } finally {
            x.close();
        }
        if (verbose) {
            System.out.println(method + " " + path + " -> " + code);
        }
    }

    private int route(HttpExchange x, String method, String path) throws IOException {
        if (path == null) {
            return send(x, 404, "fail", "not found", null);
        }
        if (path.equals("authenticate") && method.equals("GET")) {
            return authenticate(x);
        }
        StubStore.Token token = store.checkToken(header(x, "Authorization", "Token "), x.getRequestHeaders().getFirst("X-Company-Name"));
        if (token == null) {
            return send(x, 401, "fail", "invalid or expired token", null);
        }
        Matcher m;
        if (path.equals("verifyToken") && method.equals("GET")) {
            JsonObject data = new JsonObject();
            data.addProperty("user_id", token.userId);
            data.addProperty("valid", true);
            return send(x, 200, "success", "token is valid", data);
        } else if (path.equals("notification") && method.equals("POST")) {
            JsonObject body = jsonBody(x);
            JsonElement fcm = body == null ? null : body.get("token");
            if (fcm == null || !fcm.isJsonPrimitive() || fcm.getAsString().isEmpty()) {
                return send(x, 400, "fail", "token is required", null);
            }
            store.registerFcm(token.userId, fcm.getAsString());
            return send(x, 200, "success", "notification token registered", new JsonObject());
        } else if (path.equals("me") && method.equals("GET")) {
            return send(x, 200, "success", "ok", store.me(token));
        } else if (path.equals("logout") && method.equals("GET")) {
            store.revokeToken(header(x, "Authorization", "Token "));
            return send(x, 200, "success", "logged out", new JsonObject());
        } else if (path.equals("synchronization") && method.equals("PUT")) {
            JsonObject body = jsonBody(x);
            if (body == null) {
                return send(x, 400, "fail", "body must be a JSON object", null);
            }
            return send(x, 200, "success", "synchronized", store.push(token, body));
        } else if ((m = SYNC.matcher(path)).matches() && method.equals("GET")) {
            return send(x, 200, "success", "ok", store.pull(token, Integer.parseInt(m.group(1))));
        } else if ((m = UPLOAD.matcher(path)).matches() && (method.equals("POST") || method.equals("PUT"))) {
            byte[] file = multipartFile(x.getRequestHeaders().getFirst("Content-Type"), x.getRequestBody().readAllBytes());
            if (file == null) {
                return send(x, 400, "fail", "multipart field attachment is required", null);
            }
            try {
                JsonObject photo = store.addPhoto(token, Integer.parseInt(m.group(1)), file);
                return send(x, 200, "success", "photo stored", photo == null ? new JsonObject() : photo);
            } catch (IllegalArgumentException e) {
                return send(x, 404, "fail", "task not found", null);
            }
        } else if ((m = PHOTO.matcher(path)).matches() && method.equals("GET")) {
            byte[] bytes = store.photoBytes(token, Integer.parseInt(m.group(1)));
            if (bytes == null) {
                return send(x, 404, "fail", "photo not found", null);
            }
            boolean png = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
            x.getResponseHeaders().set("Content-Type", png ? "image/png" : "image/jpeg");
            x.getResponseHeaders().set("Cache-Control", "no-store");
            x.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(bytes);
            }
            return 200;
        }
        return send(x, 404, "fail", "not found", null);
    }

    private int authenticate(HttpExchange x) throws IOException {
        StubStore.Company company = store.company(x.getRequestHeaders().getFirst("X-Company-Name"));
        if (company == null || !company.active) {
            return send(x, 401, "fail", COMPANY_ERROR, null);
        }
        String basic = header(x, "Authorization", "Basic ");
        String token = null;
        if (basic != null) {
            try {
                String pair = new String(Base64.getDecoder().decode(basic), StandardCharsets.UTF_8);
                int colon = pair.indexOf(':');
                token = colon < 0 ? null : store.authenticate(company, pair.substring(0, colon), pair.substring(colon + 1));
            } catch (IllegalArgumentException e) {
                token = null;
            }
        }
        if (token == null) {
            return send(x, 401, "fail", "invalid username or password", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("user_id", store.checkToken(token, null).userId);
        data.addProperty("token", token);
        return send(x, 200, "success", "authenticated", data);
    }

    /** The header value after the given scheme prefix (case-insensitive), or null. */
    private static String header(HttpExchange x, String name, String prefix) {
        String v = x.getRequestHeaders().getFirst(name);
        return v != null && v.regionMatches(true, 0, prefix, 0, prefix.length()) ? v.substring(prefix.length()).trim() : null;
    }

    private static JsonObject jsonBody(HttpExchange x) throws IOException {
        try {
            JsonElement e = JsonParser.parseString(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Writes the one-line JSend envelope {status, message, data, code} with code equal to the HTTP status. */
    private static int send(HttpExchange x, int code, String status, String message, JsonObject data) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", status);
        envelope.addProperty("message", message);
        envelope.add("data", data == null ? JsonNull.INSTANCE : data);
        envelope.addProperty("code", code);
        byte[] bytes = GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.getResponseHeaders().set("Cache-Control", "no-store");
        if (code == 401) {
            x.getResponseHeaders().set("WWW-Authenticate", "Token realm=\"keyplan\"");
        }
        x.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(bytes);
        }
        return code;
    }

    /** The bytes of the multipart part named "attachment", else of the first file part, else null. */
    static byte[] multipartFile(String contentType, byte[] body) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!b.find()) {
            return null;
        }
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] fallback = null;
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length;
            int next = indexOf(body, delimiter, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, Math.max(end, headersEnd + 4));
            if (headers.contains("name=\"attachment\"")) {
                return content;
            }
            if (fallback == null && headers.contains("filename=")) {
                fallback = content;
            }
            start = next;
        }
        return fallback;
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
}
