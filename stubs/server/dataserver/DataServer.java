// Stand-in for the festival data server, which can't be reached here: a static file server on
// 127.0.0.1 that serves the files of one folder by the request's path and answers 404 for others.
// The app reaches it through the JVM's proxy settings (http.proxyHost, http.proxyPort), so the
// request line carries the app's own URL, whose path is used.
package dataserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public final class DataServer {
    private final HttpServer m_server;

    /**
     * Serves root on a free port of 127.0.0.1 until stop.
     */
    public DataServer(Path root) throws IOException {
        final Path base = root.toAbsolutePath().normalize();
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        m_server.createContext("/", exchange -> serve(exchange, base));
        m_server.start();
    }

    public int getPort() {
        return m_server.getAddress().getPort();
    }

    /**
     * Points the JVM's plain HTTP at this server.
     */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    public void stop() {
        m_server.stop(0);
    }

    private static void serve(HttpExchange exchange, Path base) throws IOException {
        try (exchange) {
            Path file = base.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(base) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
