/*
 * A stand-in for the app's wallpaper server (http://wallpaper-server.example:8080/), which can't
 * be had here. It serves the sample data beside it, in stubs/data:
 *   GET /wallring/getCategoryInfo   the categories of categories.txt, as [{id, cName, cPath, code}]
 *   GET /wallring/getWallpaperInfo  [{categoryCode, wPaths}] per category: wPaths lists the files of
 *                                   wallpaper/<code>/ but the _s thumbnails, as [{id, wPath}], or is
 *                                   null where there are none
 *   GET /<path>                     that file of the data folder, or 404
 * The countryCode parameter is taken and not used. Run from the project's folder:
 *   java stubs/WallpaperServer.java [data folder]
 */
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
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class WallpaperServer {

    public static void main(String[] args) throws IOException {
        Path data = Path.of(args.length > 0 ? args[0] : "stubs/data").toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(8080), 0);
        server.createContext("/", exchange -> handle(exchange, data));
        server.start();
        System.out.println("WallpaperServer: serving " + data + " on port 8080");
    }

    static void handle(HttpExchange exchange, Path data) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Path file = data.resolve(path.substring(1)).normalize();
        byte[] body = null;
        if (path.equals("/wallring/getCategoryInfo")) {
            body = categoryInfo(data).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/wallring/getWallpaperInfo")) {
            body = wallpaperInfo(data).getBytes(StandardCharsets.UTF_8);
        } else if (file.startsWith(data) && Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** The rows of categories.txt, each id, code, cName, cPath split by tabs; # starts a comment. */
    static List<String[]> categories(Path data) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(data.resolve("categories.txt"))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    static String categoryInfo(Path data) throws IOException {
        List<String> items = new ArrayList<>();
        for (String[] c : categories(data)) {
            items.add("{\"id\":" + Integer.parseInt(c[0]) + ",\"cName\":" + quote(c[2])
                    + ",\"cPath\":" + quote(c[3]) + ",\"code\":" + quote(c[1]) + "}");
        }
        return "[" + String.join(",", items) + "]";
    }

    static String wallpaperInfo(Path data) throws IOException {
        List<String> items = new ArrayList<>();
        int id = 0;
        for (String[] c : categories(data)) {
            Path folder = data.resolve("wallpaper").resolve(c[1]);
            List<String> wPaths = new ArrayList<>();
            if (Files.isDirectory(folder)) {
                try (Stream<Path> files = Files.list(folder)) {
                    for (Path f : files.sorted().collect(Collectors.toList())) {
                        if (!f.getFileName().toString().contains("_s.")) {
                            String wPath = data.relativize(f).toString().replace('\\', '/');
                            wPaths.add("{\"id\":" + ++id + ",\"wPath\":" + quote(wPath) + "}");
                        }
                    }
                }
            }
            items.add("{\"categoryCode\":" + quote(c[1]) + ",\"wPaths\":"
                    + (wPaths.isEmpty() ? "null" : "[" + String.join(",", wPaths) + "]") + "}");
        }
        return "[" + String.join(",", items) + "]";
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
