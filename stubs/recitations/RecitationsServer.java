// Stand-in for the recitations server, which can't be reached here: the JDK's HTTP server on
// 127.0.0.1 and a free port. It lists the audio files that it holds for a reciter and a chapter,
// and serves them. Its files are laid out as <root>/<reciter id>/<chapter>/<verse>.mp3.
package recitations;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public final class RecitationsServer implements AutoCloseable {
    private static final String LIST_PATH = "/api/v4/quran/recitations/";

    private final File root;
    private final HttpServer server;

    public RecitationsServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        try {
            if (path.startsWith(LIST_PATH) && query != null && query.startsWith("chapter_number=")) {
                String reciter = path.substring(LIST_PATH.length());
                String chapter = query.substring("chapter_number=".length());
                send(exchange, 200, list(reciter, chapter).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                File file = new File(root, path.substring(1));
                if (file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, new byte[0]);
                }
            }
        } catch (Exception e) {
            send(exchange, 500, new byte[0]);
        }
    }

    private JSONObject list(String reciter, String chapter) throws Exception {
        JSONArray files = new JSONArray();
        File[] verses = new File(new File(root, reciter), chapter).listFiles((dir, name) -> name.endsWith(".mp3"));
        if (verses != null) {
            int[] numbers = Arrays.stream(verses).mapToInt(f -> Integer.parseInt(f.getName().replace(".mp3", ""))).sorted().toArray();
            for (int verse : numbers) {
                files.put(new JSONObject().put("verse_key", chapter + ":" + verse)
                        .put("url", reciter + "/" + chapter + "/" + verse + ".mp3"));
            }
        }
        return new JSONObject().put("audio_files", files);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
