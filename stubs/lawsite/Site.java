/*
 * Stand-in for the site www.lawapp.example, which can't be had here: a small static file server
 * on the JDK's com.sun.net.httpserver that serves the files under a folder (stubs/www by default)
 * over HTTPS and answers 404 for a missing one. Its certificate for www.lawapp.example is made by
 * the JDK's keytool once for each JVM. The app reaches it through the JVM's proxy settings
 * (https.proxyHost / https.proxyPort): a small proxy tunnels each CONNECT to the site, so the
 * app's URLs stay as they are. A client trusts the site through {@link #ssl}.
 * Start: java stubs/lawsite/Site.java [proxy port] [folder]
 */
package lawsite;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class Site {
    private static SSLContext context;
    /** Holds the site's key and trusts its certificate. */
    public final SSLContext ssl;
    public final int proxyPort;
    private final HttpsServer server;
    private final ServerSocket proxy;

    private Site(Path root, int port) throws Exception {
        ssl = context();
        Path base = root.toAbsolutePath().normalize();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            Path file = base.resolve("." + exchange.getRequestURI().getPath()).normalize();
            byte[] body = file.startsWith(base) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        proxyPort = proxy.getLocalPort();
        daemon(() -> {
            while (true) {
                try {
                    Socket client = proxy.accept();
                    daemon(() -> tunnel(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    public static Site start(int port, Path root) throws Exception {
        return new Site(root, port);
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException e) {
            // already closed
        }
        server.stop(0);
    }

    /** A key pair and certificate for www.lawapp.example, made by keytool into a new key store at the first call. */
    private static synchronized SSLContext context() throws Exception {
        if (context != null) {
            return context;
        }
        Path store = Files.createTempDirectory("site").resolve("site.p12");
        String password = "lawapp";
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", store.toString(), "-storepass", password, "-alias", "site",
                "-keyalg", "EC", "-validity", "2", "-dname", "CN=www.lawapp.example",
                "-ext", "SAN=dns:www.lawapp.example").inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password.toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return context;
    }

    /** Reads a CONNECT request up to its blank line, answers 200 and then carries bytes both ways. */
    private void tunnel(Socket client) {
        try (Socket c = client; Socket site = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            int last = 0;
            int b;
            while ((b = in.read()) != -1 && (last = last << 8 | b) != 0x0d0a0d0a) {
            }
            if (b == -1) {
                return;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
            Thread back = daemon(() -> {
                try {
                    site.getInputStream().transferTo(c.getOutputStream());
                    c.shutdownOutput();
                } catch (IOException e) {
                    // the other side has closed
                }
            });
            in.transferTo(site.getOutputStream());
            site.shutdownOutput();
            back.join();
        } catch (IOException | InterruptedException e) {
            // the client or the site has closed
        }
    }

    private static Thread daemon(Runnable run) {
        Thread thread = new Thread(run);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        Path root = Paths.get(args.length > 1 ? args[1] : "stubs/www");
        Site site = start(port, root);
        System.out.println("www.lawapp.example stand-in serving " + root + " over HTTPS; proxy on 127.0.0.1:" + site.proxyPort);
        Thread.currentThread().join();
    }
}
