package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A small working replacement of a portal server's account look-up, which can't be had here: it answers
 * GET /player_api.php?username=U&password=P with the account's user info (auth 1) read from stubs/accounts.txt,
 * or auth 0 for an unknown username or a wrong password, and the server info of the request it reached.
 * Start: java stubs/PortalServer.java <port> (from the project's folder); it listens on 127.0.0.1.
 */
public class PortalServer {

    private static final String[] FIELDS = {"username", "password", "status", "exp_date", "is_trial",
            "active_cons", "max_connections", "created_at"};

    public static HttpServer start(int port) throws IOException {
        final List<String> accounts = Files.readAllLines(Paths.get("stubs", "accounts.txt"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/player_api.php", exchange -> answer(exchange, accounts));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, List<String> accounts) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        String userInfo = "{\"auth\":0}";
        for (String line : accounts) {
            String[] account = line.split(",");
            if (!line.startsWith("#") && account.length == 9 && account[0].equals(query.get("username"))
                    && account[1].equals(query.get("password"))) {
                StringBuilder json = new StringBuilder("{\"auth\":1");
                for (int i = 0; i < FIELDS.length; i++) {
                    json.append(",\"").append(FIELDS[i]).append("\":\"").append(account[i]).append('"');
                }
                userInfo = json.append(",\"allowed_output_formats\":[\"")
                        .append(String.join("\",\"", account[8].split("\\|"))).append("\"]}").toString();
            }
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        String serverInfo = "{\"url\":\"http://" + host.replaceAll(":\\d+$", "") + "\",\"port\":\""
                + exchange.getLocalAddress().getPort() + "\",\"server_protocol\":\"http\",\"https_port\":\"443\""
                + ",\"rtmp_port\":\"1935\",\"current_date\":\""
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\"}";
        byte[] body = ("{\"user_info\":" + userInfo + ",\"server_info\":" + serverInfo + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("portal replacement on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
