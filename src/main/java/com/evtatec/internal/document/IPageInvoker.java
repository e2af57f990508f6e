/*
 * Bridges page operations from Java to a native engine: every public method looks up the page
 * interface of the target with Library.getInterface, packs native handles into a small
 * ParameterList subclass and invokes entries of that interface by fixed function index. Most
 * methods detect failure from the return value (false for boolean calls, 0 for pointer calls, -1
 * for long and int calls) and then call Library.getError with the engine handle; getTypesetData
 * calls it unconditionally. Asynchronous commands pass the completion callback's address, or 0
 * when none is given, and a user parameter of 0. The class holds no instance state, since IFACE
 * and the function indices are fixed when the class loads.
 */
package com.evtatec.internal.document;

import com.evtatec.document.ContentField;
import com.evtatec.document.ContentProcessor;
import com.evtatec.document.TypesetData;
import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.geometry.Transform;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Int8;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.voString;
import com.evtatec.internal.geometry.voTransform;

import java.io.UnsupportedEncodingException;

/**
 * Every method takes the page object as target and reads its engine and native reference first, so
 * a null target fails with a NullPointerException before any native call.
 */
public final class IPageInvoker {
    /**
     * Passes the listener's native handle to the ADD_LISTENER entry of the target's interface;
     * listener must be non-null because its native reference is read before the call.
     */
    public final void addListener(EngineObject target, EngineObject listener) {
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long nativeListener = listener.getNativeReference();
        // The interface is fetched from the target on each call with the same IFACE constant, so
        // one invoker can serve any object that exposes that interface.
        long iface = Library.getInterface(engine, nativeTarget, IFACE);
        AddRemoveListenerParameters params = new AddRemoveListenerParameters();

        params.engine.set(engine);
        params.target.set(nativeTarget);
        params.listener.set(nativeListener);

        // A false return is the failure signal for boolean entries; only then is the engine asked
        // for its error.
        if (!Library.invokeBooleanInterfaceFunction(engine, iface, ADD_LISTENER, params)) {
            Library.getError(engine);
        }
    }

    /**
     * Hands the selection handle to the BRING_TO_FRONT entry, using the same three-handle
     * parameter shape as erase and pushToBack.
     */
    public final void bringToFront(EngineObject target, EngineObject selection) {
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long nativeSelection = selection.getNativeReference();
        long iface = Library.getInterface(engine, nativeTarget, IFACE);
        SyncMethodWithSelectionParameters params = new SyncMethodWithSelectionParameters();

        params.engine.set(engine);
        params.target.set(nativeTarget);
        params.selection.set(nativeSelection);

        if (!Library.invokeBooleanInterfaceFunction(engine, iface, BRING_TO_FRONT, params)) {
            Library.getError(engine);
        }
    }

    /**
     * Starts the DISCARD_CHANGES command without waiting for it; any completion is reported
     * through the callback, and the boolean result only says whether the command was accepted.
     */
    public final void discardChanges(EngineObject target, voDocumentAsyncCommandCompletionCallback completionCallback) {
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long iface = Library.getInterface(engine, nativeTarget, IFACE);
        AsyncMethodDefaultParameters params = new AsyncMethodDefaultParameters();

        params.engine.set(engine);
        params.target.set(nativeTarget);
        // A missing callback is encoded as address 0 rather than rejected, so callers may pass
        // null.
        params.callback.set(completionCallback == null ? 0 : completionCallback.getAddress());
        // Every async method in this class sends 0 as the user parameter, so no per-call context
        // travels back through the callback.
        params.userParam.set(0);

        if (!Library.invokeBooleanInterfaceFunction(engine, iface, DISCARD_CHANGES, params)) {
            Library.getError(engine);
        }
    }

    /**
     * Same pattern as bringToFront, but invokes the ERASE entry for the given selection.
     */
    public final void erase(EngineObject target, EngineObject selection) {
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long nativeSelection = selection.getNativeReference();
        long iface = Library.getInterface(engine, nativeTarget, IFACE);
        SyncMethodWithSelectionParameters params = new SyncMethodWithSelectionParameters();

        params.engine.set(engine);
        params.target.set(nativeTarget);
        params.selection.set(nativeSelection);

        if (!Library.invokeBooleanInterfaceFunction(engine, iface, ERASE, params)) {
            Library.getError(engine);
        }
    }

