/*
 * Stand-in for the smart pen SDK's notebook metadata (the maker's own SDK, not available here):
 * keeps what the .nproj files parsed by parseBySAX say about each notebook type and answers the
 * app's questions about pages, offsets and printed symbols.
 *
 * The .nproj format of this stand-in (all sizes and coordinates in pen units):
 * <nproj>
 *   <book section="3" owner="27" note="701" kind="0" title="..." start_page="1" total_pages="240"
 *         offset_left="0" offset_top="0" extra="..."/>
 *   <page width="54.84" height="88.58" margin_left="3" margin_top="3"/>   every page
 *   <page number="5" width="..." height="..." margin_left="..." margin_top="..."/>   one page
 *   <symbol page="1" name="..." action="..." param="email" left="" top="" right="" bottom=""/>
 * </nproj>
 * kind 1 is a diary (Franklin) notebook, kind 2 one whose dots need the note offsets added.
 * A file parsed later replaces what an earlier one said about the same note.
 */
package kr.dravevel.sdk.metadata;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import kr.dravevel.sdk.ink.structure.Stroke;
import kr.dravevel.sdk.metadata.structure.Symbol;

public class MetadataCtrl implements IMetadataCtrl {

    private static MetadataCtrl instance;

    private final Map<Integer, Book> books = new ConcurrentHashMap<Integer, Book>();

    private static final class Page {
        float width, height, marginLeft, marginTop;
    }

    private static final class Book {
        int section, owner, note, kind, startPage, totalPages;
        String title, extra;
        float offsetLeft, offsetTop;
        Page allPages;
        final Map<Integer, Page> pages = new HashMap<Integer, Page>();
        final List<Symbol> symbols = new ArrayList<Symbol>();
    }

    private MetadataCtrl() {
    }

    public static synchronized MetadataCtrl getInstance() {
        if (instance == null) {
            instance = new MetadataCtrl();
        }
        return instance;
    }

