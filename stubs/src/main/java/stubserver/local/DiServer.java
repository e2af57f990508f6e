/*
 * Local replacement for a notebook's digital-ink (DI) server, the address that the notebook
 * catalogue gives as a note's di_url (see LocalServer): it keeps each page posted to it, with the
 * headers that name the page, and answers 200.
 */
package stubserver.local;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DiServer extends LocalServer {

    /** One page as posted. */
    public static class Page {
        public final String path;
        public final String section, owner, note, page, type, addr;
        public final byte[] body;

        Page(HttpExchange exchange, byte[] body) {
            path = exchange.getRequestURI().getPath();
            section = exchange.getRequestHeaders().getFirst("section");
            owner = exchange.getRequestHeaders().getFirst("owner");
            note = exchange.getRequestHeaders().getFirst("note");
            page = exchange.getRequestHeaders().getFirst("page");
            type = exchange.getRequestHeaders().getFirst("type");
            addr = exchange.getRequestHeaders().getFirst("addr");
            this.body = body;
        }
    }

    private final List<Page> mPages = new ArrayList<Page>();

    /** The pages posted so far, in order. */
    public synchronized List<Page> pages() {
        return new ArrayList<Page>(mPages);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "POST only");
            return;
        }
        byte[] body = body(exchange);
        if (body.length == 0) {
            send(exchange, 400, "text/plain", "empty page");
            return;
        }
        mPages.add(new Page(exchange, body));
        send(exchange, 200, "text/plain", "OK");
    }
}
