/*
 * Stand-in for the app's server, which cannot be had: a small working replacement written as a plain
 * Java program (no Android classes). It keeps real state and computes each answer from the request.
 * The URLs stay as the app's code names them (hosts under .example, http and https); the app's JVM is
 * pointed here with -Djdk.net.hosts.file=stubs/server/resources/stubserver/hosts and trusts the HTTPS
 * certificate through -Djavax.net.ssl.trustStore=stubs/server/resources/stubserver/truststore.p12.
 * Requests are routed by path only: …/Adviser/<API> to Api, everything else (h5 pages, upload,
 * pictures, update file, images) to Pages. HTTP on port 80 and HTTPS on port 443 by default.
 *
 * Standalone: java -cp <test classpath> stubserver.StubServer [httpPort] [httpsPort]
 * In tests:   StubServer server = StubServer.start(); … server.lastCode(phone) …
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    public static final int DEFAULT_HTTP_PORT = 80;
    public static final int DEFAULT_HTTPS_PORT = 443;

    /** one feedback the server kept (SendFeedBack) */
    public static final class Feedback {
        public final String content;
        /** null when sent without login */
        public final String phone;

        Feedback(String content, String phone) {
            this.content = content;
            this.phone = phone;
        }
    }

    private static StubServer running;

    private final Store store = new Store();
    private final Api api = new Api(store);
    private final Pages pages = new Pages(store);
    private final ExecutorService executor;
    private final HttpServer http;
    private final HttpsServer https;
    /** a thread that only stands for this server: interrupting it stops the server (works across class loaders) */
    private final Thread owner;
    private static final String OWNER_THREAD = "stubserver-owner";
    private volatile boolean stopped;

    private StubServer(int httpPort, int httpsPort) throws Exception {
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 50);
        http.createContext("/", ex -> handle(ex, "http"));
        http.setExecutor(executor);
        try {
            https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        } catch (Exception e) {
            http.stop(0);
            throw e;
        }
        https.createContext("/", ex -> handle(ex, "https"));
        https.setExecutor(executor);
        http.start();
        https.start();
        owner = new Thread(() -> {
            try {
                new CountDownLatch(1).await();
            } catch (InterruptedException stopRequested) {
                stopped = true;
                http.stop(0);
                https.stop(0);
                executor.shutdownNow();
            }
        }, OWNER_THREAD);
        owner.setDaemon(true);
        owner.start();
    }

    /**
     * TLS with the certificate for the app's hosts. Conscrypt when it is on the class path: inside
     * Robolectric it is the first security provider, and the JDK's own TLS server then fails (its
     * named groups cannot be set up through Conscrypt); otherwise the JDK's.
     */
    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/server.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, password);
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt == null) {
            try {
                conscrypt = (Provider) Class.forName("org.conscrypt.OpenSSLProvider").getConstructor().newInstance();
            } catch (Throwable notThere) {
                conscrypt = null;
            }
        }
        SSLContext context = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** starts the server on ports 80 and 443, or returns the one already running */
    public static synchronized StubServer start() {
        return start(DEFAULT_HTTP_PORT, DEFAULT_HTTPS_PORT);
    }

    /**
     * starts the server on these ports, or returns the one already running (whatever its ports). A
     * server started through another class loader (another Robolectric sandbox) is stopped first.
     */
    public static synchronized StubServer start(int httpPort, int httpsPort) {
        if (running == null || running.stopped) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().equals(OWNER_THREAD)) {
                    t.interrupt();
                    try {
                        t.join(5000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            try {
                running = new StubServer(httpPort, httpsPort);
            } catch (Exception e) {
                throw new IllegalStateException("stubserver could not start on ports " + httpPort + "/" + httpsPort, e);
            }
        }
        return running;
    }

    public void stop() {
        synchronized (StubServer.class) {
            owner.interrupt();
            try {
                owner.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (running == this) {
                running = null;
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_HTTP_PORT;
        int httpsPort = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_HTTPS_PORT;
        StubServer server = start(httpPort, httpsPort);
        System.out.println("[stubserver] stand-in for the app's server: http on 127.0.0.1:" + server.httpPort()
                + ", https on 127.0.0.1:" + server.httpsPort());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        new CountDownLatch(1).await();
    }

    private void handle(HttpExchange ex, String scheme) {
        try {
            if (Api.isApi(ex.getRequestURI().getRawPath())) {
                api.handle(ex, scheme);
            } else {
                pages.handle(ex, scheme);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8), null);
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String contentType, byte[] body, Map<String, String> headers)
            throws IOException {
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                ex.getResponseHeaders().set(h.getKey(), h.getValue());
            }
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    // ---------------------------------------------------------------- for tests

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    /** back to the state right after start: no users, orders, evaluations, feedback, uploads; data-file config and versions */
    public void reset() {
        synchronized (store) {
            store.reset();
        }
    }

    /** the last code "sent" to this phone (confirm code or password-reset code), null if none */
    public String lastCode(String phone) {
        synchronized (store) {
            return store.lastCodes.get(phone);
        }
    }

    /** the feedback kept, oldest first */
    public List<Feedback> feedback() {
        synchronized (store) {
            return Collections.unmodifiableList(new ArrayList<>(store.feedback));
        }
    }

    /** makes the current token of this phone's user expire now (signed calls then answer 103) */
    public void expireToken(String phone) {
        synchronized (store) {
            for (Store.Session s : store.sessions.values()) {
                if (s.user.phone.equals(phone)) {
                    s.expiresAt = System.currentTimeMillis() - 1;
                }
            }
        }
    }

    /** cancels every open order of this phone's user (as the h5 cancel page does); returns how many */
    public int cancelOrders(String phone) {
        synchronized (store) {
            int n = 0;
            for (Store.Order o : store.orders) {
                if (o.user.phone.equals(phone) && o.status != Store.ORDER_CANCELLED) {
                    o.status = Store.ORDER_CANCELLED;
                    n++;
                }
            }
            return n;
        }
    }

    /** publishes a new app version (GetVersionInfo then offers it; force makes the update forced) */
    public void publishVersion(int versionCode, String versionName, String notes, boolean force) {
        synchronized (store) {
            Store.Version v = new Store.Version();
            v.VersionCode = versionCode;
            v.VersionName = versionName;
            v.Notes = notes;
            v.Force = force;
            store.versions.add(v);
        }
    }

    /** sets a configuration item; the next GetBaseConfig of a client delivers it */
    public void putConfig(String name, String value) {
        synchronized (store) {
            store.putConfig(name, value);
        }
    }
}
