/*
 * Local replacement for the OneNote service that the app's OneNote sync talks to (see
 * LocalServer; the system property moleskinenote.onenote.url points AbsOneNoteAsync at url()).
 * It keeps what it is given: notebooks, their sections and the pages posted into a section (the
 * title of the page's HTML part and its InkML part). Requests need a bearer token (401 without
 * one); a name already used among its siblings is a conflict (409); an unknown id is 404.
 */
package stubserver.local;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneNoteServer extends LocalServer {

    /** A notebook, or a section of the notebook parentId. */
    public static class Item {
        public final String id = UUID.randomUUID().toString();
        public final String name;
        public final String parentId;

        Item(String name, String parentId) {
            this.name = name;
            this.parentId = parentId;
        }

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("id", id).put("name", name);
        }
    }

    /** A page posted into the section sectionId. */
    public static class Page {
        public final String id = UUID.randomUUID().toString();
        public final String sectionId;
        public final String title;
        public final String inkml;

        Page(String sectionId, String title, String inkml) {
            this.sectionId = sectionId;
            this.title = title;
            this.inkml = inkml;
        }
    }

    private static final Pattern NOTEBOOKS = Pattern.compile("/me/notes/notebooks");
    private static final Pattern SECTIONS = Pattern.compile("/me/notes/notebooks/([^/]+)/sections");
    private static final Pattern PAGES = Pattern.compile("/me/notes/sections/([^/]+)/pages");
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL);

    private final List<Item> mNotebooks = new ArrayList<Item>();
    private final List<Item> mSections = new ArrayList<Item>();
    private final List<Page> mPages = new ArrayList<Page>();

    public synchronized List<Item> notebooks() {
        return new ArrayList<Item>(mNotebooks);
    }

    public synchronized List<Item> sections() {
        return new ArrayList<Item>(mSections);
    }

    public synchronized List<Page> pages() {
        return new ArrayList<Page>(mPages);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() == 7 || auth.equals("Bearer null")) {
            error(exchange, 401, "Unauthorized");
            return;
        }
        String path = exchange.getRequestURI().getPath();
        int at = path.indexOf("/me/notes/");
        path = at < 0 ? path : path.substring(at);
        String method = exchange.getRequestMethod();
        try {
            Matcher m;
            if (NOTEBOOKS.matcher(path).matches()) {
                if (method.equals("GET")) {
                    list(exchange, mNotebooks, null);
                } else {
                    create(exchange, mNotebooks, null);
                }
            } else if ((m = SECTIONS.matcher(path)).matches()) {
                if (find(mNotebooks, m.group(1)) == null) {
                    error(exchange, 404, "No notebook " + m.group(1));
                } else if (method.equals("GET")) {
                    list(exchange, mSections, m.group(1));
                } else {
                    create(exchange, mSections, m.group(1));
                }
            } else if ((m = PAGES.matcher(path)).matches() && method.equals("POST")) {
                postPage(exchange, m.group(1));
            } else {
                error(exchange, 404, "No such resource " + path);
            }
        } catch (JSONException e) {
            error(exchange, 400, "Bad JSON: " + e.getMessage());
        }
    }

    private void list(HttpExchange exchange, List<Item> items, String parentId) throws IOException, JSONException {
        JSONArray value = new JSONArray();
        for (Item item : items) {
            if (parentId == null || parentId.equals(item.parentId)) {
                value.put(item.toJson());
            }
        }
        send(exchange, 200, "application/json", new JSONObject().put("value", value).toString());
    }

    private void create(HttpExchange exchange, List<Item> items, String parentId) throws IOException, JSONException {
        String name = new JSONObject(new String(body(exchange), StandardCharsets.UTF_8)).optString("name");
        if (name.trim().isEmpty()) {
            error(exchange, 400, "A name is required");
            return;
        }
        for (Item item : items) {
            if ((parentId == null || parentId.equals(item.parentId)) && item.name.equalsIgnoreCase(name)) {
                error(exchange, 409, "The name " + name + " is already used");
                return;
            }
        }
        Item item = new Item(name, parentId);
        items.add(item);
        send(exchange, 201, "application/json", item.toJson().toString());
    }

    /** A multipart form: the part named Presentation (HTML) is required, an InkML part is kept. */
    private void postPage(HttpExchange exchange, String sectionId) throws IOException, JSONException {
        if (find(mSections, sectionId) == null) {
            error(exchange, 404, "No section " + sectionId);
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            error(exchange, 400, "A multipart body is required");
            return;
        }
        String boundary = "--" + type.substring(b + "boundary=".length()).trim();
        String html = null;
        String inkml = null;
        for (String part : new String(body(exchange), StandardCharsets.UTF_8).split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4).trim();
            if (headers.contains("name=Presentation") || headers.contains("name=\"Presentation\"")) {
                html = content;
            } else if (headers.contains("application/inkml+xml")) {
                inkml = content;
            }
        }
        if (html == null) {
            error(exchange, 400, "The Presentation part is missing");
            return;
        }
        Matcher title = TITLE.matcher(html);
        Page page = new Page(sectionId, title.find() ? title.group(1) : "", inkml);
        mPages.add(page);
        send(exchange, 201, "application/json", new JSONObject().put("id", page.id).put("title", page.title).toString());
    }

    private static Item find(List<Item> items, String id) {
        for (Item item : items) {
            if (item.id.equals(id)) {
                return item;
            }
        }
        return null;
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        send(exchange, code, "application/json", "{\"error\":{\"code\":\"" + code + "\",\"message\":" + JSONObject.quote(message) + "}}");
    }
}
