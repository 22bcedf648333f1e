/*
 * Stand-in for the app's backend server, which can't be had: a small HTTP + JSON server (the
 * JDK's com.sun.net.httpserver and Gson) that keeps its records in memory, seeded from
 * stubs/server/seed.json, and does the work behind every TrackAPIManager call (see Records).
 * It also stands in for the S3 bucket: PUT/GET of /s3/<bucket>/<key> store and serve bytes, and
 * the files under stubs/server/files/ are served from there at start. An upload's canned ACL
 * (x-amz-acl) is kept; the addresses the records hand out stand for the backend's own, so every
 * object is served.
 * Start: BackendServer.start(port) in-process, or `java stub.server.BackendServer [port] [seed]`.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

public class BackendServer implements HttpHandler {

    /** The same default as the app's base URL setting. */
    public static final int DEFAULT_PORT = 8765;
    static final String SEED = "stubs/server/seed.json";

    private final HttpServer http;
    /** The records; tests may read or change them (e.g. {@code records.config}). */
    public final Records records;
    private final Map<String, Records.Session> sessions = new HashMap<>();
    private final Map<String, byte[]> objects;
    private final Map<String, String> objectTypes;
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();

    private BackendServer(int port, String seed) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        Path seedPath = Paths.get(seed).toAbsolutePath();
        records = new Records(new String(Files.readAllBytes(seedPath), StandardCharsets.UTF_8).replace("{{base}}", base), base);
        objects = records.files;
        objectTypes = records.fileTypes;
        Path files = seedPath.getParent().resolve("files");
        if (Files.isDirectory(files)) {
            try (Stream<Path> walk = Files.walk(files)) {
                for (Path f : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                    String key = files.relativize(f).toString().replace('\\', '/');
                    objects.put(key, Files.readAllBytes(f));
                    objectTypes.put(key, Files.probeContentType(f) != null ? Files.probeContentType(f)
                            : key.endsWith(".png") ? "image/png" : key.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream");
                }
            }
        }
        http.createContext("/", this);
        http.start();
    }

    /** Starts the stand-in on 127.0.0.1:port with the seed of the system property stub.seed, or stubs/server/seed.json. */
    public static BackendServer start(int port) throws IOException {
        return start(port, System.getProperty("stub.seed", SEED));
    }

    public static BackendServer start(int port, String seed) throws IOException {
        return new BackendServer(port, seed);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port, args.length > 1 ? args[1] : System.getProperty("stub.seed", SEED));
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            byte[] body = readAll(ex.getRequestBody());
            if (path.equals("s3") || path.startsWith("s3/")) {
                // The bucket is only the first part of the key here: any bucket name is accepted
                // and no bucket has to exist, unlike S3, which answers NoSuchBucket for an unknown
                // one.
                s3(ex, method, path.substring(2).replaceAll("^/+", ""), body);
                return;
            }
            if (path.startsWith("share/")) {
                JsonObject asset = records.shared(path.substring(6));
                String page = asset == null ? "<html><body><p>This link has expired.</p></body></html>"
                        : "<html><body><h3>" + Records.str(asset, "title") + "</h3><p>" + Records.str(asset, "geoData.address")
                        + " (" + Records.str(asset, "geoData.lat") + ", " + Records.str(asset, "geoData.lng") + ")</p></body></html>";
                send(ex, asset == null ? 404 : 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            JsonObject in = new JsonObject();
            if (body.length > 0) {
                JsonElement parsed = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (!parsed.isJsonObject()) throw new Records.Fail(400, "The request body must be a JSON object", "BAD_REQUEST");
                in = parsed.getAsJsonObject();
            }
            sendJson(ex, 200, route(ex, path, q, in));
        } catch (Records.Fail f) {
            sendJson(ex, f.status, Records.error(f.getMessage(), f.ed));
        } catch (RuntimeException e) {
            sendJson(ex, 400, Records.error("Bad request: " + e.getMessage(), "BAD_REQUEST"));
        } finally {
            ex.close();
        }
    }

    private JsonObject route(HttpExchange ex, String path, Map<String, String> q, JsonObject in) {
        String token = ex.getRequestHeaders().getFirst("Authorization");
        if (token != null) token = token.replaceFirst("^Bearer\\s+", "").trim();
        Records.Session session = token == null ? null : sessions.get(token);
        switch (path) {
            case "config":
                return records.init(session);
            case "login": {
                JsonObject user = records.login(in);
                byte[] b = new byte[16];
                random.nextBytes(b);
                Records.Session s = new Records.Session(hex(b), user, Records.first(user.getAsJsonArray("customers")));
                sessions.put(s.token, s);
                JsonObject out = records.customer(s);
                out.addProperty("msg", "Welcome, " + Records.str(user, "firstName"));
                return out;
            }
            case "forget_password":
                return records.forgetPassword(Records.param(q, in, "username"));
            default:
                break;
        }
        if (session == null) throw new Records.Fail(401, "Your session has expired, please log in again", "UNAUTHORIZED");
        records.useAccount(session, ex.getRequestHeaders().getFirst("customerId"));
        if (path.equals("logout")) {
            sessions.remove(session.token);
            return Records.ok("You have been logged out");
        }
        return records.handle(session, path, q, in);
    }

    private void s3(HttpExchange ex, String method, String key, byte[] body) throws IOException {
        if (key.isEmpty()) {
            sendJson(ex, 404, Records.error("No such object", "NOT_FOUND"));
        } else if (method.equals("PUT")) {
            // Neither the request's signature nor its query string is looked at, so a PUT with a
            // sub-resource such as ?acl stores its body as the object, unlike S3, which checks the
            // signature and handles the sub-resource.
            String enc = ex.getRequestHeaders().getFirst("Content-Encoding");
            if ((enc != null && enc.contains("aws-chunked")) || ex.getRequestHeaders().containsKey("x-amz-decoded-content-length")) {
                // The chunk signatures are dropped unchecked, where S3 verifies each chunk's
                // signature.
                body = unchunk(body);
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            objects.put(key, body);
            // Without a Content-Type the object is kept as application/octet-stream, where S3 uses
            // binary/octet-stream.
            objectTypes.put(key, type != null ? type : "application/octet-stream");
            records.fileAcls.put(key, ex.getRequestHeaders().getFirst("x-amz-acl"));
            ex.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
            ex.sendResponseHeaders(200, -1);
        } else if (method.equals("GET") || method.equals("HEAD")) {
            byte[] b = objects.get(key);
            if (b == null) {
                // Errors come back as this JSON, not as S3's XML Error document with a code such
                // as NoSuchKey.
                sendJson(ex, 404, Records.error("No such object: " + key, "NOT_FOUND"));
                return;
            }
            ex.getResponseHeaders().set("ETag", "\"" + md5(b) + "\"");
            if (method.equals("HEAD")) {
                ex.getResponseHeaders().set("Content-Type", objectTypes.get(key));
                ex.getResponseHeaders().set("Content-Length", String.valueOf(b.length));
                ex.sendResponseHeaders(200, -1);
            } else {
                // A Range header is ignored and the whole object is sent with 200, where S3
                // answers a ranged GET with 206 and only those bytes.
                send(ex, 200, objectTypes.get(key), b);
            }
        } else if (method.equals("DELETE")) {
            objects.remove(key);
            objectTypes.remove(key);
            ex.sendResponseHeaders(204, -1);
        } else {
            // POST, which S3 takes for multipart uploads among other things, gets 405 here.
            sendJson(ex, 405, Records.error("Method not allowed", "BAD_REQUEST"));
        }
    }

    /** Decodes an aws-chunked body: "<hex size>;chunk-signature=...\r\n<bytes>\r\n" ... "0;...". */
    static byte[] unchunk(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < in.length) {
            int eol = i;
            while (eol + 1 < in.length && !(in[eol] == '\r' && in[eol + 1] == '\n')) eol++;
            if (eol + 1 >= in.length) break;
            String head = new String(in, i, eol - i, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(head.split(";", 2)[0].trim(), 16);
            i = eol + 2;
            if (size == 0) break;
            out.write(in, i, Math.min(size, in.length - i));
            i += size + 2;
        }
        return out.toByteArray();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        try {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                q.put(k, q.containsKey(k) ? q.get(k) + "," + v : v);
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return q;
    }

    private void sendJson(HttpExchange ex, int status, JsonObject json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static String md5(byte[] b) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(b));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }
}
