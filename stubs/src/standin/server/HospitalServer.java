// Stand-in for the hospital queue server: starts HTTPS on 127.0.0.1:443 and HTTP on 127.0.0.1:80.
package standin.server;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * System properties: standin.data (data file, default stubs/server/data.json; the static files are
 * in the "static" folder next to it), standin.keystore (default target/standin/server.p12,
 * password "changeit"). Marks itself started with the system property standin.server.started.
 */
public final class HospitalServer {
    private static final String STARTED = "standin.server.started";
    private static final char[] PASSWORD = "changeit".toCharArray();
    /** A string literal is interned JVM-wide, so this lock is shared by every class loader. */
    private static final Object JVM_LOCK = "standin.server.HospitalServer.lock";

    private HospitalServer() {
    }

    public static void main(String[] args) throws Exception {
        if (accepts(443)) {
            System.out.println("Something already listens on 127.0.0.1:443; not starting another server.");
            return;
        }
        ensureStarted();
        System.out.println("Stand-in hospital queue server on https://127.0.0.1:443 and http://127.0.0.1:80"
                + " (data " + dataFile() + ")");
        Thread.currentThread().join(); // the server threads are daemons: keep the JVM alive
    }

    /** Starts the servers once per JVM; does nothing if they run already (in any class loader). */
    public static synchronized void ensureStarted() {
        synchronized (JVM_LOCK) {
            if (System.getProperty(STARTED) != null || accepts(443)) {
                return;
            }
            try {
                start();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start: " + e, e);
            }
            System.setProperty(STARTED, "true");
        }
    }

    public static String dataFile() {
        return System.getProperty("standin.data", "stubs/server/data.json");
    }

    public static String keyStoreFile() {
        return System.getProperty("standin.keystore", "target/standin/server.p12");
    }

    private static void start() throws Exception {
        Path data = Paths.get(dataFile()).toAbsolutePath();
        Path staticDir = data.getParent().resolve("static");
        final Routes routes = new Routes(Data.load(data), new QueueBook(), staticDir);
        final SSLContext ssl = sslContext(Paths.get(keyStoreFile()));
        final Exception[] failure = new Exception[1];
        final HttpServer[] servers = new HttpServer[2];
        // Created on a daemon thread: the servers' dispatcher threads inherit daemon status from it.
        Thread starter = new Thread(() -> {
            try {
                ExecutorService workers = Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "standin-server-worker");
                    t.setDaemon(true);
                    return t;
                });
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                servers[0] = https;
                servers[1] = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
                for (HttpServer s : servers) {
                    s.createContext("/", routes);
                    s.setExecutor(workers);
                    s.start();
                }
            } catch (Exception e) {
                failure[0] = e;
                for (HttpServer s : servers) {
                    if (s != null) s.stop(0);
                }
            }
        }, "standin-server-start");
        starter.setDaemon(true);
        starter.start();
        starter.join();
        if (failure[0] != null) throw failure[0];
    }

    /**
     * Built from the JDK providers by name, so a Conscrypt put first (Robolectric) is not used. SunJSSE
     * still asks the first provider for some algorithms: its classes fail to load with Conscrypt first,
     * so they are loaded here with the providers ahead of SUN briefly taken out; and Conscrypt's X25519
     * keys don't suit SunJSSE, so the JVM's TLS key-exchange groups default to NIST curves.
     */
    private static SSLContext sslContext(Path keyStoreFile) throws Exception {
        if (System.getProperty("jdk.tls.namedGroups") == null) {
            System.setProperty("jdk.tls.namedGroups", "secp256r1,secp384r1,secp521r1");
        }
        List<Provider> ahead = new ArrayList<Provider>();
        for (Provider p : Security.getProviders()) {
            if (p.getName().equals("SUN")) break;
            ahead.add(p);
        }
        for (Provider p : ahead) Security.removeProvider(p.getName());
        try {
            KeyStore ks;
            try {
                ks = KeyStore.getInstance("PKCS12", "SUN");        // Java 9+
            } catch (Exception e) {
                ks = KeyStore.getInstance("PKCS12", "SunJSSE");    // Java 8
            }
            try (InputStream in = Files.newInputStream(keyStoreFile)) {
                ks.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, PASSWORD);
            SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
            ctx.init(kmf.getKeyManagers(), null, SecureRandom.getInstance("SHA1PRNG", "SUN"));
            ctx.createSSLEngine().getSupportedCipherSuites(); // loads SunJSSE's classes now
            return ctx;
        } finally {
            for (int i = 0; i < ahead.size(); i++) Security.insertProviderAt(ahead.get(i), i + 1);
        }
    }

    private static boolean accepts(int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
