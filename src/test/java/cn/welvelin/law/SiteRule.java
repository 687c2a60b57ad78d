package cn.welvelin.law;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Serves a copy of stubs/www through the stand-in site in stubs/, reached as the app's own URLs
 * through the JVM's proxy settings and trusted as the JVM's default for HTTPS. The copy has no
 * version notice (1.htm), so that no test sees the notice of another; a test may change any file
 * of {@link #www} before it starts the app.
 */
public class SiteRule extends ExternalResource {
    public Path www;
    private lawsite.Site server;
    private final SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();

    @Override
    protected void before() throws Exception {
        www = Files.createTempDirectory("www");
        Path from = Paths.get("stubs/www");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path to = www.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(to); else Files.copy(f, to);
            }
        }
        Files.delete(www.resolve("1.htm"));
        server = lawsite.Site.start(0, www);
        HttpsURLConnection.setDefaultSSLSocketFactory(server.ssl.getSocketFactory());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.proxyPort));
    }

    @Override
    protected void after() {
        server.stop();
        HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    /** Runs the main looper until the background work has made the condition true. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
