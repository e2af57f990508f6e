/*
 * Wraps a native text-inspection interface so Java callers can hit-test points, build cursors from
 * selections or fields, read label text, walk characters, words and lines, and expand or select
 * intervals. Every public method follows the same path: reject a null target, read the engine and
 * target native references, look up the interface named by IFACE on that target, fill a
 * method-specific ParameterList subclass, and invoke one function of that interface by its index
 * constant. Each result is checked against a failure value (a zero pointer, false, or a negative
 * count), and on failure Library.getError is called for the engine. Each call builds its own
 * parameter list and the class has no instance fields, so calls do not depend on one another's
 * order.
 */
package com.evtatec.internal.document;

import com.evtatec.document.ContentField;
import com.evtatec.document.PageSelection;
import com.evtatec.document.TextBoundary;
import com.evtatec.document.TextInterval;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidObjectException;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.geometry.Point;
import com.evtatec.ink.SelectionModifier;
import com.evtatec.internal.engine.Int8;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.voString;
import com.evtatec.internal.geometry.voPoint;

import java.io.UnsupportedEncodingException;

/**
 * Holds only static constants, so every instance behaves the same and each method works purely
 * from its arguments.
 */
public final class ITextInspectorInvoker
{

    /**
     * Interface identifier read once when the class loads; every method passes it to
     * Library.getInterface to find the text inspector interface on the given target.
     */
    private final static int IFACE = VO_DOCUMENT_I.VO_ITextInspector.getValue();

    /**
     * Hit-tests a point against the target and returns the native reference of the cursor found
     * there, or 0 when the call fails. A null field is sent as 0, so it may be left out; point
     * must be non-null because its coordinates are read without a check.
     */
    public final long hitCursor(final EngineObject target, final Point point, ContentField field) throws NullPointerException,
            IllegalStateException, InvalidObjectException
    {
        if (target == null)
        {
            throw new NullPointerException("invalid target: null is not allowed");
        }
        final long enginePtr = target.getEngine().getNativeReference();
        final long targetPtr = target.getNativeReference();
        // A null field becomes a 0 reference here rather than an exception.
        final long fieldPtr = field == null ? 0 : field.getNativeReference();
        final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
        final PointAndFieldParameters pl = new PointAndFieldParameters(null);
        pl.engine.set(enginePtr);
        pl.target.set(targetPtr);
        // The coordinates are copied into a fresh voPoint struct, which the Pointer slot then
        // carries to the native call.
        final voPoint p = new voPoint();
        p.x.set(point.x);
        p.y.set(point.y);
        pl.point.set(p);
        pl.field.set(fieldPtr);
        // A 0 result is handled with the two-argument getError passing false, unlike the
        // one-argument form used by the other methods, and 0 is then returned as is, so callers
        // must test for it.
        final long cursorPtr = Library.invokePointerInterfaceFunction(enginePtr, iface, HIT_CURSOR, pl);
        if (cursorPtr == 0)
        {
            // silent failure
            Library.getError(enginePtr, false);
        }
        return cursorPtr;
    }

    /**
     * Same flow as hitCursor, including the optional field and the getError call with false on a 0
     * result, but invokes HIT_CHAR and returns the native reference it yields.
     */
    public final long hitChar(final EngineObject target, final Point point, ContentField field) throws NullPointerException,
            IllegalStateException, InvalidOperationException, InvalidObjectException
    {
        if (target == null)
        {
            throw new NullPointerException("invalid target: null is not allowed");
        }
        final long enginePtr = target.getEngine().getNativeReference();
        final long targetPtr = target.getNativeReference();
        final long fieldPtr = field == null ? 0 : field.getNativeReference();
        final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
        final PointAndFieldParameters pl = new PointAndFieldParameters(null);
        pl.engine.set(enginePtr);
        pl.target.set(targetPtr);
        final voPoint p = new voPoint();
        p.x.set(point.x);
        p.y.set(point.y);
        pl.point.set(p);
        pl.field.set(fieldPtr);
        final long charPtr = Library.invokePointerInterfaceFunction(enginePtr, iface, HIT_CHAR, pl);
        if (charPtr == 0)
        {
            // silent failure
            Library.getError(enginePtr, false);
        }
        return charPtr;
    }

