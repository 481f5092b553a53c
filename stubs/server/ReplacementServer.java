// Replacement for the app's web backend (the real one can't be had): a small local server that
// answers the calls of WebApiImpl (POST <host>/WebService/...), the Retrofit VM service
// (green hours, tracking GETs), the telematics (GTU) API (/Scooter/...) and serves the files the
// app downloads (EULA, ads, clusters, DLC items) over HTTPS. Its state starts from seed.json and
// changes with the calls (Backend). Start it with ReplacementServer.start(); point the app at it
// with the app's own settings: "Debug_service_host" = serviceHost() and "Debug_gtu_host" =
// gtuHost() in the "Settings" preferences.
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class ReplacementServer {
    private static final char[] KEY_PASSWORD = "replacement".toCharArray();
    private static HttpServer http;
    private static HttpsServer https;
    private static Backend backend;

    private ReplacementServer() {
    }

    /** Starts the server on free local ports with the seed state (once); returns the web service port. */
    public static synchronized int start() {
        return start(0);
    }

    /** Starts on the given port (0 = any free one) with the seed state; returns the web service port. */
    public static synchronized int start(int port) {
        if (http != null) {
            return http.getAddress().getPort();
        }
        try {
            InetAddress local = InetAddress.getLoopbackAddress();
            https = HttpsServer.create(new InetSocketAddress(local, 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            http = HttpServer.create(new InetSocketAddress(local, port), 0);
            backend = new Backend(readSeed(), fileHost());
            http.createContext("/", ReplacementServer::handle);
            https.createContext("/", ReplacementServer::handle);
            http.setExecutor(Executors.newCachedThreadPool());
            https.setExecutor(Executors.newCachedThreadPool());
            http.start();
            https.start();
            return http.getAddress().getPort();
        } catch (Exception e) {
            throw new IllegalStateException("replacement server failed to start", e);
        }
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            http = null;
            https = null;
            backend = null;
        }
    }

    /** Back to the seed state, keeping the ports. */
    public static synchronized void reset() {
        backend = new Backend(readSeed(), fileHost());
    }

    /** The live state (seed plus what the app changed); a test sets here what the service would publish. */
    public static synchronized JsonObject state() {
        return backend.state();
    }

    /** Value for the app's "Debug_service_host" setting. */
    public static String serviceHost() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/WebService/";
    }

    /** Value for the app's "Debug_gtu_host" setting. */
    public static String gtuHost() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public static String fileHost() {
        return "https://127.0.0.1:" + https.getAddress().getPort() + "/files/";
    }

    /**
     * Makes this JVM's HttpsURLConnection trust the server's own certificate, as a device would
     * after installing the server's certificate.
     */
    public static void trustServerCertificate() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            // clients that build their own trust from the platform's store (OkHttp) read it here
            System.setProperty("javax.net.ssl.trustStore", new File(dir(), "localhost.p12").getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(KEY_PASSWORD));
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("web service: " + serviceHost() + "  telematics: " + gtuHost() + "  files: " + fileHost() + "  (port " + port + ")");
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            Map<String, String> headers = new HashMap<>();
            for (String name : exchange.getRequestHeaders().keySet()) {
                headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
            }
            Backend current;
            synchronized (ReplacementServer.class) {
                current = backend;
            }
            Backend.Reply reply = current.handle(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), headers, body);
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (RuntimeException e) {
            byte[] text = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, text.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(text);
            }
        } finally {
            exchange.close();
        }
    }

    private static File dir() {
        String configured = System.getProperty("replacement.server.dir");
        if (configured != null) {
            return new File(configured);
        }
        File here = new File("stubs/server");
        return here.isDirectory() ? here : new File(System.getProperty("user.dir"), "stubs/server");
    }

    private static String readSeed() {
        try {
            return new String(Files.readAllBytes(new File(dir(), "seed.json").toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("seed.json not found in " + dir(), e);
        }
    }

    private static KeyStore keyStore() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir(), "localhost.p12"))) {
            store.load(in, KEY_PASSWORD);
        }
        return store;
    }

    private static SSLContext sslContext() throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore(), KEY_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
