/*
 * Stand-in for the pen maker's firmware server (the app names its hosts, which can't be reached
 * here): a small HTTP server on this machine, plain JDK com.sun.net.httpserver. It keeps the
 * firmware in a folder as files/<model>_<version>.<ext> and answers, under BASE,
 *   GET /firmware_all.json  the newest firmware of each model: {"<model>":{"version","location","size"}}
 *   GET <location>          that firmware file ("/files/<name>").
 * The app finds it through the system property moleskinenote.firmware.url (url() here).
 */
package stubserver.firmware;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareServer {
    public static final String BASE = "/resource/fw20";
    private static final String FILES = "/files/";

    private final File root;
    private final HttpServer server;

    /** Serves the firmware kept in root/files on a free port of 127.0.0.1. */
    public FirmwareServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(BASE, this::handle);
        server.start();
    }

    /** The address to give the app: http://127.0.0.1:<port>/resource/fw20 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(BASE.length());
        byte[] body = null;
        String type = "application/octet-stream";
        if (!"GET".equals(exchange.getRequestMethod())) {
            // nothing else is served
        } else if (path.equals("/firmware_all.json")) {
            body = list().getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        } else if (path.startsWith(FILES) && path.indexOf('/', FILES.length()) < 0) {
            File file = new File(new File(root, "files"), path.substring(FILES.length()));
            if (file.isFile()) body = Files.readAllBytes(file.toPath());
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** The newest file of each model in root/files, named <model>_<version>.<ext>. */
    private String list() {
        JSONObject all = new JSONObject();
        File[] files = new File(root, "files").listFiles();
        try {
            for (File file : files == null ? new File[0] : files) {
                String name = file.getName();
                int sep = name.lastIndexOf('_');
                int ext = name.lastIndexOf('.');
                if (!file.isFile() || sep <= 0 || ext < sep) continue;
                String model = name.substring(0, sep);
                String version = name.substring(sep + 1, ext);
                JSONObject known = all.optJSONObject(model);
                if (known != null && compare(known.getString("version"), version) >= 0) continue;
                all.put(model, new JSONObject().put("version", version)
                        .put("location", FILES + name).put("size", file.length()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return all.toString();
    }

    /** Compares dotted versions part by part as numbers ("1.10" is newer than "1.9"). */
    private static int compare(String a, String b) {
        String[] pa = a.split("\\."), pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int c = Integer.compare(part(pa, i), part(pb, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
