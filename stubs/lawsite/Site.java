/*
 * Stand-in for the site www.lawapp.example, which can't be had here: a small static file server
 * on the JDK's com.sun.net.httpserver that serves the files under a folder (stubs/www by default)
 * and answers 404 for a missing one. The app reaches it through the JVM's proxy settings
 * (http.proxyHost / http.proxyPort), so its URLs stay as they are.
 * Start: java stubs/lawsite/Site.java [port] [folder]
 */
package lawsite;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class Site {

    public static HttpServer start(int port, Path root) throws IOException {
        Path base = root.toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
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
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path root = Paths.get(args.length > 1 ? args[1] : "stubs/www");
        HttpServer server = start(port, root);
        System.out.println("www.lawapp.example stand-in serving " + root + " on 127.0.0.1:" + server.getAddress().getPort());
    }
}
