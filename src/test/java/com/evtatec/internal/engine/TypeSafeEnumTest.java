package com.evtatec.internal.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.evtatec.analyzer.AnalyzerStrokeType;
import com.evtatec.document.AsyncCommand;
import com.evtatec.internal.analyzer.VO_ANALYZER_STROKE_TYPE;
import com.evtatec.internal.document.VO_DOCUMENT_T;
import com.evtatec.internal.inksearch.VO_INKSEARCH_ERR;
import com.evtatec.internal.inksearch.VO_INKSEARCH_T;
import com.evtatec.internal.text.VO_RECOGNIZER_PROP;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class TypeSafeEnumTest {

    @Test
    public void numbersConstantsAsCDoes() {
        // literals in DocumentFinder, TextIndexer and VO_RECOGNIZER_PROP rest on these
        assertEquals(806, VO_INKSEARCH_T.VO_Query.getValue());
        assertEquals(3204, VO_DOCUMENT_T.VO_ContentField.getValue());
        assertEquals((301 << 16) + 1, VO_RECOGNIZER_PROP.VO_CHAR_CANDIDATE_LIST_SIZE.getValue());
        assertEquals(19726342 + 1, VO_RECOGNIZER_PROP.VO_OVERRIDE_ACCENTUATION_SCHEME.getValue());
        // an explicit value makes the next constant follow it
        assertEquals(VO_INKSEARCH_ERR.VO_MISSING_INDEX.getValue() + 1, VO_INKSEARCH_ERR.VO_MISSING_QUERY.getValue());
        // a copied value leaves the numbering of the copying class alone
        assertEquals(VO_ANALYZER_STROKE_TYPE.VO_ANALYZER_STROKE_TYPE_TEXT.getValue(), AnalyzerStrokeType.TEXT.getValue());
        assertEquals(VO_ANALYZER_STROKE_TYPE.VO_ANALYZER_STROKE_TYPE_ERASED_TEXT.getValue(), AnalyzerStrokeType.ERASED_TEXT.getValue());
    }

    @Test
    public void valueOfFindsTheConstantOfANativeValue() throws Exception {
        int text = VO_ANALYZER_STROKE_TYPE.VO_ANALYZER_STROKE_TYPE_TEXT.getValue();
        assertSame(AnalyzerStrokeType.TEXT, TypeSafeEnum.valueOf(AnalyzerStrokeType.class, text)[0]);
        assertEquals("TEXT", AnalyzerStrokeType.TEXT.toString());
        assertSame(AsyncCommand.GET_INK, TypeSafeEnum.valueOf(AsyncCommand.class, AsyncCommand.GET_INK.getValue())[0]);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(AnalyzerStrokeType.SHAPE);
        out.close();
        Object back = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertSame(AnalyzerStrokeType.SHAPE, back);
    }

    @Test
    public void valueOfRefusesUnknownValuesAndTypes() {
        try {
            TypeSafeEnum.valueOf(AnalyzerStrokeType.class, 1000);
            fail("no constant holds 1000");
        } catch (IllegalArgumentException expected) {
            // refused
        }
        try {
            TypeSafeEnum.valueOf(String.class, 0);
            fail("String is no TypeSafeEnum");
        } catch (IllegalArgumentException expected) {
            // refused
        }
    }
}