    /**
     * Builds a cursor from an existing selection object, optionally narrowed by a field that is
     * sent as 0 when null. The selection must be non-null, since its native reference is read
     * directly.
     */
    public final long fromSelection(final EngineObject target, final EngineObject selection, ContentField field)
            throws NullPointerException, IllegalStateException,
            InvalidOperationException, InvalidObjectException
    {
        if (target == null)
        {
            throw new NullPointerException("invalid target: null is not allowed");
        }
        final long enginePtr = target.getEngine().getNativeReference();
        final long targetPtr = target.getNativeReference();
        final long selectionPtr = selection.getNativeReference();
        final long fieldPtr = field == null ? 0 : field.getNativeReference();
        final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
        final FromSelectionParameters pl = new FromSelectionParameters(null);
        pl.engine.set(enginePtr);
        pl.target.set(targetPtr);
        pl.selection.set(selectionPtr);
        pl.field.set(fieldPtr);
        final long cursorPtr = Library.invokePointerInterfaceFunction(enginePtr, iface, FROM_SELECTION, pl);
        if (cursorPtr == 0)
        {
            // Unlike the hit-test methods, a 0 result goes through the one-argument getError; if
            // control returns, the 0 is passed back to the caller.
            Library.getError(enginePtr);
        }
        return cursorPtr;
    }

    /**
     * Builds a cursor from a field through FROM_FIELD. The field is required here, unlike in
     * hitCursor, because its native reference is read with no null check.
     */
    public final long fromField(final EngineObject target, ContentField field) throws NullPointerException,
            IllegalStateException, InvalidOperationException,
            InvalidObjectException
    {
        if (target == null)
        {
            throw new NullPointerException("invalid target: null is not allowed");
        }
        final long enginePtr = target.getEngine().getNativeReference();
        final long targetPtr = target.getNativeReference();
        final long fieldPtr = field.getNativeReference();
        final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
        final DefaultFieldParameters pl = new DefaultFieldParameters(null);
        pl.engine.set(enginePtr);
        pl.target.set(targetPtr);
        pl.field.set(fieldPtr);
        final long cursorPtr = Library.invokePointerInterfaceFunction(enginePtr, iface, FROM_FIELD, pl);
        if (cursorPtr == 0)
        {
            Library.getError(enginePtr);
        }
        return cursorPtr;
    }

