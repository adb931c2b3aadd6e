// Stand-in for the shop's backend (the real server can't be had): HTTPS server, key check, AES, XML replies, routing.
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {
    public static final String KEY_NAME = "app_key", KEY_VALUE = "Frm4s1-M0b1l-2026", AES_KEY = "F4rm4s1K3yAES128", AES_IV = "Iv4Farmasi2026!!";

    /** Answers one request with the reply body (usually {@link Req#reply}). */
    public interface Handler { String handle(Req q) throws Exception; }

    private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();
    private static final Map<String, java.util.function.Supplier<byte[]>> DOCUMENTS = new ConcurrentHashMap<>();
    private static final Map<String, Handler> PAGES = new ConcurrentHashMap<>();
    private static HttpsServer server;
    private static State state;

    static {
        StartApi.register();
        HubApi.register();
        CheckoutApi.register();
        TeamApi.register();
        SupportApi.register();
        CartApi.register();
        AccountApi.register();
    }

    /** Serves a document (e.g. a PDF the app downloads with a plain GET) at paths ending in /name. */
    public static void document(String name, java.util.function.Supplier<byte[]> content) { DOCUMENTS.put(name, content); }

    /** Routes requests whose path ends in /name (e.g. "start.php") to h. */
    public static void route(String name, Handler h) { ROUTES.put(name, h); }

    /** Routes web pages the app's WebViews open (no key; fields from the query and the form) to h; they answer HTML. */
    public static void page(String name, Handler h) { PAGES.put(name, h); }

    public static synchronized void start() {
        if (server != null) return;
        if (state == null) reset();
        try {
            char[] pw = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("test.tls.keystore", "target/tls/server.p12"))) { ks.load(in, pw); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            // bound where the hosts file sends the app's hosts
            HttpsServer s = HttpsServer.create(new InetSocketAddress(java.net.InetAddress.getByName("api.example"), 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", Backend::serve);
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Fresh state from seed.json. */
    public static synchronized void reset() {
        try (Reader r = new InputStreamReader(Backend.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            state = new Gson().fromJson(r, State.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized State state() {
        if (state == null) reset();
        return state;
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if ("GET".equals(ex.getRequestMethod()) && DOCUMENTS.containsKey(path.substring(path.lastIndexOf('/') + 1))) {
            byte[] doc = DOCUMENTS.get(path.substring(path.lastIndexOf('/') + 1)).get();
            ex.getResponseHeaders().set("Content-Type", "application/pdf");
            ex.sendResponseHeaders(200, doc.length);
            try (OutputStream o = ex.getResponseBody()) { o.write(doc); }
            return;
        }
        // the seed's pictures: one solid-colour stand-in file each under backend/images/, the size its view needs;
        // a path with no file goes on to the routes' 404
        InputStream picture = "GET".equals(ex.getRequestMethod()) && path.matches("/images/[\\w/-]+\\.(png|jpg)")
                ? Backend.class.getResourceAsStream(path.substring(1)) : null;
        if (picture != null) {
            byte[] img;
            try (picture) { img = picture.readAllBytes(); }
            ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "image/jpeg");
            ex.sendResponseHeaders(200, img.length);
            try (OutputStream o = ex.getResponseBody()) { o.write(img); }
            return;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        Handler h = ROUTES.get(name);
        int code = 200;
        String body = "";
        if (PAGES.containsKey(name)) try {
            Map<String, String> f = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            f.putAll(form(ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery()));
            synchronized (Backend.class) { body = PAGES.get(name).handle(new Req(ex, f)); }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
        }
        else if (h == null) code = 404;
        else try {
            byte[] in = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, Upload> files = new HashMap<>();
            Map<String, String> f = type.startsWith("multipart/form-data") ? multipart(in, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), files)
                    : form(new String(in, StandardCharsets.UTF_8));
            if (KEY_VALUE.equals(f.get(KEY_NAME))) synchronized (Backend.class) {
                Req q = new Req(ex, f);
                q.files.putAll(files);
                body = h.handle(q);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = "";
        }
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body.startsWith("<?xml") ? "text/xml; charset=UTF-8"
                : body.startsWith("<html") ? "text/html; charset=UTF-8" : "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** A file part of a multipart request. */
    public static final class Upload {
        public final String fileName;
        public final byte[] data;

        Upload(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    /** multipart/form-data: the text fields; file parts (those with a filename) go into files. */
    static Map<String, String> multipart(byte[] body, String boundary, Map<String, Upload> files) {
        Map<String, String> m = new HashMap<>();
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : s.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String data = part.substring(head + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            byte[] raw = data.getBytes(StandardCharsets.ISO_8859_1);
            if (file.find()) files.put(name.group(1), new Upload(file.group(1), raw));
            else m.put(name.group(1), new String(raw, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** One request: form fields, the access token and its session. */
    public static final class Req {
        public final HttpExchange ex;
        public final Map<String, String> form;
        public final String token;
        /** The live session's member number, or null. */
        public final String member;
        /** An access token was sent that is no live session: the reply's token is LOGOUT. */
        public final boolean dead;
        /** Token to send back (e.g. a new session's); "" = none. */
        public String keep = "";
        /** File parts of a multipart request, by field name. */
        public final Map<String, Upload> files = new HashMap<>();

        Req(HttpExchange ex, Map<String, String> form) {
            this.ex = ex;
            this.form = form;
            token = form.getOrDefault("access_token", "");
            member = token.isEmpty() ? null : state.sessions.get(token);
            dead = !token.isEmpty() && member == null;
        }

        /** Decrypted param i; "" if absent. */
        public String p(int i) {
            String v = form.get("param" + i);
            return v == null || v.isEmpty() ? "" : decrypt(v);
        }

        public String reply(String... parts) { return xml(dead ? "LOGOUT" : keep, parts); }
    }

    public static String xml(String token, String... parts) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows><row><token>").append(encrypt(token)).append("</token>");
        for (int i = 0; i < parts.length; i++) sb.append("<part").append(i + 1).append('>').append(encrypt(parts[i])).append("</part").append(i + 1).append('>');
        return sb.append("</row></rows>").toString();
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(AES_IV.getBytes(StandardCharsets.UTF_8)));
        return c;
    }

    public static String encrypt(String s) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal((s == null ? "" : s).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String s) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(s)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot decrypt: " + s, e);
        }
    }

    /** Compares dotted versions numerically ("1.10" > "1.9"); missing parts count as 0. */
    public static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(num(x, i), num(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static long num(String[] v, int i) {
        String d = i < v.length ? v[i].replaceAll("\\D.*", "") : "";
        return d.isEmpty() ? 0 : Long.parseLong(d);
    }
}
