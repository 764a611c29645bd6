/*
 * Stand-in for the upload API at api.example (presigned object-storage uploads), which can't be
 * had here. POST /adminapi/tools/oss/getPresignedUrl.do with file_key gives an uploadUrl and an
 * accessUrl on this server; a PUT to the uploadUrl (signature checked, once, within 15 minutes)
 * stores the file in memory; a GET of the accessUrl serves it. The client reaches it with
 * -Dapi.example=http://127.0.0.1:PORT.
 * Start: mvn -B -q compile exec:java -Dexec.mainClass=stubs.server.UploadServer -Dexec.args="PORT"
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class UploadServer {
    static final long PRESIGN_VALID_MS = 15 * 60 * 1000;

    private final HttpServer http;
    private final Map<String, String[]> presigned = new ConcurrentHashMap<>();   // key -> {signature, expiry ms}
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    public UploadServer(String host, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/adminapi/tools/oss/getPresignedUrl.do", this::presign);
        http.createContext("/oss/", this::object);
    }

    public UploadServer start() {
        http.start();
        return this;
    }

    public int getPort() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws Exception {
        UploadServer s = new UploadServer("0.0.0.0", args.length > 0 ? Integer.parseInt(args[0]) : 8091).start();
        System.out.println("UploadServer: http://127.0.0.1:" + s.getPort() + " (run the client with -Dapi.example=http://127.0.0.1:" + s.getPort() + ")");
        Thread.currentThread().join();
    }

    private void presign(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) {
            reply(ex, 405, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> params = params(ex);
        String name = params.get("file_key");
        JSONObject out = new JSONObject();
        if (name == null || name.trim().isEmpty()) {
            out.fluentPut("code", 1).fluentPut("msg", "file_key 为空");
        } else {
            String key = "chat/" + UUID.randomUUID().toString().substring(0, 8) + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
            // The signature is a random hex token that is only compared for string equality,
            // unlike real object-storage presigned URLs, whose signature is an HMAC over the
            // method, path and expiry computed with a secret key.
            String sig = UUID.randomUUID().toString().replace("-", "");
            long expires = System.currentTimeMillis() + PRESIGN_VALID_MS;
            presigned.put(key, new String[]{sig, String.valueOf(expires)});
            String host = ex.getRequestHeaders().getFirst("Host") != null ? ex.getRequestHeaders().getFirst("Host") : "127.0.0.1:" + getPort();
            String base = "http://" + host + "/oss/" + key;
            out.fluentPut("code", 0).fluentPut("msg", "ok").fluentPut("data", new JSONObject(true)
                    .fluentPut("uploadUrl", base + "?Expires=" + expires / 1000 + "&Signature=" + sig).fluentPut("accessUrl", base));
        }
        reply(ex, 200, "application/json;charset=utf-8", out.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private void object(HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath().substring("/oss/".length());
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        if (ex.getRequestMethod().equals("PUT")) {
            byte[] body = ex.getRequestBody().readAllBytes();
            String[] p = presigned.get(key);
            // The Expires value in the query is never read; the expiry checked is the one stored
            // at presign time, so changing Expires in the URL has no effect here.
            if (p == null || !p[0].equals(query.get("Signature")) || System.currentTimeMillis() > Long.parseLong(p[1])) {
                reply(ex, 403, "text/plain", "SignatureDoesNotMatch".getBytes(StandardCharsets.UTF_8));
                return;
            }
            presigned.remove(key);
            objects.put(key, body);
            reply(ex, 200, "text/plain", new byte[0]);
        } else if (ex.getRequestMethod().equals("GET")) {
            byte[] body = objects.get(key);
            if (body == null) {
                reply(ex, 404, "text/plain", "NoSuchKey".getBytes(StandardCharsets.UTF_8));
            } else if (String.valueOf(query.get("x-oss-process")).startsWith("video/snapshot")) {
                // no video decoder here: the snapshot is a plain dark frame of the asked size
                Matcher w = Pattern.compile("w_(\\d+)").matcher(query.get("x-oss-process"));
                Matcher h = Pattern.compile("h_(\\d+)").matcher(query.get("x-oss-process"));
                BufferedImage img = new BufferedImage(w.find() ? Integer.parseInt(w.group(1)) : 200, h.find() ? Integer.parseInt(h.group(1)) : 400, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, 0x303840);
                ByteArrayOutputStream jpg = new ByteArrayOutputStream();
                ImageIO.write(img, "jpg", jpg);
                reply(ex, 200, "image/jpeg", jpg.toByteArray());
            } else {
                // The Content-Type sent with the PUT is ignored and the type is guessed from the
                // key's file name, whereas real object storage serves back the Content-Type stored
                // at upload.
                String type = URLConnection.guessContentTypeFromName(key);
                reply(ex, 200, type != null ? type : "application/octet-stream", body);
            }
        } else {
            reply(ex, 405, "text/plain", new byte[0]);
        }
    }

    /** Parameters from the query and the body: form-urlencoded, multipart/form-data or JSON. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> m = form(ex.getRequestURI().getRawQuery());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (type.startsWith("multipart/")) {
            Matcher part = Pattern.compile("name=\"([^\"]+)\"[^\\r\\n]*\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n(.*?)\\r\\n--", Pattern.DOTALL).matcher(body);
            while (part.find()) m.put(part.group(1), part.group(2));
        } else if (type.contains("json")) {
            JSON.parseObject(body).forEach((k, v) -> m.put(k, String.valueOf(v)));
        } else {
            m.putAll(form(body));
        }
        return m;
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) m.put(URLDecoder.decode(kv.substring(0, e), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