    /**
     * Asynchronous GET_CONTENT request; the method itself returns nothing, so results can only
     * arrive through the callback.
     */
    public final void getContent(EngineObject target, voDocumentAsyncCommandCompletionCallback completionCallback) {
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long iface = Library.getInterface(engine, nativeTarget, IFACE);
        AsyncMethodDefaultParameters params = new AsyncMethodDefaultParameters();

        params.engine.set(engine);
        params.target.set(nativeTarget);
        params.callback.set(completionCallback == null ? 0 : completionCallback.getAddress());
        params.userParam.set(0);

        if (!Library.invokeBooleanInterfaceFunction(engine, iface, GET_CONTENT, params)) {
            Library.getError(engine);
        }
    }

    /**
     * Returns the raw native pointer from GET_DOCUMENT without wrapping it in an EngineObject. 0
     * marks failure; if Library.getError returns normally, that 0 is still handed back to the
     * caller.
     */
    public final long getDocument(EngineObject target) {
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long iface = Library.getInterface(engine, nativeTarget, IFACE);
        SyncMethodDefaultParameters params = new SyncMethodDefaultParameters();

        params.engine.set(engine);
        params.target.set(nativeTarget);

        long returnValue = Library.invokePointerInterfaceFunction(engine, iface, GET_DOCUMENT, params);

        if (returnValue == 0) {
            Library.getError(engine);
        }

        return returnValue;
    }

