// Stand-in for the app's web service, which can't be had: it answers the related-videos request
// from catalogue.tsv and serves the files under files/ that the catalogue names.
// Run from the project root: java stubs/service/VideoService.java [port]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

public class VideoService {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dir = Path.of("stubs", "service");
        String base = "http://localhost:" + port + "/files/";
        List<String[]> catalogue = new ArrayList<>();
        for (String line : Files.readAllLines(dir.resolve("catalogue.tsv"))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                catalogue.add(line.split("\t"));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/related", exchange -> {
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            String id = query.startsWith("id=") ? query.substring(3) : "";
            boolean known = false;
            StringJoiner data = new StringJoiner(",", "[", "]");
            for (String[] video : catalogue) {
                if (video[0].equals(id)) {
                    known = true;
                } else {
                    data.add("{\"id\":" + video[0] + ",\"title\":" + quote(video[1])
                            + ",\"path\":" + quote(base + video[2]) + ",\"thumb\":" + quote(base + video[3]) + "}");
                }
            }
            String body = known ? "{\"success\":1,\"data\":" + data + "}" : "{\"success\":0}";
            send(exchange, "application/json", body.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/files/", exchange -> {
            Path file = dir.resolve("files").resolve(exchange.getRequestURI().getPath().substring(7));
            if (Files.isRegularFile(file)) {
                send(exchange, Files.probeContentType(file), Files.readAllBytes(file));
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
        System.out.println("Video service on " + base.replace("files/", ""));
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