    @Override
    public void parseBySAX(InputStream is) throws ParserConfigurationException, SAXException, IOException {
        final Book[] result = new Book[1];
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(is, new DefaultHandler() {
                @Override
                public void startElement(String uri, String localName, String qName, Attributes a) throws SAXException {
                    String tag = localName == null || localName.length() == 0 ? qName : localName;
                    if ("book".equals(tag)) {
                        Book b = new Book();
                        b.note = intAttr(a, "note", Integer.MIN_VALUE);
                        if (b.note == Integer.MIN_VALUE) throw new SAXException("book without note");
                        b.section = intAttr(a, "section", 0);
                        b.owner = intAttr(a, "owner", 0);
                        b.kind = intAttr(a, "kind", 0);
                        b.startPage = intAttr(a, "start_page", 1);
                        b.totalPages = intAttr(a, "total_pages", 0);
                        b.title = a.getValue("title");
                        b.extra = a.getValue("extra");
                        b.offsetLeft = floatAttr(a, "offset_left");
                        b.offsetTop = floatAttr(a, "offset_top");
                        result[0] = b;
                    } else if ("page".equals(tag) || "symbol".equals(tag)) {
                        Book b = result[0];
                        if (b == null) throw new SAXException("<" + tag + "> before <book>");
                        if ("page".equals(tag)) {
                            Page p = new Page();
                            p.width = floatAttr(a, "width");
                            p.height = floatAttr(a, "height");
                            p.marginLeft = floatAttr(a, "margin_left");
                            p.marginTop = floatAttr(a, "margin_top");
                            if (a.getValue("number") == null) b.allPages = p;
                            else b.pages.put(intAttr(a, "number", 0), p);
                        } else {
                            b.symbols.add(new Symbol(b.note, intAttr(a, "page", 0), a.getValue("name"),
                                    a.getValue("action"), a.getValue("param"),
                                    floatAttr(a, "left"), floatAttr(a, "top"),
                                    floatAttr(a, "right"), floatAttr(a, "bottom")));
                        }
                    }
                }
            });
        } finally {
            is.close();
        }
        if (result[0] == null) throw new SAXException("no <book> in nproj");
        books.put(result[0].note, result[0]);
    }

    private static int intAttr(Attributes a, String name, int def) throws SAXException {
        String v = a.getValue(name);
        if (v == null || v.length() == 0) return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new SAXException("bad " + name + ": " + v);
        }
    }

    private static float floatAttr(Attributes a, String name) throws SAXException {
        String v = a.getValue(name);
        if (v == null || v.length() == 0) return 0;
        try {
            return Float.parseFloat(v.trim());
        } catch (NumberFormatException e) {
            throw new SAXException("bad " + name + ": " + v);
        }
    }

    private Page page(int noteId, int pageId) {
        Book b = books.get(noteId);
        if (b == null) return null;
        Page p = b.pages.get(pageId);
        return p != null ? p : b.allPages;
    }

    @Override
    public float getPageWidth(int noteId, int pageId) {
        Page p = page(noteId, pageId);
        return p == null ? 0 : p.width;
    }

    @Override
    public float getPageHeight(int noteId, int pageId) {
        Page p = page(noteId, pageId);
        return p == null ? 0 : p.height;
    }

    @Override
    public float getPageMarginLeft(int noteId, int pageId) {
        Page p = page(noteId, pageId);
        return p == null ? 0 : p.marginLeft;
    }

    @Override
    public float getPageMarginTop(int noteId, int pageId) {
        Page p = page(noteId, pageId);
        return p == null ? 0 : p.marginTop;
    }

    public float getNoteOffsetLeft(int noteId) {
        Book b = books.get(noteId);
        return b == null ? 0 : b.offsetLeft;
    }

    public float getNoteOffsetTop(int noteId) {
        Book b = books.get(noteId);
        return b == null ? 0 : b.offsetTop;
    }

    /** All symbols of the page; empty when the page has none. */
    @Override
    public Symbol[] findApplicableSymbols(int noteId, int pageId) {
        ArrayList<Symbol> found = new ArrayList<Symbol>();
        Book b = books.get(noteId);
        if (b != null) {
            for (Symbol s : b.symbols) {
                if (s.pageId == pageId) found.add(s);
            }
        }
        return found.toArray(new Symbol[found.size()]);
    }

    /** The symbols of the page whose rectangle holds the point (edges included). */
    public Symbol[] findApplicableSymbols(int noteId, int pageId, float x, float y) {
        ArrayList<Symbol> found = new ArrayList<Symbol>();
        for (Symbol s : findApplicableSymbols(noteId, pageId)) {
            if (x >= s.left && x <= s.right && y >= s.top && y <= s.bottom) found.add(s);
        }
        return found.toArray(new Symbol[found.size()]);
    }

    /**
     * The symbols of the stroke's page that hold the centre of the stroke's bounding box, so that
     * a tick or a circle drawn on a printed symbol selects it.
     */
    public Symbol[] findApplicableSymbols(Stroke stroke) {
        if (stroke == null || stroke.size() == 0) return new Symbol[0];
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < stroke.size(); i++) {
            float x = stroke.get(i).x, y = stroke.get(i).y;
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
        return findApplicableSymbols(stroke.noteId, stroke.pageId, (minX + maxX) / 2, (minY + maxY) / 2);
    }

    @Override
    public String getTitle(int noteId) {
        Book b = books.get(noteId);
        return b == null ? null : b.title;
    }

    @Override
    public int getKind(int noteId) {
        Book b = books.get(noteId);
        return b == null ? 0 : b.kind;
    }

    /** The parsed note types of that kind, in ascending order; a new list on each call. */
    @Override
    public ArrayList<Integer> getNoteTypeList(int kind) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (Book b : books.values()) {
            if (b.kind == kind) list.add(b.note);
        }
        Collections.sort(list);
        return list;
    }

    @Override
    public String getExtraInfo(int noteId) {
        Book b = books.get(noteId);
        return b == null ? null : b.extra;
    }

    @Override
    public int getOwnerCode(int noteId) {
        Book b = books.get(noteId);
        return b == null ? 0 : b.owner;
    }

    @Override
    public int getSectionCode(int noteId) {
        Book b = books.get(noteId);
        return b == null ? 0 : b.section;
    }

    @Override
    public int getStartPage(int noteId) {
        Book b = books.get(noteId);
        return b == null ? 0 : b.startPage;
    }

    @Override
    public int getTotalPages(int noteId) {
        Book b = books.get(noteId);
        return b == null ? 0 : b.totalPages;
    }
}