    /**
     * Returns the native page reference that GET_PAGE reports for the target; only the engine and
     * target slots are needed, so the smallest parameter block is used.
     */
    public final long getPage(final EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException
    {
        if (target == null)
        {
            throw new NullPointerException("invalid target: null is not allowed");
        }
        final long enginePtr = target.getEngine().getNativeReference();
        final long targetPtr = target.getNativeReference();
        final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
        final DefaultParameters pl = new DefaultParameters(null);
        pl.engine.set(enginePtr);
        pl.target.set(targetPtr);
        final long pagePtr = Library.invokePointerInterfaceFunction(enginePtr, iface, GET_PAGE, pl);
        if (pagePtr == 0)
        {
            Library.getError(enginePtr);
        }
        return pagePtr;
    }

    /**
     * Reads the label of an interval as a Java string in two passes over the same GET_LABEL
     * function: one to learn the size in bytes, one to fill a buffer of that size. interval must
     * be non-null.
     */
    public final String getLabel(final EngineObject target, TextInterval interval) throws NullPointerException, IllegalStateException,
            InvalidOperationException, InvalidObjectException, IndexOutOfBoundsException
    {
        if (target == null)
        {
            throw new NullPointerException("invalid target: null is not allowed");
        }
        final long enginePtr = target.getEngine().getNativeReference();
        final long targetPtr = target.getNativeReference();
        final long intervalPtr = interval.getNativeReference();
        final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
        final GetLabelParameters pl = new GetLabelParameters(null);
        pl.engine.set(enginePtr);
        pl.target.set(targetPtr);
        pl.interval.set(intervalPtr);
        pl.charset.set(0L);
        // byteCount starts at 0 and bytes is left unset, so the first call has no buffer to fill
        // and is read only for the size it writes back into byteCount.
        voString string = new voString();
        string.byteCount.set(0L);
        pl.string.set(string);
        // first call retrieves the label size, second call fills the buffer
        if (!Library.invokeBooleanInterfaceFunction(enginePtr, iface, GET_LABEL, pl))
        {
            Library.getError(enginePtr);
        }
        // The long size is narrowed to int. Example: a 5-byte label leaves byteCount at 5; an Int8
        // array of 5 is allocated, its first element becomes the buffer start, and the second call
        // fills those 5 bytes.
        final int byteCount = (int) string.byteCount.get();
        final String text;
        // A zero size skips the second native call altogether and returns an empty string.
        if (byteCount == 0)
        {
            text = "";
        }
        else
        {
            final Int8[] bytes = Int8.newArray(byteCount);
            // The same pl and string struct are reused for the second call, now with bytes set to
            // the first element of the new array and byteCount still holding the size from the
            // first call.
            string.bytes.set(bytes[0]);
            if (!Library.invokeBooleanInterfaceFunction(enginePtr, iface, GET_LABEL, pl))
            {
                Library.getError(enginePtr);
            }
            try
            {
                // The filled Int8 values are turned back into a Java byte array and decoded as
                // UTF-8.
                text = new String(Int8.toByteArray(bytes), "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                // UTF-8 is a charset every Java platform must support, so this branch cannot run.
                throw new AssertionError("unreachable code");
            }

        }
        return text;
    }

    /**
     * Returns a new voCharInfo for the character at index within field. The struct is handed over
     * by pointer through the info slot for the native call to fill; field must be non-null.
     */
    public final voCharInfo getCharAt(final EngineObject target, ContentField field, final int index) throws NullPointerException,
            IllegalStateException, InvalidOperationException,
            InvalidObjectException, IndexOutOfBoundsException
    {
        if (target == null)
        {
            throw new NullPointerException("invalid target: null is not allowed");
        }
        final long enginePtr = target.getEngine().getNativeReference();
        final long targetPtr = target.getNativeReference();
        final long fieldPtr = field.getNativeReference();
        final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
        final GetItemAtParameters pl = new GetItemAtParameters(null);
        pl.engine.set(enginePtr);
        pl.target.set(targetPtr);
        pl.field.set(fieldPtr);
        pl.index.set(index);
        voCharInfo info = new voCharInfo();
        pl.info.set(info);
        if (!Library.invokeBooleanInterfaceFunction(enginePtr, iface, GET_CHAR_AT, pl))
        {
            Library.getError(enginePtr);
        }
        return info;
    }

    /**
     * Returns the number of characters in field. A negative result marks failure and is routed to
     * getError, while 0 is a normal count.
     */
    public final int getCharCount(final EngineObject target, ContentField field) throws NullPointerException, IllegalStateException,
            InvalidOperationException,
            InvalidObjectException
    {
        if (target == null)
        {
            throw new NullPointerException("invalid target: null is not allowed");
        }
        final long enginePtr = target.getEngine().getNativeReference();
        final long targetPtr = target.getNativeReference();
        final long fieldPtr = field.getNativeReference();
        final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
        final GetItemCountParameters pl = new GetItemCountParameters(null);
        pl.engine.set(enginePtr);
        pl.target.set(targetPtr);
        pl.field.set(fieldPtr);
        final int charCount = Library.invokeIntInterfaceFunction(enginePtr, iface, GET_CHAR_COUNT, pl);
        if (charCount < 0)
        {
            Library.getError(enginePtr);
        }
        return charCount;
    }

    /**
     * Same shape as getCharAt, but places a voWordInfo in the info slot and invokes GET_WORD_AT.
     */
    public final voWordInfo getWordAt(final EngineObject target, ContentField field, final int index) throws NullPointerException,
            IllegalStateException, InvalidOperationException,
            InvalidObjectException, IndexOutOfBoundsException
    {
        if (target == null)
        {
            throw new NullPointerException("invalid target: null is not allowed");
        }
        final long enginePtr = target.getEngine().getNativeReference();
        final long targetPtr = target.getNativeReference();
        final long fieldPtr = field.getNativeReference();
        final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
        final GetItemAtParameters pl = new GetItemAtParameters(null);
        pl.engine.set(enginePtr);
        pl.target.set(targetPtr);
        pl.field.set(fieldPtr);
        pl.index.set(index);
        voWordInfo info = new voWordInfo();
        pl.info.set(info);
        if (!Library.invokeBooleanInterfaceFunction(enginePtr, iface, GET_WORD_AT, pl))
        {
            Library.getError(enginePtr);
        }
        return info;
    }

    /**
     * Word counterpart of getCharCount: a negative result goes to getError, and zero or more is
     * returned as the count.
     */
    public final int getWordCount(final EngineObject target, ContentField field) throws NullPointerException, IllegalStateException,
            InvalidOperationException,
            InvalidObjectException
    {
        if (target == null)
        {
            throw new NullPointerException("invalid target: null is not allowed");
        }
        final long enginePtr = target.getEngine().getNativeReference();
        final long targetPtr = target.getNativeReference();
        final long fieldPtr = field.getNativeReference();
        final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
        final GetItemCountParameters pl = new GetItemCountParameters(null);
        pl.engine.set(enginePtr);
        pl.target.set(targetPtr);
        pl.field.set(fieldPtr);
        final int wordCount = Library.invokeIntInterfaceFunction(enginePtr, iface, GET_WORD_COUNT, pl);
        if (wordCount < 0)
        {
            Library.getError(enginePtr);
        }
        return wordCount;
    }

    /**
     * Line counterpart of getCharAt, filling a voLineInfo through GET_LINE_AT.
     */
    public final voLineInfo getLineAt(final EngineObject target, ContentField field, final int index) throws NullPointerException,
            IllegalStateException, InvalidOperationException,
            InvalidObjectException, IndexOutOfBoundsException
    {
        if (target == null)
        {
            throw new NullPointerException("invalid target: null is not allowed");
        }
        final long enginePtr = target.getEngine().getNativeReference();
        final long targetPtr = target.getNativeReference();
        final long fieldPtr = field.getNativeReference();
        final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
        final GetItemAtParameters pl = new GetItemAtParameters(null);
        pl.engine.set(enginePtr);
        pl.target.set(targetPtr);
        pl.field.set(fieldPtr);
        pl.index.set(index);
        voLineInfo info = new voLineInfo();
        pl.info.set(info);
        if (!Library.invokeBooleanInterfaceFunction(enginePtr, iface, GET_LINE_AT, pl))
        {
            Library.getError(enginePtr);
        }
        return info;
    }

    /**
     * Line counterpart of getCharCount; a negative value from GET_LINE_COUNT is treated as
     * failure.
     */
    public final int getLineCount(final EngineObject target, ContentField field) throws NullPointerException, IllegalStateException,
            InvalidOperationException,
            InvalidObjectException
    {
        if (target == null)
        {
            throw new NullPointerException("invalid target: null is not allowed");
        }
        final long enginePtr = target.getEngine().getNativeReference();
        final long targetPtr = target.getNativeReference();
        final long fieldPtr = field.getNativeReference();
        final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
        final GetItemCountParameters pl = new GetItemCountParameters(null);
        pl.engine.set(enginePtr);
        pl.target.set(targetPtr);
        pl.field.set(fieldPtr);
        final int lineCount = Library.invokeIntInterfaceFunction(enginePtr, iface, GET_LINE_COUNT, pl);
        if (lineCount < 0)
        {
            Library.getError(enginePtr);
        }
        return lineCount;
    }

    /**
     * Returns the native reference of the character segment for interval, or 0 after getError on
     * failure. The interval reference is carried in the slot named cursor of
     * DefaultCursorParameters.
     */
    public final long getCharSegment(final EngineObject target, TextInterval interval) throws NullPointerException,
            IllegalStateException, InvalidOperationException,
            InvalidObjectException, IndexOutOfBoundsException
    {
        if (target == null)
        {
            throw new NullPointerException("invalid target: null is not allowed");
        }
        final long enginePtr = target.getEngine().getNativeReference();
        final long targetPtr = target.getNativeReference();
        final long intervalPtr = interval.getNativeReference();
        final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
        final DefaultCursorParameters pl = new DefaultCursorParameters(null);
        pl.engine.set(enginePtr);
        pl.target.set(targetPtr);
        pl.cursor.set(intervalPtr);
        final long segmentPtr = Library.invokePointerInterfaceFunction(enginePtr, iface, GET_CHAR_SEGMENT, pl);
        if (segmentPtr == 0)
        {
            Library.getError(enginePtr);
        }
        return segmentPtr;
    }

    /**
     * Identical to getCharSegment except that it invokes GET_WORD_SEGMENT.
     */
    public final long getWordSegment(final EngineObject target, TextInterval interval) throws NullPointerException,
            IllegalStateException, InvalidOperationException,
            InvalidObjectException, IndexOutOfBoundsException
    {
        if (target == null)
        {
            throw new NullPointerException("invalid target: null is not allowed");
        }
        final long enginePtr = target.getEngine().getNativeReference();
        final long targetPtr = target.getNativeReference();
        final long intervalPtr = interval.getNativeReference();
        final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
        final DefaultCursorParameters pl = new DefaultCursorParameters(null);
        pl.engine.set(enginePtr);
        pl.target.set(targetPtr);
        pl.cursor.set(intervalPtr);
        final long segmentPtr = Library.invokePointerInterfaceFunction(enginePtr, iface, GET_WORD_SEGMENT, pl);
        if (segmentPtr == 0)
        {
            Library.getError(enginePtr);
        }
        return segmentPtr;
    }

    /**
     * Sends interval with the integer codes of the begin and end boundaries to EXPAND. Nothing is
     * returned, and a false result is routed to getError. All three arguments must be non-null,
     * since each is read directly.
     */
    public final void expand(final EngineObject target, TextInterval interval, TextBoundary beginBoundary, TextBoundary endBoundary)
            throws NullPointerException, IllegalStateException,
            InvalidOperationException, InvalidObjectException,
            IndexOutOfBoundsException
    {
        if (target == null)
        {
            throw new NullPointerException("invalid target: null is not allowed");
        }
        final long enginePtr = target.getEngine().getNativeReference();
        final long targetPtr = target.getNativeReference();
        final long intervalPtr = interval.getNativeReference();
        final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
        final ExpandParameters pl = new ExpandParameters(null);
        pl.engine.set(enginePtr);
        pl.target.set(targetPtr);
        pl.interval.set(intervalPtr);
        pl.beginBoundary.set(beginBoundary.getValue());
        pl.endBoundary.set(endBoundary.getValue());
        if (!Library.invokeBooleanInterfaceFunction(enginePtr, iface, EXPAND, pl))
        {
            Library.getError(enginePtr);
        }
    }


    /**
     * Sends interval, the page selection reference and the integer code of selectionModifier to
     * SELECT. Every argument must be non-null, and a false result is routed to getError.
     */
    public final void select(final EngineObject target, TextInterval interval, PageSelection pageSelection, SelectionModifier selectionModifier)
            throws NullPointerException, IllegalStateException,
            InvalidOperationException, InvalidObjectException,
            IndexOutOfBoundsException
    {
        if (target == null)
        {
            throw new NullPointerException("invalid target: null is not allowed");
        }
        final long enginePtr = target.getEngine().getNativeReference();
        final long targetPtr = target.getNativeReference();
        final long intervalPtr = interval.getNativeReference();
        final long selectionPtr = pageSelection.getNativeReference();
        final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
        final SelectParameters pl = new SelectParameters(null);
        pl.engine.set(enginePtr);
        pl.target.set(targetPtr);
        pl.interval.set(intervalPtr);
        pl.selection.set(selectionPtr);
        pl.modifier.set(selectionModifier.getValue());
        if (!Library.invokeBooleanInterfaceFunction(enginePtr, iface, SELECT, pl))
        {
            Library.getError(enginePtr);
        }
    }

    /**
     * Argument block for HIT_CURSOR and HIT_CHAR: engine, target, a pointer to the voPoint struct,
     * and the optional field reference.
     */
    private static final class PointAndFieldParameters extends ParameterList
    {

        final OpaquePointer engine = new OpaquePointer();

        final OpaquePointer target = new OpaquePointer();

        /**
         * A Pointer rather than an OpaquePointer, because it is set to a voPoint struct, while
         * OpaquePointer slots take raw native references as longs.
         */
        final Pointer point = new Pointer();

        final OpaquePointer field = new OpaquePointer();

        private PointAndFieldParameters()
        {
        }

        /**
         * Package-private constructor used by the invoker. The tag value is ignored, since every
         * call here passes null, and the work is delegated to the private constructor.
         */
        PointAndFieldParameters(ParameterConstructorTag tag)
        {
            this();
        }
    }

    /**
     * Argument block for FROM_SELECTION: engine, target, the selection reference and the optional
     * field reference.
     */
    private static final class FromSelectionParameters extends ParameterList
    {

        final OpaquePointer engine = new OpaquePointer();

        final OpaquePointer target = new OpaquePointer();

        final OpaquePointer selection = new OpaquePointer();

        final OpaquePointer field = new OpaquePointer();

        private FromSelectionParameters()
        {
        }

        FromSelectionParameters(ParameterConstructorTag tag)
        {
            this();
        }
    }

    /**
     * Argument block for FROM_FIELD, where the field slot always holds a real reference because
     * fromField reads it directly.
     */
    private static final class DefaultFieldParameters extends ParameterList
    {

        final OpaquePointer engine = new OpaquePointer();

        final OpaquePointer target = new OpaquePointer();

        final OpaquePointer field = new OpaquePointer();

        private DefaultFieldParameters()
        {
        }

        DefaultFieldParameters(ParameterConstructorTag tag)
        {
            this();
        }
    }

    /**
     * Smallest block, with only engine and target, and used only by getPage.
     */
    private static final class DefaultParameters extends ParameterList
    {

        final OpaquePointer engine = new OpaquePointer();

        final OpaquePointer target = new OpaquePointer();

        private DefaultParameters()
        {
        }

        DefaultParameters(ParameterConstructorTag tag)
        {
            this();
        }
    }

    /**
     * Argument block for GET_LABEL. The same instance is reused unchanged between the size query
     * and the fill call.
     */
    private static final class GetLabelParameters extends ParameterList
    {

        final OpaquePointer engine = new OpaquePointer();

        final OpaquePointer target = new OpaquePointer();

        final OpaquePointer interval = new OpaquePointer();

        final OpaquePointer charset = new OpaquePointer();

        /**
         * Points at the voString whose byteCount and bytes fields carry the size and the buffer
         * across both calls.
         */
        final Pointer string = new Pointer();

        private GetLabelParameters()
        {
        }

        GetLabelParameters(ParameterConstructorTag tag)
        {
            this();
        }
    }

    /**
     * Shared by getCharAt, getWordAt and getLineAt; only the struct placed in info and the
     * function index differ between them.
     */
    private static final class GetItemAtParameters extends ParameterList
    {

        final OpaquePointer engine = new OpaquePointer();

        final OpaquePointer target = new OpaquePointer();

        final OpaquePointer field = new OpaquePointer();

        /**
         * Unsigned 32-bit slot that is filled from a Java int index.
         */
        final UInt32 index = new UInt32();

        final Pointer info = new Pointer();

        private GetItemAtParameters()
        {
        }

        GetItemAtParameters(ParameterConstructorTag tag)
        {
            this();
        }
    }

    /**
     * Shared by getCharCount, getWordCount and getLineCount, which differ only in the function
     * index they invoke.
     */
    private static final class GetItemCountParameters extends ParameterList
    {

        final OpaquePointer engine = new OpaquePointer();

        final OpaquePointer target = new OpaquePointer();

        final OpaquePointer field = new OpaquePointer();

        private GetItemCountParameters()
        {
        }

        GetItemCountParameters(ParameterConstructorTag tag)
        {
            this();
        }
    }

    /**
     * Used by both segment methods. The slot named cursor receives a TextInterval reference.
     */
    private static final class DefaultCursorParameters extends ParameterList
    {

        final OpaquePointer engine = new OpaquePointer();

        final OpaquePointer target = new OpaquePointer();

        final OpaquePointer cursor = new OpaquePointer();

        private DefaultCursorParameters()
        {
        }

        DefaultCursorParameters(ParameterConstructorTag tag)
        {
            this();
        }
    }

    /**
     * Argument block for EXPAND; the two Int32 slots hold the codes returned by
     * TextBoundary.getValue.
     */
    private static final class ExpandParameters extends ParameterList
    {

        final OpaquePointer engine = new OpaquePointer();

        final OpaquePointer target = new OpaquePointer();

        final OpaquePointer interval = new OpaquePointer();

        final Int32 beginBoundary = new Int32();

        final Int32 endBoundary = new Int32();

        private ExpandParameters()
        {
        }

        ExpandParameters(ParameterConstructorTag tag)
        {
            this();
        }
    }

    /**
     * Argument block for SELECT; modifier holds the code returned by SelectionModifier.getValue.
     */
    private static final class SelectParameters extends ParameterList
    {

        final OpaquePointer engine = new OpaquePointer();

        final OpaquePointer target = new OpaquePointer();

        final OpaquePointer interval = new OpaquePointer();

        final OpaquePointer selection = new OpaquePointer();

        final Int32 modifier = new Int32();

        private SelectParameters()
        {
        }

        SelectParameters(ParameterConstructorTag tag)
        {
            this();
        }
    }

    /**
     * Function indices within the interface, passed to the invoke calls to choose which native
     * function runs. They are declared out of numeric order, so match them by name, not by
     * position.
     */
    private static final int HIT_CURSOR = 1;

    private static final int HIT_CHAR = 2;

    private static final int FROM_FIELD = 3;

    private static final int FROM_SELECTION = 4;

    private static final int GET_PAGE = 0;

    /**
     * Used by both passes of getLabel.
     */
    private static final int GET_LABEL = 9;

    private static final int GET_CHAR_AT = 11;

    private static final int GET_CHAR_COUNT = 10;

    private static final int GET_CHAR_SEGMENT = 7;

    private static final int GET_WORD_SEGMENT = 8;

    private static final int EXPAND = 5;

    private static final int SELECT = 6;

    private static final int GET_LINE_COUNT = 14;

    private static final int GET_LINE_AT = 15;

    private static final int GET_WORD_COUNT = 12;

    private static final int GET_WORD_AT = 13;
}
