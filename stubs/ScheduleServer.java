/*
 * Stand-in for the station's schedule API, which can't be had here: a small HTTP server on
 * localhost that serves the shows of a data file (one "time<TAB>name" a line) ten a page.
 * GET /schedule?page=N answers {"status":"1","message":...,"result":[{"name":...,"time":...}]},
 * and past the last page {"status":"0","message":"No more shows","result":[]}.
 * Start: java stubs/ScheduleServer.java [port] [data file]   (defaults: 8765, stubs/shows.tsv)
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScheduleServer {

    static final int PAGE_SIZE = 10;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        List<String> shows = Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "stubs/shows.tsv"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/schedule", exchange -> {
            Matcher m = Pattern.compile("(?:^|&)page=(\\d+)").matcher(String.valueOf(exchange.getRequestURI().getQuery()));
            int page = m.find() ? Integer.parseInt(m.group(1)) : 1;
            int from = (page - 1) * PAGE_SIZE;
            StringBuilder result = new StringBuilder();
            for (int i = Math.max(from, 0); i < Math.min(from + PAGE_SIZE, shows.size()); i++) {
                String[] show = shows.get(i).split("\t", 2);
                result.append(result.length() > 0 ? "," : "")
                        .append("{\"time\":").append(json(show[0])).append(",\"name\":").append(json(show[1])).append('}');
            }
            String body = result.length() > 0
                    ? "{\"status\":\"1\",\"message\":\"Page " + page + "\",\"result\":[" + result + "]}"
                    : "{\"status\":\"0\",\"message\":\"No more shows\",\"result\":[]}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("Schedule stub on http://localhost:" + port + "/schedule?page=N, " + shows.size() + " shows");
    }

    static String json(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
