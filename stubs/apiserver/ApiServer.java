package apiserver;

// Stand-in for the app's own HTTP JSON API (ApiConnection.getServer(), "…/api/") and for its media
// host ("…/assets/uploads/contenedores/"), which cannot be reached here. It is a small working
// server on 127.0.0.1 (the JDK's com.sun.net.httpserver): it loads its state from a JSON data file
// (stubs/api-data.json), answers every call from that state, keeps the writes and the uploaded
// files in memory, and serves the files back. The endpoints live in the *Api classes beside it.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ApiServer {

    public static final String MEDIA_PATH = "/assets/uploads/contenedores/";

    /** One endpoint: gets the parsed request, returns the reply. */
    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    /** A request: method, path segments after /api/, text params (query + body), file parts. */
    public static class Req {
        public final String method;
        public final List<String> path;
        public final Map<String, String> params;
        public final Map<String, Upload> files;

        Req(String method, List<String> path, Map<String, String> params, Map<String, Upload> files) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.files = files;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String def) {
            String v = params.get(name);
            return v != null ? v : def;
        }

        /** The segment after the endpoint name, e.g. "501" in viajes_iniciar/501; null if none. */
        public String id() {
            return path.size() > 1 ? path.get(1) : null;
        }
    }

    /** A file part of a multipart request, or a file the server holds. */
    public static class Upload {
        public final String filename;
        public final String type;
        public final byte[] data;

        public Upload(String filename, String type, byte[] data) {
            this.filename = filename;
            this.type = type;
            this.data = data;
        }
    }

    public static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final JSONObject data;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, Upload> media = new ConcurrentHashMap<>();
    private final AtomicInteger uploads = new AtomicInteger();

    public ApiServer(int port) throws IOException {
        this(port, System.getProperty("api.data", "stubs/api-data.json"));
    }

    public ApiServer(int port, String dataFile) throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(dataFile + ": " + e.getMessage(), e);
        }
        JSONArray seed = list("files");
        for (int i = 0; i < seed.length(); i++) {
            String name = seed.optString(i);
            media.put(name, name.endsWith(".pdf")
                    ? new Upload(name, "application/pdf", pdf(name))
                    : new Upload(name, "image/png", png(name)));
        }

        AccountApi.register(this);
        BreaksIncidentsApi.register(this);
        ExpensesApi.register(this);
        PortApi.register(this);
        MessagesApi.register(this);
        PointsApi.register(this);
        TripsApi.register(this);
        ClientApi.register(this);

        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + getPort() + "/api/";
    }

    public String mediaUrl() {
        return "http://127.0.0.1:" + getPort() + MEDIA_PATH;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = args.length > 1 ? new ApiServer(Integer.parseInt(args[0]), args[1])
                : new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.url());
    }

    /** Registers an endpoint under the first path segment after /api/ ("" for the bare /api/). */
    public void on(String name, Handler handler) {
        handlers.put(name, handler);
    }

    // ---- state helpers ----

    /** The whole state loaded from the data file. */
    public JSONObject data() {
        return data;
    }

    /** A top-level list of the state (created empty if the data file has none). */
    public JSONArray list(String name) {
        if (!data.has(name))
            put(data, name, new JSONArray());
        return data.optJSONArray(name);
    }

    /** The entities of a list whose key equals value (compared as strings). */
    public List<JSONObject> all(String list, String key, String value) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = list(list);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && o.has(key) && String.valueOf(o.opt(key)).equals(value))
                out.add(o);
        }
        return out;
    }

    /** The first entity of a list whose key equals value, or null. */
    public JSONObject find(String list, String key, String value) {
        List<JSONObject> found = all(list, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    public JSONObject byId(String list, String id) {
        return find(list, "id", id);
    }

    /** A new id for a list: the highest numeric id + 1. */
    public String newId(String list) {
        long max = 0;
        JSONArray a = list(list);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null)
                try {
                    max = Math.max(max, Long.parseLong(o.optString("id")));
                } catch (NumberFormatException ignored) {
                }
        }
        return String.valueOf(max + 1);
    }

    /** Keeps an uploaded file and returns the name it is served under (see fileUrl). */
    public String storeFile(Upload file) {
        String name = uploads.incrementAndGet() + "_"
                + (file.filename == null ? "archivo" : file.filename.replaceAll("[^A-Za-z0-9._-]", "_"));
        media.put(name, file);
        return name;
    }

    /** The URL a stored or seeded file is served at. */
    public String fileUrl(String name) {
        return mediaUrl() + name;
    }

    /** An asset as message replies carry it: {"id", "<jpeg|png|pdf>": url, "img": url (images)}. */
    public JSONObject assetJson(JSONObject asset) {
        String file = asset.optString("file");
        String url = fileUrl(file);
        String lower = file.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".pdf"))
            return obj("id", asset.optString("id"), "pdf", url);
        return obj("id", asset.optString("id"), lower.endsWith(".png") ? "png" : "jpeg", url, "img", url);
    }

    /** Now as the app writes and shows dates: "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** A deep copy, for replies that leave out or rename keys. */
    public static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JSONObject from key, value pairs (JSONObject.NULL for a JSON null). */
    public static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2)
            put(o, (String) keyValues[i], keyValues[i + 1]);
        return o;
    }

    /** JSONObject.put without the checked JSONException of Android's org.json. */
    public static JSONObject put(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // ---- replies ----

    /** {"exito":1,"data":data}. */
    public static Reply exito(Object data) {
        return exito(1, data);
    }

    public static Reply exito(int code, Object data) {
        return json(obj("exito", code, "data", data));
    }

    /** {"error":msg}: ApiConnection hands msg to onError. */
    public static Reply error(String msg) {
        return json(obj("error", msg));
    }

    /** A raw JSON body (JSONObject or JSONArray), status 200. */
    public static Reply json(Object body) {
        return json(200, body);
    }

    public static Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String raw = ex.getRequestURI().getRawPath();
            if (raw.startsWith(MEDIA_PATH) && "GET".equals(ex.getRequestMethod())) {
                Upload f = media.get(decode(raw.substring(MEDIA_PATH.length())));
                reply = f == null ? json(404, obj("error", "Archivo no encontrado"))
                        : new Reply(200, f.type == null ? "application/octet-stream" : f.type, f.data);
            } else if (raw.startsWith("/api/")) {
                List<String> path = new ArrayList<>();
                for (String seg : raw.substring(5).split("/", -1))
                    path.add(decode(seg));
                Map<String, String> params = new HashMap<>();
                Map<String, Upload> files = new HashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), params);
                parseBody(ex, params, files);
                Handler h = handlers.get(path.get(0));
                if (h == null) {
                    reply = json(404, obj("error", "Ruta no encontrada: " + path.get(0)));
                } else {
                    synchronized (this) {
                        reply = h.handle(new Req(ex.getRequestMethod(), path, params, files));
                    }
                }
            } else {
                reply = json(404, obj("error", "Ruta no encontrada"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(500, obj("error", String.valueOf(e.getMessage())));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    private static void parseBody(HttpExchange ex, Map<String, String> params, Map<String, Upload> files)
            throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        if (body.length == 0)
            return;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
            parseMultipart(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), params, files);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
    }

    private static void parseForm(String query, Map<String, String> params) throws UnsupportedEncodingException {
        if (query == null || query.isEmpty())
            return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0)
                params.put(URLDecoder.decode(pair, "UTF-8"), "");
            else
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, byte[] delim, Map<String, String> params, Map<String, Upload> files) {
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
                break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0)
                break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next)
                break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2); // drop CRLF before delimiter
            String name = headerAttr(head, "name");
            String filename = headerAttr(head, "filename");
            if (name != null) {
                if (filename != null) {
                    String ctype = null;
                    for (String line : head.split("\r\n"))
                        if (line.toLowerCase(Locale.ROOT).startsWith("content-type:"))
                            ctype = line.substring(13).trim();
                    files.put(name, new Upload(filename, ctype, content));
                } else {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerAttr(String head, String attr) {
        for (String piece : head.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(attr + "=\""))
                return piece.substring(attr.length() + 2, piece.indexOf('"', attr.length() + 2));
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++)
                if (hay[i + j] != needle[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
    }

    // ---- seed files ----

    /** A 16x16 PNG of one colour taken from the name, so different seed images differ. */
    static byte[] png(String name) {
        int size = 16, rgb = name.hashCode();
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, p = 0; y < size; y++) {
            raw[p++] = 0; // filter: none
            for (int x = 0; x < size; x++) {
                raw[p++] = (byte) (rgb >> 16);
                raw[p++] = (byte) (rgb >> 8);
                raw[p++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!d.finished())
            z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        int n = body.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n}, 0, 4);
        out.write(t, 0, 4);
        out.write(body, 0, n);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c}, 0, 4);
    }

    /** A one-page PDF showing the file name. */
    static byte[] pdf(String name) {
        String text = "BT /F1 18 Tf 40 760 Td (" + name.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets)
            sb.append(String.format(Locale.US, "%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
