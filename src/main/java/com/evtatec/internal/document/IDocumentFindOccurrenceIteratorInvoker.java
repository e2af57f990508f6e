/*
 * Reads properties of a native find-occurrence iterator through the engine's interface call
 * mechanism. Each public getter resolves the interface for the given object, fills a fresh
 * parameter block with the engine and target handles, and invokes one function by index. The
 * string getters use a two-call protocol. The first call, with an empty voString, reports the byte
 * count, and the second fills a buffer of that size, which is then decoded as UTF-8. Score and
 * query index come back directly, with a negative value treated as failure and passed to
 * Library.getError.
 */
package com.evtatec.internal.document;

import com.evtatec.engine.EngineObject;
import com.evtatec.internal.engine.Int8;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.voString;

import java.io.UnsupportedEncodingException;

public final class IDocumentFindOccurrenceIteratorInvoker {
    /**
     * Interface identifier read once from VO_DOCUMENT_I and passed to Library.getInterface on
     * every call.
     */
    private static final int IFACE;
    /**
     * Function indexes within that interface; the page, field and label getters pass the matching
     * literals 3, 4 and 6, while the ink-segment, score and query-index getters use the constants.
     */
    private static final int GET_PAGE_ID = 3;
    private static final int GET_FIELD_ID = 4;
    private static final int GET_INK_SEGMENT = 5;
    private static final int GET_LABEL = 6;
    private static final int GET_SCORE = 7;
    private static final int GET_QUERY_INDEX = 8;

    static {
        IFACE = VO_DOCUMENT_I.VO_IDocumentFindOccurrenceIterator.getValue();
    }

    /**
     * Shared two-pass string read used by getPageId, getFieldId and getLabel; getterIndex selects
     * which native function answers both calls.
     */
    private final String getStringProperty(EngineObject obj, int getterIndex) {
        long engine = obj.getEngine().getNativeReference();
        long target = obj.getNativeReference();
        long iFace = Library.getInterface(engine, target, IFACE);
        voString string = new voString();
        // A zero byte count with no buffer attached makes the first call a size query; the
        // reported size is read back from byteCount below.
        string.byteCount.set(0);
        IDocumentFindOccurrenceIteratorInvoker.DefaultWithStringParameters parameters = new IDocumentFindOccurrenceIteratorInvoker.DefaultWithStringParameters();
        parameters.engine.set(engine);
        parameters.target.set(target);
        parameters.charset.set(0);
        parameters.string.set(string);
        boolean firstResult = Library.invokeBooleanInterfaceFunction(engine, iFace, getterIndex, parameters);
        if (!firstResult) {
            Library.getError(engine);
        }

        // For example, a reported count of 7 allocates seven Int8 cells and the second call writes
        // seven bytes into them; a count of 0 skips the second call and yields an empty string.
        int byteCount = (int)string.byteCount.get();
        String value;
        if (byteCount == 0) {
            value = "";
        } else {
            Int8[] strBytes = Int8.newArray(byteCount);
            // Only the address of the first element is passed, so the native side writes byteCount
            // contiguous bytes from there; reusing the same parameters object keeps engine, target
            // and charset identical between the two calls.
            string.bytes.set(strBytes[0]);
            boolean result = Library.invokeBooleanInterfaceFunction(engine, iFace, getterIndex, parameters);
            if (!result) {
                Library.getError(engine);
            }

            try {
                // UTF-8 support is required on every Java platform, so the catch branch is not
                // expected to run.
                value = new String(Int8.toByteArray(strBytes), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new AssertionError("Non comforming JVM");
            }
        }

        return value;
    }

    public final String getPageId(EngineObject obj) {
        return this.getStringProperty(obj, 3);
    }

    public final String getFieldId(EngineObject obj) {
        return this.getStringProperty(obj, 4);
    }

    /**
     * Performs the same size-then-fill read as getStringProperty, written out inline with
     * GET_INK_SEGMENT as the function index.
     */
    public final String getInkSegment(EngineObject obj) {
        long engine = obj.getEngine().getNativeReference();
        long target = obj.getNativeReference();
        long iFace = Library.getInterface(engine, target, IFACE);
        String inkSplitPath;
        {
            voString string = new voString();
            string.byteCount.set(0);
            DefaultWithStringParameters parameters = new DefaultWithStringParameters();
            parameters.engine.set(engine);
            parameters.target.set(target);
            parameters.charset.set(0);
            parameters.string.set(string);
            boolean result = Library.invokeBooleanInterfaceFunction(engine, iFace, GET_INK_SEGMENT, parameters);
            if (!result) {
                Library.getError(engine);
            }

            int inkSplitPathLength = (int)string.byteCount.get();
            String value;
            if (inkSplitPathLength == 0) {
                value = "";
            } else {
                Int8[] strBytes = Int8.newArray(inkSplitPathLength);
                string.bytes.set(strBytes[0]);
                boolean result2 = Library.invokeBooleanInterfaceFunction(engine, iFace, GET_INK_SEGMENT, parameters);
                if (!result2) {
                    Library.getError(engine);
                }

                try {
                    value = new String(Int8.toByteArray(strBytes), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new AssertionError("Non comforming JVM");
                }
            }
            inkSplitPath = value;
        }
        return inkSplitPath;
    }

    public final String getLabel(EngineObject obj) {
        return this.getStringProperty(obj, 6);
    }

    public final float getScore(EngineObject obj) {
        long engine = obj.getEngine().getNativeReference();
        long target = obj.getNativeReference();
        long iFace = Library.getInterface(engine, target, IFACE);
        DefaultParameters parameters = new DefaultParameters();
        parameters.engine.set(engine);
        parameters.target.set(target);
        float result = Library.invokeFloatInterfaceFunction(engine, iFace, GET_SCORE, parameters);
        // A negative float from the native call counts as failure; the value is returned unchanged
        // either way, after Library.getError has been called.
        if (result < 0f) {
            Library.getError(engine);
        }

        return result;
    }

    public final int getQueryIndex(EngineObject obj) {
        long engine = obj.getEngine().getNativeReference();
        long target = obj.getNativeReference();
        long iFace = Library.getInterface(engine, target, IFACE);
        DefaultParameters parameters = new DefaultParameters();
        parameters.engine.set(engine);
        parameters.target.set(target);
        int result = Library.invokeIntInterfaceFunction(engine, iFace, GET_QUERY_INDEX, parameters);
        // Same convention as getScore: only negative values mean failure, so a successful query
        // index is zero or greater.
        if (result < 0) {
            Library.getError(engine);
        }

        return result;
    }

    /**
     * Argument block for getters that take only the engine and target handles; every caller sets
     * both before invoking.
     */
    private static final class DefaultParameters extends ParameterList {
        final OpaquePointer engine;
        final OpaquePointer target;

        private DefaultParameters() {
            this.engine = new OpaquePointer();
            this.target = new OpaquePointer();
        }
    }

    /**
     * Argument block for string getters; string points at a voString whose byteCount and bytes
     * carry the size query and the output buffer.
     */
    private static final class DefaultWithStringParameters extends ParameterList {
        final OpaquePointer engine;
        final OpaquePointer target;
        final OpaquePointer charset;
        final Pointer string;

        private DefaultWithStringParameters() {
            this.engine = new OpaquePointer();
            this.target = new OpaquePointer();
            this.charset = new OpaquePointer();
            this.string = new Pointer();
        }
    }
}
