/*
 * Stand-in for the app's content and house-ad server on the *.example hosts (test scope; JDK
 * com.sun.net.httpserver). It listens on this machine's loopback address, port 80 (http) and 443
 * (the one https address, with the self-signed key made by keytool at build time, read from
 * javax.net.ssl.trustStore); the hosts file beside this folder points the host names here.
 * Answers, from the data folder stubs/server/data:
 * - POST appServices/getPackageAds.php, form field pkgname: ads/<pkgname>.json (AdsConfig), or empty
 *   lists for a package the server has nothing for;
 * - GET appServices/getAppsHub.php: appsHub.json (HomeResponse);
 * - api/public/<package>/<Kind>: api/<package>/<Kind>.json (Version, Font and the catalogues), minus
 *   the items whose id is among the ids posted in the JSON body (the ones the client holds);
 * - any other GET: the file <host>/<path>.
 */
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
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
import java.security.KeyStore;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * http and https are set together by start and cleared together by stop, and http alone serves as
 * the started flag; both methods lock the class, so a second call to either does nothing.
 */
public class ContentServer {
    /**
     * Resolved against the working directory when the class loads, so the process must run from
     * the folder that holds stubs; every file the server sends is looked up under it.
     */
    private static final Path DATA = Paths.get("stubs/server/data").toAbsolutePath();
    /**
     * Exactly two segments after /api/public: group 1 is the package and group 2 the kind, e.g.
     * /api/public/com.app/Font gives com.app and Font; handle uses matches, so a trailing slash or
     * an extra segment falls to the file branch.
     */
    private static final Pattern API = Pattern.compile("/api/public/([^/]+)/([^/]+)");
    /**
     * Sent when the data folder has no ads file for the posted package, which includes a request
     * with no pkgname field, since that looks for ads/.json.
     */
    private static final String NO_ADS = "{\"PrivacyPolicy\":[],\"SliderBanner\":[],\"advDetail\":[],"
            + "\"advBackDetails\":[],\"adsDetails\":[],\"advDetail_Circle_Ads\":[]}";

    private static HttpServer http;
    private static HttpsServer https;

    public static synchronized void start() throws Exception {
        if (http != null) return;
        // the address that the hosts file gives the app's hosts
        InetAddress loopback = InetAddress.getByName("api.example");
        http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        // Both servers send every path to the same handler, each with its own cached pool, so
        // requests run on many threads at once; handle only reads the static fields and the files.
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", ContentServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
    }

    public static synchronized void stop() {
        if (http == null) return;
        // A delay of 0 stops at once without waiting for open exchanges; clearing the fields lets
        // a later start bind the ports again.
        http.stop(0);
        https.stop(0);
        http = null;
        https = null;
    }

    /**
     * The trust-store file doubles as the key store, so it must be PKCS12 and also hold the
     * private key; the trustStore property must be set, and the password falls back to changeit.
     * Null managers and random source take the JDK defaults.
     */
    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /**
     * Reads the whole body before choosing a branch and ignores the method, so GET and POST get
     * the same answers; exact paths are tried first, then the API pattern, then a file.
     */
    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        Matcher api = API.matcher(path);
        if (path.equals("/appServices/getPackageAds.php")) {
            String ads = json("ads/" + form(body, "pkgname") + ".json");
            send(exchange, 200, "application/json", (ads != null ? ads : NO_ADS).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/appServices/getAppsHub.php")) {
            send(exchange, 200, "application/json", json("appsHub.json").getBytes(StandardCharsets.UTF_8));
        } else if (api.matches()) {
            String kind = api.group(2);
            String catalogue = json("api/" + api.group(1) + "/" + kind + ".json");
            JsonObject answer;
            // With no catalogue for this package and kind, the answer is one empty list named by
            // the kind, e.g. Font gives {"Font":[]}.
            if (catalogue == null) {
                answer = new JsonObject();
                answer.add(kind, new JsonArray());
            } else {
                answer = new JsonParser().parse(catalogue).getAsJsonObject();
                // e.g. catalogue {"Font":[{"id":1},{"id":2}]} with body {"Font":[1]} answers
                // {"Font":[{"id":2}]}; ids come from every array in the body whatever its key, so
                // an id posted under another kind is removed here too.
                removeHeld(answer, heldIds(body));
            }
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            // The port is stripped and the name lowercased to pick the host folder, e.g. Host
            // Cdn.Example:443 gives cdn.example.
            String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "").toLowerCase();
            // The leading slash is dropped so that resolve treats the path as relative to the host
            // folder, which an absolute path would replace.
            Path file = DATA.resolve(host).resolve(path.substring(1));
            if (Files.isRegularFile(file)) {
                send(exchange, 200, type(file.toString()), Files.readAllBytes(file));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        }
    }

    /** Every number in the arrays of the posted JSON object, e.g. {"BWShapes":[1,2]}. */
    private static Set<Integer> heldIds(String body) {
        Set<Integer> ids = new HashSet<>();
        // An empty body, as with a GET, holds no ids, so the whole catalogue is sent.
        if (body.trim().isEmpty()) return ids;
        for (Map.Entry<String, JsonElement> entry : new JsonParser().parse(body).getAsJsonObject().entrySet()) {
            if (entry.getValue().isJsonArray()) {
                for (JsonElement id : entry.getValue().getAsJsonArray()) ids.add(id.getAsInt());
            }
        }
        return ids;
    }

    /** Drops, at any depth, the array items whose "id" (or "Id") is held. */
    private static void removeHeld(JsonElement element, Set<Integer> held) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                removeHeld(entry.getValue(), held);
            }
        } else if (element.isJsonArray()) {
            for (Iterator<JsonElement> it = element.getAsJsonArray().iterator(); it.hasNext(); ) {
                JsonElement item = it.next();
                if (item.isJsonObject()) {
                    JsonObject object = item.getAsJsonObject();
                    // "id" wins when both keys are present; an item with neither is kept and
                    // searched deeper.
                    JsonElement id = object.has("id") ? object.get("id") : object.get("Id");
                    if (id != null && held.contains(id.getAsInt())) {
                        it.remove();
                        continue;
                    }
                }
                removeHeld(item, held);
            }
        }
    }

    private static String json(String name) throws IOException {
        Path file = DATA.resolve(name);
        return Files.isRegularFile(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : null;
    }

    private static String form(String body, String field) throws IOException {
        // The first pair whose decoded name matches wins; the limit of 2 keeps any later = in the
        // value, a pair without = is skipped, and a missing field gives the empty string.
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2 && URLDecoder.decode(parts[0], "UTF-8").equals(field)) {
                return URLDecoder.decode(parts[1], "UTF-8");
            }
        }
        return "";
    }

    private static String type(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".ttf")) return "font/ttf";
        if (name.endsWith(".html")) return "text/html";
        return "application/octet-stream";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Stops when read returns -1 at the end of the body; the bytes are decoded as UTF-8 only
        // once all are in.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells the exchange there is no body, where 0 would mean chunked encoding;
        // closing the stream below ends the exchange.
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
