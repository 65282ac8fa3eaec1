package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers (api.themeapp.example, cdn.themeapp.example, api.themes.example,
 * media.example; and Facebook's graph.facebook.com, with no data): one HTTPS server on 127.0.0.1:443 (-Dstub.address) that answers every host from
 * stubs/server/data/&lt;host&gt;/&lt;path&gt; (a folder: a page of its JSON records), and records each request it saw. The JVM reaches it
 * through the hosts file and trust store that the build makes (surefire's argLine).
 */
public final class StubServer {
    private static final File DATA = new File("stubs/server/data");
    /** Kept in the system properties, so that every Robolectric sandbox shares the one server. */
    private static final String REQUESTS = "stubserver.requests";
    /** Answers set by a test for one "host/path" (status, body), shared the same way. */
    private static final String ANSWERS = "stubserver.answers";

    private StubServer() {
    }

    /** Starts the server once per JVM. */
    public static synchronized void start() throws Exception {
        Properties shared = System.getProperties();
        if (shared.containsKey(REQUESTS)) return;
        char[] password = System.getProperty("stub.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.address", "127.0.0.1"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        List<String> requests = Collections.synchronizedList(new ArrayList<>());
        server.createContext("/", exchange -> answer(exchange, requests));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        shared.put(REQUESTS, requests);
        shared.put(ANSWERS, new ConcurrentHashMap<String, String[]>());
    }

    /** From now on "host/path" answers this status and body (e.g. another place for the geolocation); null: its data again. */
    @SuppressWarnings("unchecked")
    public static void answer(String hostPath, int status, String body) {
        Map<String, String[]> answers = (Map<String, String[]>) System.getProperties().get(ANSWERS);
        if (body == null) answers.remove(hostPath);
        else answers.put(hostPath, new String[]{String.valueOf(status), body});
    }

    /** Each request seen so far: "GET host/path?query {headers}". */
    @SuppressWarnings("unchecked")
    public static List<String> requests() {
        return (List<String>) System.getProperties().get(REQUESTS);
    }

    @SuppressWarnings("unchecked")
    private static void answer(HttpExchange exchange, List<String> requests) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        requests.add(exchange.getRequestMethod() + " " + host + exchange.getRequestURI() + " " + new TreeMap<>(exchange.getRequestHeaders()));
        String[] set = ((Map<String, String[]>) System.getProperties().get(ANSWERS)).get(host + exchange.getRequestURI().getPath());
        if (set != null) {
            send(exchange, Integer.parseInt(set[0]), set[1].getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(new File(DATA, host), exchange.getRequestURI().getPath());
        boolean inData = file.getCanonicalPath().startsWith(DATA.getCanonicalPath());
        byte[] body = inData && file.isFile() ? Files.readAllBytes(file.toPath())
                : inData && file.isDirectory() ? list(file, query(exchange.getRequestURI().getRawQuery())) : null;
        send(exchange, body == null ? 404 : 200, body == null ? "not found".getBytes() : body);
    }

    /**
     * A folder answers a JSON array of its .json records, by file name: those whose fields equal
     * every non-empty query parameter (a field holding a list: one of its values does, e.g. a
     * record's countries), one page of them (page from 0, per_page 20).
     */
    private static byte[] list(File folder, Map<String, String> query) throws IOException {
        int perPage = Integer.parseInt(query.getOrDefault("per_page", "20"));
        int page = Integer.parseInt(query.getOrDefault("page", "0"));
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".json"));
        Arrays.sort(files);
        JsonArray records = new JsonArray();
        for (File file : files) {
            JsonObject record = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            boolean matches = true;
            for (Map.Entry<String, String> parameter : query.entrySet()) {
                boolean paging = parameter.getKey().equals("page") || parameter.getKey().equals("per_page");
                if (!paging && !parameter.getValue().isEmpty()
                        && !(record.has(parameter.getKey()) && holds(record.get(parameter.getKey()), parameter.getValue()))) {
                    matches = false;
                }
            }
            if (matches) records.add(record);
        }
        JsonArray pageOfRecords = new JsonArray();
        for (int i = page * perPage; i < Math.min(records.size(), (page + 1) * perPage); i++) pageOfRecords.add(records.get(i));
        return pageOfRecords.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static boolean holds(JsonElement field, String value) {
        if (!field.isJsonArray()) return field.getAsString().equals(value);
        for (JsonElement element : field.getAsJsonArray()) if (element.getAsString().equals(value)) return true;
        return false;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new TreeMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
