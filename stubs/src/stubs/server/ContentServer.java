/*
 * Stand-in for the web servers that the code names (the podcast API, the content CDN, the house
 * ads), which can't be had. It serves files from a data folder on this machine, one subfolder per
 * host name, for every host of the hosts file (the JVM property jdk.net.hosts.file, else
 * stubs/hosts), on port 80 (HTTP) and 443 (HTTPS, key in stubs/server.p12), bound to the address
 * that each host name resolves to. Any method gets the file at the request's path. A query on a
 * file that holds a JSON array keeps the elements whose field equals each given value
 * (/episodes.json?series=2); on other files the query is ignored. A host taken down refuses
 * connections (its listener closes once no host on that address is up; until then its requests
 * are cut without an answer).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ContentServer {

    private static ContentServer running;

    private final File dataDir;
    private final Map<String, InetAddress> hosts = new LinkedHashMap<>();
    private final Set<String> down = new HashSet<>();
    private final Map<InetAddress, List<HttpServer>> listeners = new LinkedHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "content-server");
        t.setDaemon(true);
        return t;
    });
    private final SSLContext ssl;

    /** Serves the data folder stubs/data (or the property stubs.data). */
    public static ContentServer start() throws IOException {
        return start(new File(System.getProperty("stubs.data", "stubs/data")));
    }

    /** Stops the server that runs, if any, then serves dataDir on every host of the hosts file. */
    public static synchronized ContentServer start(File dataDir) throws IOException {
        stopRunning();
        running = new ContentServer(dataDir);
        return running;
    }

    /** Stops the server that runs, if any. */
    public static synchronized void stopRunning() {
        if (running != null) {
            running.stop();
            running = null;
        }
    }

    private ContentServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        String hostsFile = System.getProperty("jdk.net.hosts.file", "stubs/hosts");
        for (String line : Files.readAllLines(new File(hostsFile).toPath())) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 2 || f[0].startsWith("#") || f[1].equals("localhost")) continue;
            for (int i = 1; i < f.length; i++) hosts.put(f[i], InetAddress.getByName(f[i]));
        }
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            char[] pass = System.getProperty("stubs.keystore.password", "stubpass").toCharArray();
            try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "stubs/server.p12"))) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("keystore", e);
        }
        for (InetAddress address : new HashSet<>(hosts.values())) listen(address);
    }

    /** Takes a host down: its connections are refused until {@link #up(String)}. */
    public synchronized void down(String host) {
        down.add(host);
        InetAddress address = hosts.get(host);
        for (Map.Entry<String, InetAddress> h : hosts.entrySet()) {
            if (h.getValue().equals(address) && !down.contains(h.getKey())) return;
        }
        List<HttpServer> servers = listeners.remove(address);
        if (servers != null) for (HttpServer s : servers) s.stop(0);
    }

    /** Brings a host taken down back. */
    public synchronized void up(String host) throws IOException {
        down.remove(host);
        InetAddress address = hosts.get(host);
        if (address != null && !listeners.containsKey(address)) listen(address);
    }

    public synchronized void stop() {
        for (List<HttpServer> servers : listeners.values()) for (HttpServer s : servers) s.stop(0);
        listeners.clear();
        executor.shutdownNow();
    }

    private void listen(InetAddress address) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        List<HttpServer> servers = new ArrayList<>();
        servers.add(http);
        servers.add(https);
        for (HttpServer s : servers) {
            s.createContext("/", this::handle);
            s.setExecutor(executor);
            s.start();
        }
        listeners.put(address, servers);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            in.readAllBytes();
        }
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        synchronized (this) {
            if (!hosts.containsKey(host) || down.contains(host)) {
                exchange.close();
                return;
            }
        }
        File file = new File(new File(dataDir, host), exchange.getRequestURI().getPath());
        if (!file.isFile() || !file.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null && file.getName().endsWith(".json")) body = filter(body, query);
        exchange.getResponseHeaders().set("Content-Type", type(file.getName()));
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(200, body.length == 0 || head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** Keeps the elements of a JSON array whose fields equal every name=value of the query. */
    private static byte[] filter(byte[] body, String query) {
        JsonElement json;
        try {
            json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return body;
        }
        if (!json.isJsonArray()) return body;
        JsonArray kept = new JsonArray();
        for (JsonElement e : json.getAsJsonArray()) {
            boolean match = e.isJsonObject();
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                String name = URLDecoder.decode(kv[0], StandardCharsets.UTF_8);
                String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
                JsonElement field = match ? e.getAsJsonObject().get(name) : null;
                match = match && field != null && field.isJsonPrimitive() && field.getAsString().equals(value);
            }
            if (match) kept.add(e);
        }
        return kept.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String type(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".zip")) return "application/zip";
        if (n.endsWith(".html") || n.endsWith(".phtml")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }
}
