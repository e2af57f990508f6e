/*
 * Reads and writes the identifier and font data of a native font iterator via VO_IFontIterator.
 * getId uses the two-call string protocol: a size query with an empty voString, then a second call
 * into a buffer of the reported length, decoded as UTF-8. getData lets the native side fill a
 * voFontData and converts its string pointers to Java strings, mapping null pointers to null.
 * setData builds a voFontData2 from a FontData and encodes each non-null string as a C string.
 * Getting and setting share one parameter block type whose data field points at either struct.
 */
package com.evtatec.internal.document;

import com.evtatec.document.FontData;
import com.evtatec.engine.EngineObject;
import com.evtatec.internal.engine.Int8;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.NativeUtils;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.voString;

import java.io.UnsupportedEncodingException;

public final class IFontIteratorInvoker {
    private static final int IFACE;
    /**
     * Function indexes within VO_IFontIterator used by getId, getData and setData respectively.
     */
    private static final int GET_ID = 3;
    private static final int GET_DATA = 4;
    private static final int SET_DATA = 5;

    static {
        IFACE = VO_DOCUMENT_I.VO_IFontIterator.getValue();
    }

    public final String getId(EngineObject obj) {
        long engine = obj.getEngine().getNativeReference();
        long target = obj.getNativeReference();
        long iFace = Library.getInterface(engine, target, IFACE);
        String id;
        {
            voString string = new voString();
            // A zero byte count with no buffer makes the first call report the identifier's length
            // in bytes.
            string.byteCount.set(0);
            IFontIteratorInvoker.GetIdParameters parameters = new IFontIteratorInvoker.GetIdParameters();
            parameters.engine.set(engine);
            parameters.target.set(target);
            parameters.charset.set(0);
            parameters.string.set(string);
            boolean result = Library.invokeBooleanInterfaceFunction(engine, iFace, GET_ID, parameters);
            if (!result) {
                Library.getError(engine);
            }

            // Example: a reported length of 4 allocates four Int8 cells, whose first element's
            // address receives the bytes on the second call; a length of 0 returns an empty string
            // without a second call.
            int length1 = ((int)string.byteCount.get());
            if (length1 == 0) {
                id = "";
            } else {
                Int8[] strBytes = Int8.newArray(length1);
                string.bytes.set(strBytes[0]);
                boolean result2 = Library.invokeBooleanInterfaceFunction(engine, iFace, GET_ID, parameters);
                if (!result2) {
                    Library.getError(engine);
                }

                try {
                    // UTF-8 is a charset every Java platform must support, so the AssertionError
                    // branch is not expected to be reached.
                    id = new String(Int8.toByteArray(strBytes), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new AssertionError("Non comforming JVM");
                }
            }
        }
        return id;
    }

    public final FontData getData(EngineObject obj) {
        long engine = obj.getEngine().getNativeReference();
        long target = obj.getNativeReference();
        long iFace = Library.getInterface(engine, target, IFACE);
        voFontData fontData = new voFontData();
        IFontIteratorInvoker.GetSetDataParameters parameters = new IFontIteratorInvoker.GetSetDataParameters();
        parameters.engine.set(engine);
        parameters.target.set(target);
        parameters.data.set(fontData);
        boolean result = Library.invokeBooleanInterfaceFunction(engine, iFace, GET_DATA, parameters);
        if (!result) {
            Library.getError(engine);
        }

        // Each string field is a native char pointer: 0 becomes null, and any other value is
        // converted by voNewStringUTF; the three float fields are read as they are.
        String family = fontData.family.get() == 0L ? null : Library.voNewStringUTF(fontData.family.get());
        float weight = fontData.weight.get();
        float size = fontData.size.get();
        float lineHeight = fontData.lineHeight.get();
        String style = fontData.style.get() == 0L ? null : Library.voNewStringUTF(fontData.style.get());
        String variant = fontData.variant.get() == 0L ? null : Library.voNewStringUTF(fontData.variant.get());
        return new FontData(family, weight, size, lineHeight, style, variant);
    }

    public void setData(EngineObject obj, FontData data) {
        long engine = obj.getEngine().getNativeReference();
        long target = obj.getNativeReference();
        long iFace = Library.getInterface(engine, target, IFACE);
        voFontData2 fontData2 = new voFontData2();
        // A null string is skipped, so that field of voFontData2 keeps the value it was
        // constructed with; a non-null one is encoded by NativeUtils.toCStr and referenced by the
        // address of its first element.
        if (data.getFamily() != null) {
            Int8[] familyStr = NativeUtils.toCStr(data.getFamily());
            fontData2.family.set(familyStr[0]);
        }

        // The numeric fields are copied unconditionally; a null data argument has already failed
        // at data.getFamily() with a NullPointerException.
        fontData2.weight.set(data.getWeight());
        fontData2.size.set(data.getSize());
        fontData2.lineHeight.set(data.getLineHeight());
        if (data.getStyle() != null) {
            Int8[] styleStr = NativeUtils.toCStr(data.getStyle());
            fontData2.style.set(styleStr[0]);
        }

        if (data.getVariant() != null) {
            Int8[] variantStr = NativeUtils.toCStr(data.getVariant());
            fontData2.variant.set(variantStr[0]);
        }

        IFontIteratorInvoker.GetSetDataParameters parameters = new IFontIteratorInvoker.GetSetDataParameters();
        parameters.engine.set(engine);
        parameters.target.set(target);
        parameters.data.set(fontData2);
        boolean result = Library.invokeBooleanInterfaceFunction(engine, iFace, SET_DATA, parameters);
        if (!result) {
            Library.getError(engine);
        }

    }

    /**
     * Shared by getData and setData; data points at a voFontData when reading and at a voFontData2
     * when writing.
     */
    private static final class GetSetDataParameters extends ParameterList {
        final OpaquePointer engine;
        final OpaquePointer target;
        final Pointer data;

        private GetSetDataParameters() {
            this.engine = new OpaquePointer();
            this.target = new OpaquePointer();
            this.data = new Pointer();
        }
    }

    /**
     * String argument block for getId: engine, target, charset and a pointer to the voString that
     * carries the size and the buffer.
     */
    private static final class GetIdParameters extends ParameterList {
        final OpaquePointer engine;
        final OpaquePointer target;
        final OpaquePointer charset;
        final Pointer string;

        private GetIdParameters() {
            this.engine = new OpaquePointer();
            this.target = new OpaquePointer();
            this.charset = new OpaquePointer();
            this.string = new Pointer();
        }
    }
}
