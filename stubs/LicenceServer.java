package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app's licence server, which can't be had here. It refuses every request: its answer's result
 * is not "success" and it carries no servers and no hash, so the app takes its refusal path.
 * Start: java stubs/LicenceServer.java [port] (8095 by default, where the app's licence_server_url points).
 */
public class LicenceServer {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"result\":\"refused\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8095);
        System.out.println("licence stand-in refusing on 127.0.0.1:" + server.getAddress().getPort());
    }
}