    /**
     * Reads the id in two native calls: one to learn its length, one to fill a buffer of exactly
     * that length, then decodes the bytes as UTF-8.
     */
    public final String getId(EngineObject target) {
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long iface = Library.getInterface(engine, nativeTarget, IFACE);
        voString idString = new voString();
        SyncMethodWithStringParameters params = new SyncMethodWithStringParameters();
        byte[] bytes;
        String returnValue;

        // byteCount starts at 0 and no buffer is attached, so the first call has nothing to write
        // into.
        idString.byteCount.set(0);
        params.engine.set(engine);
        params.target.set(nativeTarget);
        // charset 0 is what gets sent to the engine here; the decoding below always assumes UTF-8.
        params.charset.set(0);  // Default value.
        params.string.set(idString);

        // First call only queries the byte count of the id.
        if (!Library.invokeBooleanInterfaceFunction(engine, iface, GET_ID, params)) {
            Library.getError(engine);
        }

        // The length reported by the engine is narrowed to int for array allocation; for example,
        // a reported count of 6 yields a six-element Int8 array and later six bytes.
        int byteCount = (int)idString.byteCount.get();

        // An empty id skips the second native call entirely and returns "" instead of null.
        if (byteCount == 0) {
            returnValue = "";
        } else {
            // Allocate a buffer to store the id.
            Int8[] int8Bytes = Int8.newArray(byteCount);
            // The first element of the new array is given as the buffer start; this must happen
            // before the second call, which reuses the same params and idString.
            idString.bytes.set(int8Bytes[0]);

            // Same entry and same parameter object as the first call; the only difference is the
            // attached buffer.
            if (!Library.invokeBooleanInterfaceFunction(engine, iface, GET_ID, params)) {
                Library.getError(engine);
            }

            // Build the unicode id string.
            bytes = Int8.toByteArray(int8Bytes);

            try {
                // Decoding uses the byte count as filled, so the result has as many UTF-8 code
                // points as those bytes encode, not necessarily byteCount characters.
                returnValue = new String(bytes, "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this catch cannot run; the
                // AssertionError only satisfies the checked-exception rule.
                throw new AssertionError("unreachable code");
            }
        }

        return returnValue;
    }

    /**
     * Asynchronous GET_INK request built exactly like getContent, differing only in the function
     * index.
     */
    public final void getInk(EngineObject target, voDocumentAsyncCommandCompletionCallback completionCallback) {
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long iface = Library.getInterface(engine, nativeTarget, IFACE);
        AsyncMethodDefaultParameters params = new AsyncMethodDefaultParameters();

        params.engine.set(engine);
        params.target.set(nativeTarget);
        params.callback.set(completionCallback == null ? 0 : completionCallback.getAddress());
        params.userParam.set(0);

        if (!Library.invokeBooleanInterfaceFunction(engine, iface, GET_INK, params)) {
            Library.getError(engine);
        }
    }

    /**
     * Returns the raw native pointer for the object's ink segment; 0 is treated as failure, and as
     * in getDocument the value is returned unchanged after the error call.
     */
    public final long getInkSegmentForObject(EngineObject target, EngineObject object) {
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long nativeObject = object.getNativeReference();
        long iface = Library.getInterface(engine, nativeTarget, IFACE);
        SyncMethodWithObjectParameters params = new SyncMethodWithObjectParameters();

        params.engine.set(engine);
        params.target.set(nativeTarget);
        params.object.set(nativeObject);

        long returnValue = Library.invokePointerInterfaceFunction(engine, iface, GET_INK_SEGMENT_FOR_OBJECT, params);

        if (returnValue == 0) {
            Library.getError(engine);
        }

        return returnValue;
    }

    /**
     * The result is a long, so failure is marked by -1 instead of 0; any other value is returned
     * as the tag id.
     */
    public final long getInkTagIdForObject(EngineObject target, EngineObject object) {
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long nativeObject = object.getNativeReference();
        long iface = Library.getInterface(engine, nativeTarget, IFACE);
        SyncMethodWithObjectParameters params = new SyncMethodWithObjectParameters();

        params.engine.set(engine);
        params.target.set(nativeTarget);
        params.object.set(nativeObject);

        // Uses the long-returning invoke variant, unlike the pointer variant used by
        // getInkSegmentForObject.
        long returnValue = Library.invokeLongInterfaceFunction(engine, iface, GET_INK_TAG_ID_FOR_OBJECT, params);

        if (returnValue == -1) {
            Library.getError(engine);
        }

        return returnValue;
    }

    /**
     * Asynchronous GET_LAYOUT request with the default async parameter shape.
     */
    public final void getLayout(EngineObject target, voDocumentAsyncCommandCompletionCallback completionCallback) {
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long iface = Library.getInterface(engine, nativeTarget, IFACE);
        AsyncMethodDefaultParameters params = new AsyncMethodDefaultParameters();

        params.engine.set(engine);
        params.target.set(nativeTarget);
        params.callback.set(completionCallback == null ? 0 : completionCallback.getAddress());
        params.userParam.set(0);

        if (!Library.invokeBooleanInterfaceFunction(engine, iface, GET_LAYOUT, params)) {
            Library.getError(engine);
        }
    }

    /**
     * Asynchronous GET_METADATA request; the metadata itself is only available via the callback.
     */
    public final void getMetadata(EngineObject target, voDocumentAsyncCommandCompletionCallback completionCallback) {
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long iface = Library.getInterface(engine, nativeTarget, IFACE);
        AsyncMethodDefaultParameters params = new AsyncMethodDefaultParameters();

        params.engine.set(engine);
        params.target.set(nativeTarget);
        params.callback.set(completionCallback == null ? 0 : completionCallback.getAddress());
        params.userParam.set(0);

        if (!Library.invokeBooleanInterfaceFunction(engine, iface, GET_METADATA, params)) {
            Library.getError(engine);
        }
    }

    /**
     * Unlike the other pointer getters, this one wraps the native result in a Java object and
     * returns null instead of a raw 0. field and selection must be non-null; contentProcessor is
     * optional.
     */
    public final TypesetData getTypesetData(EngineObject target, ContentField field, EngineObject selection, ContentProcessor contentProcessor) throws IllegalStateException, InvalidOperationException {
        Engine engine = target.getEngine();
        long nativeEngine = engine.getNativeReference();
        long nativeTarget = target.getNativeReference();
        long nativeField = field.getNativeReference();
        long nativeSelection = selection.getNativeReference();
        // A null content processor becomes handle 0, so callers may omit it.
        long nativeContentProcessor = (contentProcessor == null) ? 0 : contentProcessor.getNativeReference();

        long iface = Library.getInterface(nativeEngine, nativeTarget, IFACE);
        GetTypesetDataParameters params = new GetTypesetDataParameters();
        params.engine.set(nativeEngine);
        params.target.set(nativeTarget);
        params.field.set(nativeField);
        params.selection.set(nativeSelection);
        params.contentProcessor.set(nativeContentProcessor);

        long returnValue = Library.invokePointerInterfaceFunction(nativeEngine, iface, GET_TYPESET_DATA, params);

        // The error check runs after every call here, not only on a 0 result, and passes false as
        // a second argument.
        Library.getError(nativeEngine, false);

        // The Java wrapper's concrete class comes from the native type of the result via
        // EngineObjectFactory; if that object is not a TypesetData, the cast throws
        // ClassCastException.
        return (returnValue == 0) ? null : (TypesetData) EngineObjectFactory.create(engine, Library.getType(nativeEngine, returnValue), returnValue);
    }

    /**
     * Maps the int result of IS_MODIFIED to a boolean: -1 triggers the error call, exactly 1 gives
     * true, and any other value, for example 0, gives false.
     */
    public final boolean isModified(EngineObject target) {
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long iface = Library.getInterface(engine, nativeTarget, IFACE);
        SyncMethodDefaultParameters params = new SyncMethodDefaultParameters();

        params.engine.set(engine);
        params.target.set(nativeTarget);

        int returnValue = Library.invokeIntInterfaceFunction(engine, iface, IS_MODIFIED, params);

        if (returnValue == -1) {
            Library.getError(engine);
        }

        // If getError returns after a -1, the method reports false, since -1 is not 1.
        return returnValue == 1;
    }

    /**
     * Same tri-state decoding as isModified, using the object handle as the extra argument.
     */
    public final boolean isObjectAssociatedWithInkSegment(EngineObject target, EngineObject object) {
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long nativeObject = object.getNativeReference();
        long iface = Library.getInterface(engine, nativeTarget, IFACE);
        SyncMethodWithObjectParameters params = new SyncMethodWithObjectParameters();

        params.engine.set(engine);
        params.target.set(nativeTarget);
        params.object.set(nativeObject);

        int returnValue = Library.invokeIntInterfaceFunction(engine, iface, IS_OBJECT_ASSOCIATED_WITH_INK_SEGMENT, params);

        if (returnValue == -1) {
            Library.getError(engine);
        }

        return returnValue == 1;
    }

    /**
     * Same as isObjectAssociatedWithInkSegment but invokes the ink tag id entry.
     */
    public final boolean isObjectAssociatedWithInkTagId(EngineObject target, EngineObject object) {
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long nativeObject = object.getNativeReference();
        long iface = Library.getInterface(engine, nativeTarget, IFACE);
        SyncMethodWithObjectParameters params = new SyncMethodWithObjectParameters();

        params.engine.set(engine);
        params.target.set(nativeTarget);
        params.object.set(nativeObject);

        int returnValue = Library.invokeIntInterfaceFunction(engine, iface, IS_OBJECT_ASSOCIATED_WITH_INK_TAG_ID, params);

        if (returnValue == -1) {
            Library.getError(engine);
        }

        return returnValue == 1;
    }

    /**
     * Sends both the selection and the destination layer handles; both objects must be non-null
     * because their references are read first.
     */
    public final void moveToLayer(EngineObject target, EngineObject selection, EngineObject layer) {
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long nativeSelection = selection.getNativeReference();
        long nativeLayer = layer.getNativeReference();
        long iface = Library.getInterface(engine, nativeTarget, IFACE);
        MoveToLayerParameters params = new MoveToLayerParameters();

        params.engine.set(engine);
        params.target.set(nativeTarget);
        params.selection.set(nativeSelection);
        params.layer.set(nativeLayer);

        if (!Library.invokeBooleanInterfaceFunction(engine, iface, MOVE_TO_LAYER, params)) {
            Library.getError(engine);
        }
    }

    /**
     * The only async command here that also takes a selection, hence its own parameter class with
     * five fields.
     */
    public final void paste(EngineObject target, EngineObject selection, voDocumentAsyncCommandCompletionCallback completionCallback) {
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long nativeSelection = selection.getNativeReference();
        long iface = Library.getInterface(engine, nativeTarget, IFACE);
        AsyncMethodWithSelectionParameters params = new AsyncMethodWithSelectionParameters();

        params.engine.set(engine);
        params.target.set(nativeTarget);
        params.selection.set(nativeSelection);
        params.callback.set(completionCallback == null ? 0 : completionCallback.getAddress());
        params.userParam.set(0);

        if (!Library.invokeBooleanInterfaceFunction(engine, iface, PASTE, params)) {
            Library.getError(engine);
        }
    }

    /**
     * Mirror of bringToFront that invokes the PUSH_TO_BACK entry with the same parameter shape.
     */
    public final void pushToBack(EngineObject target, EngineObject selection) {
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long nativeSelection = selection.getNativeReference();
        long iface = Library.getInterface(engine, nativeTarget, IFACE);
        SyncMethodWithSelectionParameters params = new SyncMethodWithSelectionParameters();

        params.engine.set(engine);
        params.target.set(nativeTarget);
        params.selection.set(nativeSelection);

        if (!Library.invokeBooleanInterfaceFunction(engine, iface, PUSH_TO_BACK, params)) {
            Library.getError(engine);
        }
    }

    /**
     * Mirror of addListener: the same parameter class, but the REMOVE_LISTENER entry.
     */
    public final void removeListener(EngineObject target, EngineObject listener) {
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long nativeListener = listener.getNativeReference();
        long iface = Library.getInterface(engine, nativeTarget, IFACE);
        AddRemoveListenerParameters params = new AddRemoveListenerParameters();

        params.engine.set(engine);
        params.target.set(nativeTarget);
        params.listener.set(nativeListener);

        if (!Library.invokeBooleanInterfaceFunction(engine, iface, REMOVE_LISTENER, params)) {
            Library.getError(engine);
        }
    }

    /**
     * Asynchronous SAVE command; the boolean checked here only reflects whether the command was
     * issued.
     */
    public final void save(EngineObject target, voDocumentAsyncCommandCompletionCallback completionCallback) {
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long iface = Library.getInterface(engine, nativeTarget, IFACE);
        AsyncMethodDefaultParameters params = new AsyncMethodDefaultParameters();

        params.engine.set(engine);
        params.target.set(nativeTarget);
        params.callback.set(completionCallback == null ? 0 : completionCallback.getAddress());
        params.userParam.set(0);

        if (!Library.invokeBooleanInterfaceFunction(engine, iface, SAVE, params)) {
            Library.getError(engine);
        }
    }

    /**
     * Identical to save except for the SAVE_TO_TEMP index.
     */
    public final void saveToTemp(EngineObject target, voDocumentAsyncCommandCompletionCallback completionCallback) {
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long iface = Library.getInterface(engine, nativeTarget, IFACE);
        AsyncMethodDefaultParameters params = new AsyncMethodDefaultParameters();

        params.engine.set(engine);
        params.target.set(nativeTarget);
        params.callback.set(completionCallback == null ? 0 : completionCallback.getAddress());
        params.userParam.set(0);

        if (!Library.invokeBooleanInterfaceFunction(engine, iface, SAVE_TO_TEMP, params)) {
            Library.getError(engine);
        }
    }

    /**
     * Adds the metadata handle between target and callback, so it needs a parameter class distinct
     * from the default async one.
     */
    public final void setMetadata(EngineObject target, EngineObject metadata, voDocumentAsyncCommandCompletionCallback completionCallback) {
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long nativeMetadata = metadata.getNativeReference();
        long iface = Library.getInterface(engine, nativeTarget, IFACE);
        SetMetadataParameters params = new SetMetadataParameters();

        params.engine.set(engine);
        params.target.set(nativeTarget);
        params.metadata.set(nativeMetadata);
        params.callback.set(completionCallback == null ? 0 : completionCallback.getAddress());
        params.userParam.set(0);

        if (!Library.invokeBooleanInterfaceFunction(engine, iface, SET_METADATA, params)) {
            Library.getError(engine);
        }
    }

    /**
     * Takes no arguments beyond engine and target and blocks only for the native call itself.
     */
    public final void sync(EngineObject target) {
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long iface = Library.getInterface(engine, nativeTarget, IFACE);
        SyncMethodDefaultParameters params = new SyncMethodDefaultParameters();

        params.engine.set(engine);
        params.target.set(nativeTarget);

        if (!Library.invokeBooleanInterfaceFunction(engine, iface, SYNC, params)) {
            Library.getError(engine);
        }
    }

    /**
     * The Java Transform is converted to a voTransform before the params are filled, because the
     * parameter slot takes a structure rather than a handle.
     */
    public final void transform(EngineObject target, EngineObject selection, Transform transform) {
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long nativeSelection = selection.getNativeReference();
        long iface = Library.getInterface(engine, nativeTarget, IFACE);
        voTransform t = new voTransform(transform);
        TransformParameters params = new TransformParameters();

        params.engine.set(engine);
        params.target.set(nativeTarget);
        params.selection.set(nativeSelection);
        // Set with the voTransform object, not a long, since this field is a Pointer rather than
        // an OpaquePointer.
        params.transform.set(t);

        if (!Library.invokeBooleanInterfaceFunction(engine, iface, TRANSFORM, params)) {
            Library.getError(engine);
        }
    }

    /**
     * Interface identifier passed to every Library.getInterface call in this class; it is final
     * and set once in the static block.
     */
    static private final int IFACE;

    static {
        // Taken from the VO_IPage entry of VO_DOCUMENT_I when the class loads, so it is fixed
        // before any method can run.
        IFACE = VO_DOCUMENT_I.VO_IPage.getValue();
    }

    /**
     * Function indices passed to the Library invoke calls to pick the entry in the page interface;
     * changing a value makes the matching method invoke a different entry.
     */
    static private final int GET_DOCUMENT = 0;
    static private final int GET_ID = 1;
    static private final int ADD_LISTENER = 2;
    static private final int REMOVE_LISTENER = 3;
    static private final int IS_MODIFIED = 4;
    static private final int SAVE = 5;
    static private final int SAVE_TO_TEMP = 6;
    static private final int DISCARD_CHANGES = 7;
    static private final int GET_METADATA = 8;
    static private final int SET_METADATA = 9;
    static private final int GET_INK = 10;
    static private final int GET_LAYOUT = 11;
    static private final int GET_CONTENT = 12;
    static private final int ERASE = 13;
    static private final int TRANSFORM = 14;
    static private final int PASTE = 15;
    static private final int BRING_TO_FRONT = 16;
    static private final int PUSH_TO_BACK = 17;
    static private final int MOVE_TO_LAYER = 18;
    static private final int SYNC = 19;
    static private final int IS_OBJECT_ASSOCIATED_WITH_INK_SEGMENT = 20;
    static private final int GET_INK_SEGMENT_FOR_OBJECT = 21;
    static private final int IS_OBJECT_ASSOCIATED_WITH_INK_TAG_ID = 22;
    static private final int GET_INK_TAG_ID_FOR_OBJECT = 23;
    static private final int GET_TYPESET_DATA = 24;

    /**
     * Used by both addListener and removeListener; the private constructor means only this class
     * creates parameter lists, with a fresh one built on every call.
     */
    private static final class AddRemoveListenerParameters extends ParameterList {
        private AddRemoveListenerParameters() {
        }

        final OpaquePointer engine = new OpaquePointer();
        final OpaquePointer target = new OpaquePointer();
        final OpaquePointer listener = new OpaquePointer();
    }

    /**
     * Default async shape shared by discardChanges, getContent, getInk, getLayout, getMetadata,
     * save and saveToTemp.
     */
    private static final class AsyncMethodDefaultParameters extends ParameterList {
        private AsyncMethodDefaultParameters() {
        }

        final OpaquePointer engine = new OpaquePointer();
        final OpaquePointer target = new OpaquePointer();
        final OpaquePointer callback = new OpaquePointer();
        final OpaquePointer userParam = new OpaquePointer();
    }

    /**
     * Used only by paste, which needs a selection as well as the callback fields.
     */
    private static final class AsyncMethodWithSelectionParameters extends ParameterList {
        private AsyncMethodWithSelectionParameters() {
        }

        final OpaquePointer engine = new OpaquePointer();
        final OpaquePointer target = new OpaquePointer();
        final OpaquePointer selection = new OpaquePointer();
        final OpaquePointer callback = new OpaquePointer();
        final OpaquePointer userParam = new OpaquePointer();
    }

    /**
     * Used only by getTypesetData; contentProcessor may hold 0 while the other slots hold real
     * handles.
     */
    private static final class GetTypesetDataParameters extends ParameterList {
        private GetTypesetDataParameters() {
        }

        final OpaquePointer engine = new OpaquePointer();
        final OpaquePointer target = new OpaquePointer();
        final OpaquePointer field = new OpaquePointer();
        final OpaquePointer selection = new OpaquePointer();
        final OpaquePointer contentProcessor = new OpaquePointer();
    }

    /**
     * Used only by moveToLayer, carrying the destination layer after the selection.
     */
    private static final class MoveToLayerParameters extends ParameterList {
        private MoveToLayerParameters() {
        }

        final OpaquePointer engine = new OpaquePointer();
        final OpaquePointer target = new OpaquePointer();
        final OpaquePointer selection = new OpaquePointer();
        final OpaquePointer layer = new OpaquePointer();
    }

    /**
     * Used only by setMetadata; metadata sits between target and the callback pair.
     */
    private static final class SetMetadataParameters extends ParameterList {
        private SetMetadataParameters() {
        }

        final OpaquePointer engine = new OpaquePointer();
        final OpaquePointer target = new OpaquePointer();
        final OpaquePointer metadata = new OpaquePointer();
        final OpaquePointer callback = new OpaquePointer();
        final OpaquePointer userParam = new OpaquePointer();
    }

    /**
     * The smallest shape, holding just engine and target, used by getDocument, isModified and
     * sync.
     */
    private static final class SyncMethodDefaultParameters extends ParameterList {
        private SyncMethodDefaultParameters() {
        }

        final OpaquePointer engine = new OpaquePointer();
        final OpaquePointer target = new OpaquePointer();
    }

    /**
     * Used by the four object-query methods, each of which passes one extra object handle.
     */
    private static final class SyncMethodWithObjectParameters extends ParameterList {
        private SyncMethodWithObjectParameters() {
        }

        final OpaquePointer engine = new OpaquePointer();
        final OpaquePointer target = new OpaquePointer();
        final OpaquePointer object = new OpaquePointer();
    }

    /**
     * Used by bringToFront, erase and pushToBack.
     */
    private static final class SyncMethodWithSelectionParameters extends ParameterList {
        private SyncMethodWithSelectionParameters() {
        }

        final OpaquePointer engine = new OpaquePointer();
        final OpaquePointer target = new OpaquePointer();
        final OpaquePointer selection = new OpaquePointer();
    }

    /**
     * Used only by getId; the same instance is sent on both native calls.
     */
    private static final class SyncMethodWithStringParameters extends ParameterList {
        private SyncMethodWithStringParameters() {
        }

        final OpaquePointer engine = new OpaquePointer();
        final OpaquePointer target = new OpaquePointer();
        final OpaquePointer charset = new OpaquePointer();
        /**
         * A Pointer that is set to the voString structure, unlike the OpaquePointer slots, which
         * take long handles.
         */
        final Pointer string = new Pointer();
    }

    /**
     * Used only by transform; the transform slot holds the converted voTransform structure.
     */
    private static final class TransformParameters extends ParameterList {
        private TransformParameters() {
        }

        final OpaquePointer engine = new OpaquePointer();
        final OpaquePointer target = new OpaquePointer();
        final OpaquePointer selection = new OpaquePointer();
        final Pointer transform = new Pointer();
    }
}
