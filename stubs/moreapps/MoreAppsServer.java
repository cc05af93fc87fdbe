/*
 * Stand-in for the more-apps server, which can't be had here. On 127.0.0.1 only, it serves
 * GET /NewApps.php?pn=<package>, the apps of apps.tsv beside this file less the asking one, as
 * {"detail":[{"app_package","app_name","app_desc","app_icon"}, ...]}, and GET /icons/<file>.
 * Start it from the project's root: java stubs/moreapps/MoreAppsServer.java <port>
 */
package moreapps;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.StringJoiner;

public final class MoreAppsServer {
    private static final Path DIR = Paths.get("stubs", "moreapps");

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("More-apps stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server on the given port of 127.0.0.1; 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/NewApps.php", MoreAppsServer::listApps);
        server.createContext("/icons/", MoreAppsServer::sendIcon);
        server.start();
        return server;
    }

    private static void listApps(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String asking = query != null && query.startsWith("pn=") ? query.substring(3) : "";
        String icons = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/icons/";
        StringJoiner detail = new StringJoiner(",", "{\"detail\":[", "]}");
        for (String line : Files.readAllLines(DIR.resolve("apps.tsv"))) {
            String[] field = line.split("\t");
            if (line.startsWith("#") || field[0].equals(asking)) {
                continue;
            }
            detail.add(String.format("{\"app_package\":\"%s\",\"app_name\":\"%s\",\"app_desc\":\"%s\",\"app_icon\":\"%s\"}",
                    field[0], field[1], field[2], icons + field[3]));
        }
        send(exchange, "application/json", detail.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendIcon(HttpExchange exchange) throws IOException {
        Path icon = DIR.resolve("icons").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
        if (Files.isRegularFile(icon)) {
            send(exchange, "image/png", Files.readAllBytes(icon));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
