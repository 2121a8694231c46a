package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Server stand-in (the services are not rebuilt): one program, on this machine, for the hosts that
 * the code names. The JVM hosts file in stubs/hosts points them here, and the TLS key made during
 * the build (system property standin.keystore) serves https.
 * <ul>
 * <li>https://oapi.selrovel.com/... and https://api.selrovel.com/oauth/access_token: {@link OpenApiStandIn}
 * (over plain http it answers 404)</li>
 * <li>http://collector.example/rest/gc and /rest/ur: {@link CollectorStandIn}</li>
 * </ul>
 * Both keep what they are sent in memory and answer from it.
 */
public class StandInServer {
    private static final OpenApiStandIn OPEN_API = new OpenApiStandIn();
    private static final CollectorStandIn COLLECTOR = new CollectorStandIn(OPEN_API);
    private static boolean started = false;

    /**
     * Starts the server once (ports 80 and 443) and registers the app's client id and secret,
     * which the open API and the collector check.
     */
    public static synchronized void start(String clientId, String clientSecret) throws Exception {
        OPEN_API.addClient(clientId, clientSecret);
        if (started) {
            return;
        }
        HttpHandler byHost = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    String host = exchange.getRequestHeaders().getFirst("Host");
                    if (host != null && host.startsWith("collector.example")) {
                        COLLECTOR.handle(exchange);
                    } else if (exchange instanceof HttpsExchange) {
                        OPEN_API.handle(exchange);
                    } else {
                        answer(exchange, 404, OpenApiStandIn.error("not_found", "the open API is served over https"));
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    answer(exchange, 500, "{\"error\":\"server_error\",\"error_description\":\"" + e + "\"}");
                }
            }
        };
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", byHost);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        https.createContext("/", byHost);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        started = true;
    }

    public static OpenApiStandIn openApi() {
        return OPEN_API;
    }

    public static CollectorStandIn collector() {
        return COLLECTOR;
    }

    private static SSLContext tlsContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    static byte[] body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(out);
        }
        return out.toByteArray();
    }

    /** The query's parameters, and a url-encoded form body's. */
    static Map<String, String> params(HttpExchange exchange, byte[] body) {
        Map<String, String> params = new HashMap<String, String>();
        parseInto(params, exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseInto(params, new String(body, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void parseInto(Map<String, String> params, String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
