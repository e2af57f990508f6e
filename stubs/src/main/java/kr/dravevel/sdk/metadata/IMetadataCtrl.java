/*
 * Stand-in for the smart pen SDK's notebook metadata interface (the maker's own SDK, not
 * available here): the members the app reads through it. MetadataCtrl implements it.
 */
package kr.dravevel.sdk.metadata;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import kr.dravevel.sdk.metadata.structure.Symbol;

public interface IMetadataCtrl {
    void parseBySAX(InputStream is) throws ParserConfigurationException, SAXException, IOException;

    float getPageWidth(int noteId, int pageId);

    float getPageHeight(int noteId, int pageId);

    float getPageMarginLeft(int noteId, int pageId);

    float getPageMarginTop(int noteId, int pageId);

    Symbol[] findApplicableSymbols(int noteId, int pageId);

    String getTitle(int noteId);

    int getKind(int noteId);

    ArrayList<Integer> getNoteTypeList(int kind);

    String getExtraInfo(int noteId);

    int getOwnerCode(int noteId);

    int getSectionCode(int noteId);

    int getStartPage(int noteId);

    int getTotalPages(int noteId);
}
