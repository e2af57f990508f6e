/*
 * Local replacement for the Google Drive service (API v2) that the app's Drive jobs reach through
 * the served google-api-services-drive client (see LocalServer; the system property
 * moleskinenote.drive.url points the client's root URL at url() + "/"). It keeps what it is
 * given: files and folders with their title, type, parents, properties, trashed label and
 * content, and answers the requests that client makes: files list (with the q filter), get
 * (metadata, or the content with alt=media), insert and update (metadata alone, or with content
 * through the resumable upload protocol), patch, delete (a folder with what it holds) and trash. The root folder's id is
 * "root". Requests need a bearer token (401 without one); an unknown id is 404.
 */
package stubserver.local;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps Drive v2 files and folders in memory and answers the client's HTTP requests. handle checks
 * the bearer token, lets an X-HTTP-Method-Override header replace the method, and sends each path
 * to list, get, patch or update, delete, trash or one of the two upload steps. A resumable upload
 * runs in order: startUpload applies the metadata and answers with a session Location. PUTs to
 * that session then append content until the total from Content-Range has arrived, answering 308
 * with a Range header until then. Only after that is a new Entry added to mFiles. Query parses the
 * q filter into a tree of matcher lambdas, where not binds tighter than and, and and binds tighter
 * than or.
 */
public class DriveServer extends LocalServer {

    public static final String ROOT_ID = "root";
    public static final String FOLDER = "application/vnd.google-apps.folder";

    /** One file or folder as kept. */
    public static class Entry {
        public final String id = UUID.randomUUID().toString().replace("-", "");
        public String title = "Untitled";
        public String mimeType = "application/octet-stream";
        public List<String> parents = new ArrayList<String>();
        /** Property key to value. */
        public Map<String, String> properties = new LinkedHashMap<String, String>();
        public boolean trashed;
        public byte[] content;
        final long created = System.currentTimeMillis();
        long modified = created;
    }

    /** A resumable upload under way: the file it makes (or updates) and the bytes received. */
    private static class Upload {
        Entry target;
        boolean isNew;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    }

