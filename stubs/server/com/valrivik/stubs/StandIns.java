// Starts the stand-ins of the servers the app calls: one HTTP server on 127.0.0.1:80, and the same
// over HTTPS on 127.0.0.1:443 (certificate stubs/data/tls/service.p12 for the service's names,
// trusted by the JVM through stubs/data/tls/trust.p12), that hands each request to the handler of
// its Host header (the names come from stubs/hosts).
package com.valrivik.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIns {

    /** The loopback address the stand-ins bind; stubs/hosts maps the names to it. */
    public static final String IP = System.getProperty("valrivik.ip", "127.0.0.1");

    private static final Map<String, HttpHandler> handlers = new ConcurrentHashMap<>();
    private static HttpServer server;
    private static HttpsServer tlsServer;
    private static ExecutorService executor;

    static {
        ServiceStandIn service = new ServiceStandIn();
        handlers.put("api.service.example", service);
        handlers.put("api.carapp.example", service);
        handlers.put("api.vendor.example", service);
        handlers.put("ota.service.example", new OtaStandIn());
        handlers.put("op.juhe.cn", new WeatherStandIn());
        SimStandIn sim = new SimStandIn();
        handlers.put("gprs.vendor.example", sim);
        handlers.put("gprs.example", sim);
        handlers.put("traffic.example", sim);
    }

    public static void register(String host, HttpHandler h) {
        handlers.put(host.toLowerCase(Locale.ROOT), h);
    }

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        register("media.example", new MediaStandIn());
        register("oss-bucket.example", new OssStandIn());
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(IP), 80), 50);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind " + IP + ":80", e);
        }
        executor = Executors.newFixedThreadPool(8);
        server.setExecutor(executor);
        HttpHandler byHost = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String host = exchange.getRequestHeaders().getFirst("Host");
                if (host == null) {
                    host = "";
                }
                int colon = host.indexOf(':');
                if (colon >= 0) {
                    host = host.substring(0, colon);
                }
                HttpHandler h = handlers.get(host.toLowerCase(Locale.ROOT));
                if (h == null) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                try {
                    h.handle(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    exchange.sendResponseHeaders(500, -1);
                    exchange.close();
                }
            }
        };
        server.createContext("/", byHost);
        server.start();
        try (InputStream in = new FileInputStream(System.getProperty("valrivik.stubs", "stubs") + "/data/tls/service.p12")) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "standin".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "standin".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            tlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(IP), 443), 50);
            tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (Exception e) {
            throw new IllegalStateException("cannot serve TLS on " + IP + ":443", e);
        }
        tlsServer.setExecutor(executor);
        tlsServer.createContext("/", byHost);
        tlsServer.start();
        DashCamStandIn.start();
    }

    public static synchronized void stop() {
        DashCamStandIn.stop();
        if (server != null) {
            tlsServer.stop(0);
            tlsServer = null;
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }
}
