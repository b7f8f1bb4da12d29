/*
 * Starts a JDK HTTP server on a free loopback port and points the JVM's http proxy properties at
 * it, so the app's plain-http requests reach it whatever host they name. Each request's URL and
 * form-decoded body are recorded in public lists the tests read, and the reply is whatever the
 * test's function returns. waitFor pumps the Robolectric main looper while polling, since replies
 * reach the app there. close stops the server and clears the proxy host and port, so each test
 * makes its own server and closes it afterwards.
 */
package net.taltaria;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;

/**
 * A server on 127.0.0.1 that the app reaches through the JVM proxy settings: it answers each
 * request (its absolute URL and its decoded form body) with what the test's function returns,
 * or 404 for null.
 */
public class TestServer implements AutoCloseable {

    /**
     * Copy-on-write because the handler adds from server threads while the test thread streams
     * over the lists.
     */
    public final List<String> urls = new CopyOnWriteArrayList<>();
    public final List<String> bodies = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public TestServer(BiFunction<String, String, String> answer) throws IOException {
        // Port 0 lets the system pick a free port, which is read back below for the proxy setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String url = exchange.getRequestURI().toString();
            // Decoded so tests can match fields such as app_name=乐彩论坛 as plain text.
            String body = URLDecoder.decode(read(exchange.getRequestBody()), "UTF-8");
            urls.add(url);
            bodies.add(body);
            String reply = answer.apply(url, body);
            byte[] bytes = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
            // A null reply gives 404 with no body; an empty reply gives 200 with length -1,
            // meaning no body, whereas 0 would announce a chunked one.
            exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // An empty list leaves no host, loopback included, that bypasses the proxy.
        System.setProperty("http.nonProxyHosts", "");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString("UTF-8");
    }

    /** Runs the main looper until the condition holds (answers come back on it), for 10 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The looper is idled before each check because answers reach the app's callbacks on
            // it.
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    @Override
    public void close() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