    private static final Pattern FILE = Pattern.compile("/drive/v2/files/([^/]+)");
    private static final Pattern TRASH = Pattern.compile("/drive/v2/files/([^/]+)/trash");
    private static final Pattern UPLOAD = Pattern.compile("/upload/drive/v2/files(?:/([^/]+))?");
    private static final Pattern SESSION = Pattern.compile("/upload/session/([^/]+)");
    private static final Pattern RANGE = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+|\\*)|bytes \\*/(\\d+)");

    private final Map<String, Entry> mFiles = new LinkedHashMap<String, Entry>();
    private final Map<String, Upload> mUploads = new HashMap<String, Upload>();

    /** The files and folders kept, trashed ones included, in the order they were made. */
    public synchronized List<Entry> files() {
        return new ArrayList<Entry>(mFiles.values());
    }

    /** Adds a file as if uploaded by another client; content may be null (for a folder). */
    public synchronized Entry put(String title, String mimeType, String parentId, byte[] content) {
        Entry e = new Entry();
        e.title = title;
        e.mimeType = mimeType;
        e.parents.add(parentId);
        e.content = content;
        mFiles.put(e.id, e);
        return e;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // Any non-empty bearer token is accepted here, whereas the Drive service checks that the
        // token is valid.
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() == 7) {
            error(exchange, 401, "Login Required");
            return;
        }
        String method = exchange.getRequestMethod();
        String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if (override != null) {
            method = override.toUpperCase(Locale.ROOT);
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange);
        try {
            Matcher m;
            if (path.equals("/drive/v2/files")) {
                if (method.equals("GET")) {
                    list(exchange, query.get("q"));
                } else if (method.equals("POST")) {
                    Entry e = new Entry();
                    apply(e, json(exchange));
                    mFiles.put(e.id, e);
                    sendFile(exchange, 200, e);
                } else {
                    error(exchange, 405, method);
                }
            } else if ((m = TRASH.matcher(path)).matches() && method.equals("POST")) {
                Entry e = file(exchange, m.group(1));
                if (e != null) {
                    e.trashed = true;
                    sendFile(exchange, 200, e);
                }
            } else if ((m = FILE.matcher(path)).matches()) {
                Entry e = file(exchange, m.group(1));
                if (e == null) {
                    return;
                }
                if (method.equals("GET") && "media".equals(query.get("alt"))) {
                    if (e.content == null) {
                        error(exchange, 400, "The file has no content");
                    } else {
                        send(exchange, 200, e.mimeType, e.content);
                    }
                } else if (method.equals("GET")) {
                    sendFile(exchange, 200, e);
                } else if (method.equals("PATCH") || method.equals("PUT")) {
                    apply(e, json(exchange));
                    e.modified = System.currentTimeMillis();
                    sendFile(exchange, 200, e);
                } else if (method.equals("DELETE")) {
                    delete(e.id);
                    send(exchange, 204, null, (byte[]) null);
                } else {
                    error(exchange, 405, method);
                }
            } else if ((m = UPLOAD.matcher(path)).matches()) {
                startUpload(exchange, m.group(1), query.get("uploadType"));
            } else if ((m = SESSION.matcher(path)).matches() && method.equals("PUT")) {
                continueUpload(exchange, m.group(1));
            } else {
                error(exchange, 404, "Not Found: " + path);
            }
        } catch (JSONException e) {
            error(exchange, 400, "Parse Error: " + e.getMessage());
        }
    }

    private void list(HttpExchange exchange, String q) throws IOException, JSONException {
        Query filter;
        try {
            filter = q == null ? null : new Query(q);
        } catch (IllegalArgumentException e) {
            error(exchange, 400, "Invalid Value: " + e.getMessage());
            return;
        }
        JSONArray items = new JSONArray();
        for (Entry e : mFiles.values()) {
            if (filter == null ? !e.trashed : filter.matches(e)) {
                items.put(toJson(e));
            }
        }
        // Every match goes out in this one response with no nextPageToken, and maxResults is
        // ignored; the Drive service splits long lists into pages.
        send(exchange, 200, "application/json",
                new JSONObject().put("kind", "drive#fileList").put("items", items).toString());
    }

    /** The first request of a resumable upload: the metadata; answers where to send the content. */
    private void startUpload(HttpExchange exchange, String id, String uploadType) throws IOException, JSONException {
        // Only uploadType=resumable is answered here, whereas the Drive service also accepts media
        // and multipart uploads.
        if (!"resumable".equals(uploadType)) {
            error(exchange, 400, "Only resumable uploads are served");
            return;
        }
        Upload upload = new Upload();
        if (id != null) {
            upload.target = file(exchange, id);
            if (upload.target == null) {
                return;
            }
        } else {
            upload.target = new Entry();
            upload.isNew = true;
        }
        JSONObject metadata = json(exchange);
        String type = exchange.getRequestHeaders().getFirst("X-Upload-Content-Type");
        if (type != null && !metadata.has("mimeType")) {
            metadata.put("mimeType", type);
        }
        apply(upload.target, metadata);
        String session = UUID.randomUUID().toString();
        mUploads.put(session, upload);
        exchange.getResponseHeaders().set("Location", url() + "/upload/session/" + session);
        send(exchange, 200, null, (byte[]) null);
    }

    /** A part of the content ("Content-Range: bytes a-b/total"); 308 until all has arrived. */
    private void continueUpload(HttpExchange exchange, String session) throws IOException, JSONException {
        Upload upload = mUploads.get(session);
        if (upload == null) {
            error(exchange, 404, "No upload " + session);
            return;
        }
        byte[] part = body(exchange);
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        long total = -1;
        if (range != null) {
            Matcher r = RANGE.matcher(range.trim());
            if (!r.matches()) {
                error(exchange, 400, "Bad Content-Range " + range);
                return;
            }
            if (r.group(1) != null) {
                if (Long.parseLong(r.group(1)) != upload.bytes.size()) {
                    error(exchange, 400, "Content-Range " + range + " does not follow byte " + upload.bytes.size());
                    return;
                }
                total = r.group(3).equals("*") ? -1 : Long.parseLong(r.group(3));
            } else {
                total = Long.parseLong(r.group(4));
            }
        } else {
            total = part.length;
        }
        upload.bytes.write(part);
        if (total < 0 || upload.bytes.size() < total) {
            if (upload.bytes.size() > 0) {
                exchange.getResponseHeaders().set("Range", "bytes=0-" + (upload.bytes.size() - 1));
            }
            send(exchange, 308, null, (byte[]) null);
            return;
        }
        mUploads.remove(session);
        Entry e = upload.target;
        e.content = upload.bytes.toByteArray();
        e.modified = System.currentTimeMillis();
        if (upload.isNew) {
            mFiles.put(e.id, e);
        }
        sendFile(exchange, 200, e);
    }

    /** Deletes the file and, for a folder, everything in it. */
    private void delete(String id) {
        mFiles.remove(id);
        for (Entry child : new ArrayList<Entry>(mFiles.values())) {
            if (child.parents.contains(id)) {
                delete(child.id);
            }
        }
    }

    private Entry file(HttpExchange exchange, String id) throws IOException {
        Entry e = mFiles.get(id);
        if (e == null) {
            error(exchange, 404, "File not found: " + id);
        }
        return e;
    }

    private static JSONObject json(HttpExchange exchange) throws IOException, JSONException {
        String body = new String(body(exchange), StandardCharsets.UTF_8).trim();
        return body.isEmpty() ? new JSONObject() : new JSONObject(body);
    }

    /** Sets the fields given in metadata (title, mimeType, parents, properties, labels.trashed). */
    private static void apply(Entry e, JSONObject metadata) throws JSONException {
        if (metadata.has("title")) {
            e.title = metadata.getString("title");
        }
        if (metadata.has("mimeType")) {
            e.mimeType = metadata.getString("mimeType");
        }
        if (metadata.has("parents")) {
            e.parents.clear();
            JSONArray parents = metadata.getJSONArray("parents");
            for (int i = 0; i < parents.length(); i++) {
                e.parents.add(parents.getJSONObject(i).getString("id"));
            }
        }
        if (e.parents.isEmpty()) {
            e.parents.add(ROOT_ID);
        }
        if (metadata.has("properties")) {
            JSONArray properties = metadata.getJSONArray("properties");
            for (int i = 0; i < properties.length(); i++) {
                JSONObject p = properties.getJSONObject(i);
                e.properties.put(p.getString("key"), p.optString("value"));
            }
        }
        if (metadata.has("labels") && metadata.getJSONObject("labels").has("trashed")) {
            e.trashed = metadata.getJSONObject("labels").getBoolean("trashed");
        }
    }

    private void sendFile(HttpExchange exchange, int code, Entry e) throws IOException, JSONException {
        send(exchange, code, "application/json", toJson(e).toString());
    }

    private JSONObject toJson(Entry e) throws JSONException {
        JSONObject o = new JSONObject().put("kind", "drive#file").put("id", e.id).put("title", e.title)
                .put("mimeType", e.mimeType).put("createdDate", date(e.created)).put("modifiedDate", date(e.modified))
                .put("labels", new JSONObject().put("trashed", e.trashed));
        JSONArray parents = new JSONArray();
        for (String parent : e.parents) {
            parents.put(new JSONObject().put("id", parent).put("isRoot", parent.equals(ROOT_ID)));
        }
        o.put("parents", parents);
        if (!e.properties.isEmpty()) {
            // as the service does, an empty list is left out
            JSONArray properties = new JSONArray();
            for (Map.Entry<String, String> p : e.properties.entrySet()) {
                properties.put(new JSONObject().put("key", p.getKey()).put("value", p.getValue()).put("visibility", "PRIVATE"));
            }
            o.put("properties", properties);
        }
        if (e.content != null) {
            o.put("fileSize", String.valueOf(e.content.length));
            o.put("downloadUrl", url() + "/drive/v2/files/" + e.id + "?alt=media");
        }
        return o;
    }

    private static String date(long time) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(time));
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        send(exchange, code, "application/json", "{\"error\":{\"code\":" + code + ",\"message\":"
                + JSONObject.quote(message) + ",\"errors\":[{\"message\":" + JSONObject.quote(message) + "}]}}");
    }

    /**
     * The q filter of a files list: terms joined by "and", "or", "not" and parentheses; a term is
     * 'id' in parents, or title, mimeType or trashed with =, != or contains and a value.
     */
    static class Query {
        private final List<String> mTokens = new ArrayList<String>();
        private int mPos;
        private final Node mRoot;

        interface Node {
            boolean matches(Entry e);
        }

        Query(String q) {
            Matcher t = Pattern.compile("\\s*('((?:\\\\.|[^'\\\\])*)'|!=|=|\\(|\\)|[A-Za-z_.]+)").matcher(q);
            int at = 0;
            while (at < q.length() && t.find(at) && t.start() == at) {
                mTokens.add(t.group(2) != null ? "'" + t.group(2).replaceAll("\\\\(.)", "$1") : t.group(1));
                at = t.end();
            }
            if (q.substring(at).trim().length() > 0) {
                throw new IllegalArgumentException("q: " + q);
            }
            mRoot = or();
            if (mPos != mTokens.size()) {
                throw new IllegalArgumentException("q: " + q);
            }
        }

        boolean matches(Entry e) {
            return mRoot.matches(e);
        }

        private String peek() {
            return mPos < mTokens.size() ? mTokens.get(mPos) : "";
        }

        private String next() {
            if (mPos >= mTokens.size()) {
                throw new IllegalArgumentException("q ends early");
            }
            return mTokens.get(mPos++);
        }

        private Node or() {
            Node left = and();
            while (peek().equalsIgnoreCase("or")) {
                next();
                final Node a = left, b = and();
                left = e -> a.matches(e) || b.matches(e);
            }
            return left;
        }

        private Node and() {
            Node left = unary();
            while (peek().equalsIgnoreCase("and")) {
                next();
                final Node a = left, b = unary();
                left = e -> a.matches(e) && b.matches(e);
            }
            return left;
        }

        private Node unary() {
            String token = next();
            if (token.equalsIgnoreCase("not")) {
                final Node n = unary();
                return e -> !n.matches(e);
            }
            if (token.equals("(")) {
                Node n = or();
                if (!next().equals(")")) {
                    throw new IllegalArgumentException("q: ) expected");
                }
                return n;
            }
            if (token.startsWith("'")) {
                final String id = token.substring(1);
                if (!next().equalsIgnoreCase("in") || !next().equals("parents")) {
                    throw new IllegalArgumentException("q: in parents expected");
                }
                return e -> e.parents.contains(id);
            }
            final String field = token;
            final String op = next();
            final String value = next();
            final String text = value.startsWith("'") ? value.substring(1) : value;
            if (!op.equals("=") && !op.equals("!=") && !op.equalsIgnoreCase("contains")) {
                throw new IllegalArgumentException("q: operator " + op);
            }
            return e -> {
                String actual;
                // Only title, mimeType and trashed can be compared here, besides the 'id' in
                // parents term; the Drive service also understands other query terms, such as
                // properties has or modifiedDate.
                if (field.equals("title")) {
                    actual = e.title;
                } else if (field.equals("mimeType")) {
                    actual = e.mimeType;
                } else if (field.equals("trashed")) {
                    actual = String.valueOf(e.trashed);
                } else {
                    throw new IllegalArgumentException("q: field " + field);
                }
                if (op.equalsIgnoreCase("contains")) {
                    return actual.contains(text);
                }
                return op.equals("=") == actual.equals(text);
            };
        }
    }
}
