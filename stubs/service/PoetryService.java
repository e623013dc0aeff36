/*
 * Stand-in for the app's poetry web service (PoetryService.svc), which is not reachable.
 * It answers the three endpoints the app calls, from a plain-text data file
 * (format described at the top of stubs/service/poetry-data.txt):
 *   GET {base}GetPoets/{lang}          -> {"Total": n, "Poets": [{"id", "name"}, ...]}
 *   GET {base}GetPoetries/{lang}       -> {"Total": n, "Poetries": [{"id", "title", "content", "poetId"}, ...]}
 *   GET {base}GetPoetAbout/{id}/{lang} -> the poet's about text (text/plain), 404 if the poet is unknown
 * where {base} is http://127.0.0.1:PORT/PoetryService.svc/. An unknown language gives an empty list;
 * any other request gives 404.
 *
 * Run alone, from the project root (JDK only):
 *   java stubs/service/PoetryService.java [port (default 8080, 0 = free port)] [dataFile (default stubs/service/poetry-data.txt)]
 * In tests: PoetryService s = PoetryService.start(0, path); ... s.baseUrl() ...; s.stop();
 */
package service;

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
import java.util.ArrayList;
import java.util.List;

public final class PoetryService {
    private static final String PREFIX = "/PoetryService.svc/";

    private static final class Poet { int id; String lang, name, about; }
    private static final class Poem { int id, poetId; String lang, title, content; }

    private final List<Poet> poets = new ArrayList<>();
    private final List<Poem> poems = new ArrayList<>();
    private final HttpServer server;

    private PoetryService(HttpServer server) { this.server = server; }

    public static PoetryService start(int port, Path dataFile) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        PoetryService service = new PoetryService(http);
        service.load(dataFile);
        http.createContext("/", service::handle);
        http.start();
        return service;
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + PREFIX; }

    public void stop() { server.stop(0); }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/service/poetry-data.txt");
        PoetryService service = start(port, data);
        System.out.println("PoetryService running at " + service.baseUrl());
    }

    private void load(Path file) throws IOException {
        int lineNo = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            lineNo++;
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", line.startsWith("poem|") ? 6 : 5);
            try {
                if (f[0].equals("poet") && f.length == 5) {
                    Poet p = new Poet();
                    p.lang = f[1]; p.id = Integer.parseInt(f[2]); p.name = f[3]; p.about = unescape(f[4]);
                    poets.add(p);
                } else if (f[0].equals("poem") && f.length == 6) {
                    Poem p = new Poem();
                    p.lang = f[1]; p.id = Integer.parseInt(f[2]); p.poetId = Integer.parseInt(f[3]);
                    p.title = f[4]; p.content = unescape(f[5]);
                    poems.add(p);
                } else {
                    throw new IllegalArgumentException("bad record");
                }
            } catch (RuntimeException e) {
                throw new IOException(file + ":" + lineNo + ": " + e.getMessage(), e);
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String[] p = path.startsWith(PREFIX) ? path.substring(PREFIX.length()).split("/", -1) : new String[0];
            boolean get = ex.getRequestMethod().equals("GET");
            if (get && p.length == 2 && p[0].equals("GetPoets")) {
                StringBuilder items = new StringBuilder();
                int total = 0;
                for (Poet poet : poets) {
                    if (!poet.lang.equals(p[1])) continue;
                    items.append(total++ == 0 ? "" : ",").append("{\"id\":").append(poet.id)
                         .append(",\"name\":").append(json(poet.name)).append('}');
                }
                send(ex, 200, "application/json; charset=utf-8", "{\"Total\":" + total + ",\"Poets\":[" + items + "]}");
            } else if (get && p.length == 2 && p[0].equals("GetPoetries")) {
                StringBuilder items = new StringBuilder();
                int total = 0;
                for (Poem poem : poems) {
                    if (!poem.lang.equals(p[1])) continue;
                    items.append(total++ == 0 ? "" : ",").append("{\"id\":").append(poem.id)
                         .append(",\"title\":").append(json(poem.title))
                         .append(",\"content\":").append(json(poem.content))
                         .append(",\"poetId\":").append(poem.poetId).append('}');
                }
                send(ex, 200, "application/json; charset=utf-8", "{\"Total\":" + total + ",\"Poetries\":[" + items + "]}");
            } else if (get && p.length == 3 && p[0].equals("GetPoetAbout") && findPoet(p[1], p[2]) != null) {
                send(ex, 200, "text/plain; charset=utf-8", findPoet(p[1], p[2]).about);
            } else {
                send(ex, 404, null, "");
            }
        } finally {
            ex.close();
        }
    }

    /** The poet with this id in this language (ids run from 1 within each language). */
    private Poet findPoet(String id, String lang) {
        for (Poet poet : poets) if (String.valueOf(poet.id).equals(id) && poet.lang.equals(lang)) return poet;
        return null;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static String json(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
            }
        }
        return b.append('"').toString();
    }

    /** Data-file escapes: \n is a line break, \\ a backslash; any other backslash is kept as is. */
    private static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length() && (s.charAt(i + 1) == 'n' || s.charAt(i + 1) == '\\')) {
                b.append(s.charAt(++i) == 'n' ? '\n' : '\\');
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }
}
