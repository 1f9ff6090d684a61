// Stand-in for Google's Drive v3 server (which can't be reached here).
package standin.drive;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

/**
 * For DriveService: list, resumable upload, download and delete in the app-data folder. The files
 * are kept in a folder (content in "<id>", names in index.properties). Runs on this machine only (127.0.0.1).
 * Start: java -cp ... standin.drive.DriveStandInServer [port] [folder]; point the app at it with
 * the setting DRIVE_ROOT_URL = http://127.0.0.1:PORT/ (the emulator reaches the host as 10.0.2.2).
 */
public class DriveStandInServer {

    private final HttpServer server;
    private final File folder;
    private final Properties names = new Properties();
    private final Map<String, String> uploads = new TreeMap<>();

    public static void main(String[] args) throws IOException {
        DriveStandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                new File(args.length > 1 ? args[1] : "drive-standin"));
        System.out.println("Drive stand-in at " + s.url() + " keeping files in " + s.folder.getAbsolutePath());
    }

    /** Port 0 takes a free port. */
    public static DriveStandInServer start(int port, File folder) throws IOException {
        return new DriveStandInServer(port, folder);
    }

    private DriveStandInServer(int port, File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        File index = new File(folder, "index.properties");
        if (index.exists()) try (InputStream in = new FileInputStream(index)) {
            names.load(in);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** File names kept, newest (by name) first. */
    public synchronized List<String> fileNames() {
        List<String> list = new ArrayList<>(names.stringPropertyNames());
        list.replaceAll(names::getProperty);
        list.sort(Collections.reverseOrder());
        return list;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getQuery() == null ? "" : ex.getRequestURI().getQuery();
        String method = ex.getRequestMethod();
        // Any Authorization value is accepted, and only its absence gives 401, whereas Drive
        // checks the token.
        if (ex.getRequestHeaders().getFirst("Authorization") == null) {
            send(ex, 401, "application/json", "{\"error\":{\"code\":401}}".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/drive/v3/files") && method.equals("GET")) {
            List<String> ids = new ArrayList<>(names.stringPropertyNames());
            ids.sort((a, b) -> names.getProperty(b).compareTo(names.getProperty(a)));
            JsonArray files = new JsonArray();
            for (String id : ids) {
                JsonObject f = new JsonObject();
                f.addProperty("id", id);
                f.addProperty("name", names.getProperty(id));
                files.add(f);
            }
            JsonObject body = new JsonObject();
            body.add("files", files);
            sendJson(ex, 200, body);
        } else if (path.equals("/upload/drive/v3/files") && method.equals("POST") && query.contains("uploadType=resumable")) {
            InputStream in = ex.getRequestBody();
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")))
                in = new GZIPInputStream(in);
            JsonObject meta = JsonParser.parseString(new String(readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
            String uploadId = UUID.randomUUID().toString();
            uploads.put(uploadId, meta.get("name").getAsString());
            ex.getResponseHeaders().add("Location", url() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
            send(ex, 200, "application/json", new byte[0]);
        } else if (path.equals("/upload/drive/v3/files") && method.equals("PUT") && query.contains("upload_id=")) {
            // The whole content must arrive in this one PUT, with no chunked upload using
            // Content-Range and 308 replies, and each upload id works once.
            String name = uploads.remove(query.substring(query.indexOf("upload_id=") + 10));
            if (name == null) {
                send(ex, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String id = UUID.randomUUID().toString().replace("-", "");
            Files.write(new File(folder, id).toPath(), readAll(ex.getRequestBody()));
            names.setProperty(id, name);
            saveIndex();
            JsonObject body = new JsonObject();
            body.addProperty("id", id);
            body.addProperty("name", name);
            sendJson(ex, 200, body);
        } else if (path.startsWith("/drive/v3/files/") && names.containsKey(path.substring(16))) {
            String id = path.substring(16);
            if (method.equals("DELETE")) {
                names.remove(id);
                new File(folder, id).delete();
                saveIndex();
                ex.sendResponseHeaders(204, -1);
                ex.close();
            } else {
                // Content is sent whether or not alt=media is asked for, whereas Drive answers a
                // plain get with the file's metadata.
                byte[] data = Files.readAllBytes(new File(folder, id).toPath());
                int end = data.length - 1;
                String range = ex.getRequestHeaders().getFirst("Range");
                // Only a range starting at byte 0 is honoured; any other Range header still gets
                // status 206 with the whole file.
                if (range != null && range.startsWith("bytes=0-"))
                    end = (int) Math.min(end, Long.parseLong(range.substring(8)));
                byte[] part = Arrays.copyOf(data, end + 1);
                ex.getResponseHeaders().add("Content-Range", "bytes 0-" + end + "/" + data.length);
                send(ex, range != null ? 206 : 200, "application/octet-stream", part);
            }
        } else {
            send(ex, 404, "application/json", "{\"error\":{\"code\":404}}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void saveIndex() throws IOException {
        try (OutputStream out = new FileOutputStream(new File(folder, "index.properties"))) {
            names.store(out, "Drive stand-in: file id = name");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }
}
