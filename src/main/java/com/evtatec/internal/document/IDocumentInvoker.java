/*
 * Forwards document operations to a native engine by calling numbered slots of an interface table.
 * Each public method reads the engine handle and the target handle from an EngineObject, and looks
 * up the table for IFACE on that target with Library.getInterface. It then fills a ParameterList
 * subclass with the handles and any arguments, and invokes one slot by index through Library.
 * Strings are passed as UTF-8 bytes in a voString with a byte count, and callbacks as an address,
 * or 0 when null. Each method compares the native result with a failure value and calls
 * Library.getError with the engine on failure; no state is kept between calls.
 */
package com.evtatec.internal.document;

import com.evtatec.engine.EngineObject;
import com.evtatec.internal.engine.Int8;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.voString;

import java.io.UnsupportedEncodingException;

/**
 * Holds only static constants and nested parameter classes, so one instance can serve any number
 * of documents; each call names its document through the EngineObject argument.
 */
public final class IDocumentInvoker
{
  /**
   * Interface identifier handed to Library.getInterface, taken from the VO_IDocument constant, so
   * every method resolves the same interface table on whatever target it is given.
   */
  private static final int      IFACE                        = VO_DOCUMENT_I.VO_IDocument.getValue();

  /**
   * Slot indices into the interface table, passed as the function index to the Library.invoke
   * calls; they run from 0 to 22 with no gaps, and changing one sends a parameter block to a
   * different native function.
   */
  private static final int      SET_TEMPORARY_DIRECTORY      = 0;
  private static final int      IS_MODIFIED                  = 1;
  private static final int      SAVE                         = 2;
  private static final int      SAVE_AS                      = 3;
  private static final int      SAVE_TO_TEMP                 = 4;
  private static final int      DISCARD_CHANGES              = 5;
  private static final int      GET_METADATA                 = 6;
  private static final int      SET_METADATA                 = 7;
  private static final int      GET_PAGE_COUNT               = 8;
  private static final int      GET_PAGE_AT                  = 9;
  private static final int      GET_PAGE                     = 10;
  private static final int      INDEX_OF_PAGE                = 11;
  private static final int      ADD_PAGE                     = 12;
  private static final int      ADD_PAGE_WITH_INK            = 13;
  private static final int      REMOVE_PAGE                  = 14;
  private static final int      MOVE_PAGE                    = 15;
  private static final int      CONTAINS_OBJECT              = 16;
  private static final int      REMOVE_OBJECT                = 17;
  private static final int      ADD_OBJECT                   = 18;
  private static final int      EXTRACT_OBJECT_TO            = 19;
  private static final int      SYNC                         = 20;
  private static final int      GET_OBJECTS                  = 21;
  private static final int      IMPORT_PAGE                  = 22;

  /**
   * Engine and target handles plus one 32-bit integer; getPageAt and removePage fill index with a
   * page index.
   */
  private static final class SyncMethodWithIntParameters extends ParameterList
  {
    final OpaquePointer engine  = new OpaquePointer();
    final OpaquePointer target  = new OpaquePointer();
    final Int32         index   = new Int32();
  }

  /**
   * Block for slots that take one string: the encoded voString goes in string and charset gets 0.
   * setTemporaryDirectory, getPage, containsObject and removeObject share it.
   */
  private static final class SyncMethodWithStringParameters extends ParameterList
  {
    final OpaquePointer engine  = new OpaquePointer();
    final OpaquePointer target  = new OpaquePointer();
    final OpaquePointer charset = new OpaquePointer();
    final Pointer       string  = new Pointer();
  }

  /**
   * Engine and target handles only, used by the synchronous calls with no argument: isModified,
   * getPageCount, addPage, sync and getObjects.
   */
  private static final class SyncMethodDefaultParameters extends ParameterList
  {
    final OpaquePointer engine  = new OpaquePointer();
    final OpaquePointer target  = new OpaquePointer();
  }

  /**
   * Block for asynchronous calls whose only extra arguments are a completion callback address and
   * a user parameter; save, saveToTemp, discardChanges and getMetadata fill it, each setting
   * userParam to 0.
   */
  private static final class AsyncMethodDefaultParameters extends ParameterList
  {
    final OpaquePointer engine    = new OpaquePointer();
    final OpaquePointer target    = new OpaquePointer();
    final OpaquePointer callback  = new OpaquePointer();
    final OpaquePointer userParam = new OpaquePointer();
  }

  /**
   * Used only by saveAs; the encoded file name goes in fileName, and charset is set to 0 as in the
   * other string calls.
   */
  private static final class SaveAsParameters extends ParameterList
  {
    final OpaquePointer engine    = new OpaquePointer();
    final OpaquePointer target    = new OpaquePointer();
    final OpaquePointer charset   = new OpaquePointer();
    final Pointer       fileName  = new Pointer();
    final OpaquePointer callback  = new OpaquePointer();
    final OpaquePointer userParam = new OpaquePointer();
  }

  /**
   * Used only by setMetadata; metadata holds the native reference of the metadata EngineObject.
   */
  private static final class SetMetadataParameters extends ParameterList
  {
    final OpaquePointer engine    = new OpaquePointer();
    final OpaquePointer target    = new OpaquePointer();
    final OpaquePointer metadata  = new OpaquePointer();
    final OpaquePointer callback  = new OpaquePointer();
    final OpaquePointer userParam = new OpaquePointer();
  }

  /**
   * Handles plus one object reference; indexOfPage puts the page there and addPageWithInk puts the
   * ink data there.
   */
  private static final class DefaultWithObjectParameters extends ParameterList
  {
    final OpaquePointer engine  = new OpaquePointer();
    final OpaquePointer target  = new OpaquePointer();
    final OpaquePointer object  = new OpaquePointer();
  }

  /**
   * Used only by movePage; both indices are copied unchanged from the caller.
   */
  private static final class MovePageParameters extends ParameterList
  {
    final OpaquePointer engine    = new OpaquePointer();
    final OpaquePointer target    = new OpaquePointer();
    final Int32         fromIndex = new Int32();
    final Int32         toIndex   = new Int32();
  }

  /**
   * Shared by addObject and extractObjectTo, which set the same fields in the same way; only the
   * slot index differs between the two calls.
   */
  private static final class AddObjectParameters extends ParameterList
  {
    final OpaquePointer engine    = new OpaquePointer();
    final OpaquePointer target    = new OpaquePointer();
    final OpaquePointer charset   = new OpaquePointer();
    final Pointer       url       = new Pointer();
    final Pointer       fileName  = new Pointer();
    final OpaquePointer callback  = new OpaquePointer();
    final OpaquePointer userParam = new OpaquePointer();
  }

  /**
   * Used only by importPage; the page field holds the native reference of the source EngineObject.
   */
  private static final class ImportPageParameters extends ParameterList
  {
    final OpaquePointer engine    = new OpaquePointer();
    final OpaquePointer target    = new OpaquePointer();
    final OpaquePointer page      = new OpaquePointer();
    final OpaquePointer callback  = new OpaquePointer();
    final OpaquePointer userParam = new OpaquePointer();
  }

  // -------------------------------------------------------------------------------------------------------------------

  // setTemporaryDirectory
  public final void setTemporaryDirectory (EngineObject object, String path)
  {
    // Both handles are read before the interface lookup because getInterface needs them; a null
    // object throws NullPointerException here, before any native call is made.
    final long engine = object.getEngine().getNativeReference();
    final long target = object.getNativeReference();
    final long vtable = Library.getInterface(engine, target, IFACE);
    final voString vo_path = new voString();

    try {
      // Bytes are counted, not characters: a path such as "Zoë" gives 4 UTF-8 bytes, so byteCount
      // becomes 4 while the Java string has 3 characters. A null path throws NullPointerException
      // at this point.
      final byte[] path_as_bytes = path.getBytes("UTF-8");

      // For an empty string the bytes field is left as constructed and only byteCount is set, to
      // 0.
      if (path_as_bytes.length > 0) {
        vo_path.bytes.set(Int8.newArray(path_as_bytes)[0]);
      }
      vo_path.byteCount.set(path_as_bytes.length);
    }
    catch (final UnsupportedEncodingException e) {
      throw new AssertionError("Non conforming JVM");
    }

    final SyncMethodWithStringParameters p = new SyncMethodWithStringParameters();
    p.engine.set(engine);
    p.target.set(target);
    p.string.set(vo_path);
    p.charset.set(0);

    // A false return from the slot is the failure signal; the method then calls Library.getError
    // with the engine and returns nothing in either case.
    if (!Library.invokeBooleanInterfaceFunction(engine, vtable, SET_TEMPORARY_DIRECTORY, p)) {
      Library.getError(engine);
    }
  }

  // isModified
  public final boolean isModified (EngineObject object)
  {
    // Same handle and interface lookup as every other method; the parameter block carries no
    // argument besides the two handles.
    final long engine = object.getEngine().getNativeReference();
    final long target = object.getNativeReference();
    final long vtable = Library.getInterface(engine, target, IFACE);

    final SyncMethodDefaultParameters p = new SyncMethodDefaultParameters();
    p.engine.set(engine);
    p.target.set(target);

    // The int result is read three ways: -1 triggers Library.getError, 1 means modified, and any
    // other value gives false, including -1 when getError returns normally.
    final int result = Library.invokeIntInterfaceFunction(engine, vtable, IS_MODIFIED, p);
    if (result == -1) {
      Library.getError(engine);
    }
    return result == 1;
  }

  // save
  public final void save (EngineObject object, voDocumentAsyncCommandCompletionCallback callback)
  {
    // Same lookup as the synchronous calls; what differs is that a completion callback address is
    // sent along with the handles.
    final long engine = object.getEngine().getNativeReference();
    final long target = object.getNativeReference();
    final long vtable = Library.getInterface(engine, target, IFACE);

    final AsyncMethodDefaultParameters p = new AsyncMethodDefaultParameters();
    p.engine.set(engine);
    p.target.set(target);
    // A null callback becomes address 0; otherwise getAddress supplies the callback's address. The
    // boolean result checked below is the immediate return of the slot.
    p.callback.set((null == callback) ? 0 : callback.getAddress());
    p.userParam.set(0);

    if (!Library.invokeBooleanInterfaceFunction(engine, vtable, SAVE, p)) {
      Library.getError(engine);
    }
  }

  /**
   * Encodes the file name as UTF-8 in the same way as setTemporaryDirectory, then adds a
   * completion callback; a null path throws NullPointerException before the native call.
   */
  public final void saveAs (EngineObject object, String path, voDocumentAsyncCommandCompletionCallback userCallback)
  {
    final long engine = object.getEngine().getNativeReference();
    final long target = object.getNativeReference();
    final long vtable = Library.getInterface(engine, target, IFACE);
    final voString vo_filename = new voString();

    try {
      final byte[] filename_as_bytes = path.getBytes("UTF-8");

      if (filename_as_bytes.length > 0) {
        vo_filename.bytes.set(Int8.newArray(filename_as_bytes)[0]);
      }
      vo_filename.byteCount.set(filename_as_bytes.length);
    }
    catch (final UnsupportedEncodingException e) {
      throw new AssertionError("Non conforming JVM");
    }

    final SaveAsParameters p = new SaveAsParameters();
    p.engine.set(engine);
    p.target.set(target);
    p.fileName.set(vo_filename);
    p.charset.set(0);
    // The caller's callback is optional: null gives address 0, as in save.
    p.callback.set((null == userCallback) ? 0 : userCallback.getAddress());
    p.userParam.set(0);

    // Failure is reported by a false return; Library.getError is then called with the engine.
    if (!Library.invokeBooleanInterfaceFunction(engine, vtable, SAVE_AS, p)) {
      Library.getError(engine);
    }
  }

  // saveToTemp
  public final void saveToTemp (EngineObject object, voDocumentAsyncCommandCompletionCallback callback)
  {
    // Built exactly like save, with the same parameter block and values; only the SAVE_TO_TEMP
    // slot index differs.
    final long engine = object.getEngine().getNativeReference();
    final long target = object.getNativeReference();
    final long vtable = Library.getInterface(engine, target, IFACE);

    final AsyncMethodDefaultParameters p = new AsyncMethodDefaultParameters();
    p.engine.set(engine);
    p.target.set(target);
    p.callback.set((null == callback) ? 0 : callback.getAddress());
    p.userParam.set(0);

    if (!Library.invokeBooleanInterfaceFunction(engine, vtable, SAVE_TO_TEMP, p)) {
      Library.getError(engine);
    }
  }

  // discardChanges
  public final void discardChanges (EngineObject object, voDocumentAsyncCommandCompletionCallback callback)
  {
    // Built like save, with the same parameter block; only the DISCARD_CHANGES slot index differs.
    final long engine = object.getEngine().getNativeReference();
    final long target = object.getNativeReference();
    final long vtable = Library.getInterface(engine, target, IFACE);

    final AsyncMethodDefaultParameters p = new AsyncMethodDefaultParameters();
    p.engine.set(engine);
    p.target.set(target);
    p.callback.set((null == callback) ? 0 : callback.getAddress());
    p.userParam.set(0);

    if (!Library.invokeBooleanInterfaceFunction(engine, vtable, DISCARD_CHANGES, p)) {
      Library.getError(engine);
    }
  }

  // getMetadata
  public final void getMetadata (EngineObject object, voDocumentAsyncCommandCompletionCallback callback)
  {
    // No output argument is passed; the Java side only sees the boolean result of the slot and the
    // optional callback address it supplied.
    final long engine = object.getEngine().getNativeReference();
    final long target = object.getNativeReference();
    final long vtable = Library.getInterface(engine, target, IFACE);

    final AsyncMethodDefaultParameters p = new AsyncMethodDefaultParameters();
    p.engine.set(engine);
    p.target.set(target);
    p.callback.set((null == callback) ? 0 : callback.getAddress());
    p.userParam.set(0);

    if (!Library.invokeBooleanInterfaceFunction(engine, vtable, GET_METADATA, p)) {
      Library.getError(engine);
    }
  }

  // setMetadata
  public final void setMetadata (EngineObject object, EngineObject metadata, voDocumentAsyncCommandCompletionCallback callback)
  {
    final long engine = object.getEngine().getNativeReference();
    final long target = object.getNativeReference();
    // The metadata's native reference is read before the interface lookup, so a null metadata
    // throws NullPointerException before getInterface is called.
    final long arg_metadata = metadata.getNativeReference();
    final long vtable = Library.getInterface(engine, target, IFACE);

    final SetMetadataParameters p = new SetMetadataParameters();
    p.engine.set(engine);
    p.target.set(target);
    p.metadata.set(arg_metadata);
    p.callback.set((null == callback) ? 0 : callback.getAddress());
    p.userParam.set(0);

    // A false return from SET_METADATA leads to Library.getError; nothing is returned to the
    // caller.
    if (!Library.invokeBooleanInterfaceFunction(engine, vtable, SET_METADATA, p)) {
      Library.getError(engine);
    }
  }

  // getPageCount
  public final int getPageCount (EngineObject object)
  {
    // Uses the handles-only block; the page count is the int returned by the GET_PAGE_COUNT slot.
    final long engine = object.getEngine().getNativeReference();
    final long target = object.getNativeReference();
    final long vtable = Library.getInterface(engine, target, IFACE);

    final SyncMethodDefaultParameters p = new SyncMethodDefaultParameters();
    p.engine.set(engine);
    p.target.set(target);

    // -1 is the failure value; if Library.getError returns normally, the caller receives -1 as the
    // count.
    final int result = Library.invokeIntInterfaceFunction(engine, vtable, GET_PAGE_COUNT, p);
    if (result == -1) {
      Library.getError(engine);
    }
    return result;
  }

  // getPageAt
  public final long getPageAt (EngineObject object, int arg_index)
  {
    // arg_index is copied into the block with no range check on the Java side.
    final long engine = object.getEngine().getNativeReference();
    final long target = object.getNativeReference();
    final long vtable = Library.getInterface(engine, target, IFACE);

    final SyncMethodWithIntParameters p = new SyncMethodWithIntParameters();
    p.engine.set(engine);
    p.target.set(target);
    p.index.set(arg_index);

    // The result is a native pointer held in a long; 0 means failure, and if Library.getError
    // returns normally, 0 is returned to the caller.
    final long result = Library.invokePointerInterfaceFunction(engine, vtable, GET_PAGE_AT, p);
    if (result == 0) {
      Library.getError(engine);
    }
    return result;
  }

  // getPage
  public final long getPage (EngineObject object, String argref_)
  {
    // The label is encoded as UTF-8 in the same way as the paths, then sent through the
    // single-string block.
    final long engine = object.getEngine().getNativeReference();
    final long target = object.getNativeReference();
    final long vtable = Library.getInterface(engine, target, IFACE);
    final voString vo_label = new voString();

    try {
      final byte[] label_as_bytes = argref_.getBytes("UTF-8");

      if (label_as_bytes.length > 0) {
        vo_label.bytes.set(Int8.newArray(label_as_bytes)[0]);
      }
      vo_label.byteCount.set(label_as_bytes.length);
    }
    catch (final UnsupportedEncodingException e) {
      throw new AssertionError("Non conforming JVM");
    }

    final SyncMethodWithStringParameters p = new SyncMethodWithStringParameters();
    p.engine.set(engine);
    p.target.set(target);
    p.string.set(vo_label);
    p.charset.set(0);

    // Pointer result with 0 as the failure value, as in getPageAt.
    final long result = Library.invokePointerInterfaceFunction(engine, vtable, GET_PAGE, p);
    if (result == 0) {
      Library.getError(engine);
    }
    return result;
  }

  // indexOfPage
  public final int indexOfPage (EngineObject object, EngineObject arg_page)
  {
    // The page's native reference is read before the interface lookup, so a null page throws
    // NullPointerException before any engine call.
    final long engine = object.getEngine().getNativeReference();
    final long target = object.getNativeReference();
    final long page = arg_page.getNativeReference();
    final long vtable = Library.getInterface(engine, target, IFACE);

    final DefaultWithObjectParameters p = new DefaultWithObjectParameters();
    p.engine.set(engine);
    p.target.set(target);
    p.object.set(page);

    final int result = Library.invokeIntInterfaceFunction(engine, vtable, INDEX_OF_PAGE, p);
    // Here any negative result counts as failure, not only -1 as in isModified and getPageCount; a
    // negative value is still returned if getError returns normally.
    if (result < 0) {
      Library.getError(engine);
    }
    return result;
  }

  // addPage
  public final long addPage (EngineObject object)
  {
    // Uses the handles-only block; the long returned is the pointer from the ADD_PAGE slot, with 0
    // meaning failure.
    final long engine = object.getEngine().getNativeReference();
    final long target = object.getNativeReference();
    final long vtable = Library.getInterface(engine, target, IFACE);

    final SyncMethodDefaultParameters p = new SyncMethodDefaultParameters();
    p.engine.set(engine);
    p.target.set(target);

    final long result = Library.invokePointerInterfaceFunction(engine, vtable, ADD_PAGE, p);
    if (result == 0) {
      Library.getError(engine);
    }
    return result;
  }

  // addPageWithInk
  public final long addPageWithInk (EngineObject object, EngineObject arg_inkData)
  {
    // The ink data's native reference goes into the object field of the shared block.
    final long engine = object.getEngine().getNativeReference();
    final long target = object.getNativeReference();
    final long ink_data = arg_inkData.getNativeReference();
    final long vtable = Library.getInterface(engine, target, IFACE);

    final DefaultWithObjectParameters p = new DefaultWithObjectParameters();
    p.engine.set(engine);
    p.target.set(target);
    p.object.set(ink_data);

    // Pointer result, with 0 as the failure value, as in addPage.
    final long result = Library.invokePointerInterfaceFunction(engine, vtable, ADD_PAGE_WITH_INK, p);
    if (result == 0) {
      Library.getError(engine);
    }
    return result;
  }

  // removePage
  public final void removePage (EngineObject object, int arg_page_index)
  {
    // The page index is sent through the integer block with no range check on the Java side;
    // failure is a false return.
    final long engine = object.getEngine().getNativeReference();
    final long target = object.getNativeReference();
    final long vtable = Library.getInterface(engine, target, IFACE);

    final SyncMethodWithIntParameters p = new SyncMethodWithIntParameters();
    p.engine.set(engine);
    p.target.set(target);
    p.index.set(arg_page_index);

    if (!Library.invokeBooleanInterfaceFunction(engine, vtable, REMOVE_PAGE, p)) {
      Library.getError(engine);
    }
  }

  // movePage
  public final void movePage (EngineObject object, int sourcePageIndex, int targetPagePosition)
  {
    // Both indices pass through unchanged: movePage(doc, 0, 2) sends fromIndex 0 and toIndex 2 in
    // the MovePageParameters block.
    final long engine = object.getEngine().getNativeReference();
    final long target = object.getNativeReference();
    final long vtable = Library.getInterface(engine, target, IFACE);

    final MovePageParameters p = new MovePageParameters();
    p.engine.set(engine);
    p.target.set(target);
    p.fromIndex.set(sourcePageIndex);
    p.toIndex.set(targetPagePosition);

    if (!Library.invokeBooleanInterfaceFunction(engine, vtable, MOVE_PAGE, p)) {
      Library.getError(engine);
    }
  }

  // containsObject
  public final boolean containsObject (EngineObject object, String url)
  {
    // The url is encoded like the other strings; a null url throws NullPointerException before the
    // native call.
    final long engine = object.getEngine().getNativeReference();
    final long target = object.getNativeReference();
    final long vtable = Library.getInterface(engine, target, IFACE);
    final voString vo_url = new voString();

    try {
      final byte[] url_as_bytes = url.getBytes("UTF-8");

      if (url_as_bytes.length > 0) {
        vo_url.bytes.set(Int8.newArray(url_as_bytes)[0]);
      }
      vo_url.byteCount.set(url_as_bytes.length);
    }
    catch (final UnsupportedEncodingException e) {
      throw new AssertionError("Non conforming JVM");
    }

    final SyncMethodWithStringParameters p = new SyncMethodWithStringParameters();
    p.engine.set(engine);
    p.target.set(target);
    p.string.set(vo_url);
    p.charset.set(0);

    final int result = Library.invokeIntInterfaceFunction(engine, vtable, CONTAINS_OBJECT, p);
    if (result == -1) {
      Library.getError(engine);
    }
    // Read the same three ways as isModified: 1 gives true, and -1 or any other value gives false,
    // with -1 first passed to Library.getError.
    return (result == 1) ? true : false;
  }

  // removeObject
  public final void removeObject (EngineObject object, String path)
  {
    // The path is encoded as UTF-8 into a voString and sent through the single-string block, like
    // setTemporaryDirectory.
    final long engine = object.getEngine().getNativeReference();
    final long target = object.getNativeReference();
    final long vtable = Library.getInterface(engine, target, IFACE);
    final voString vo_path = new voString();

    try {
      final byte[] path_as_bytes = path.getBytes("UTF-8");

      if (path_as_bytes.length > 0) {
        vo_path.bytes.set(Int8.newArray(path_as_bytes)[0]);
      }
      vo_path.byteCount.set(path_as_bytes.length);
    }
    catch (final UnsupportedEncodingException e) {
      throw new AssertionError("Non conforming JVM");
    }

    final SyncMethodWithStringParameters p = new SyncMethodWithStringParameters();
    p.engine.set(engine);
    p.target.set(target);
    p.string.set(vo_path);
    p.charset.set(0L);

    if (!Library.invokeBooleanInterfaceFunction(engine, vtable, REMOVE_OBJECT, p)) {
      Library.getError(engine);
    }
  }

  // addObject
  public final void addObject (EngineObject object, String url, String path, voDocumentAsyncCommandCompletionCallback callback)
  {
    // Both strings are encoded before any parameter is set, url first; a null url throws before
    // path is read, and a null path throws after url has been encoded.
    final long engine = object.getEngine().getNativeReference();
    final long target = object.getNativeReference();
    final long vtable = Library.getInterface(engine, target, IFACE);
    final voString vo_url = new voString();
    final voString vo_path = new voString();

    try {
      final byte[] url_as_bytes = url.getBytes("UTF-8");
      if (url_as_bytes.length > 0) {
        vo_url.bytes.set(Int8.newArray(url_as_bytes)[0]);
      }
      vo_url.byteCount.set(url_as_bytes.length);
      final byte[] path_as_bytes = path.getBytes("UTF-8");
      if (path_as_bytes.length > 0) {
        vo_path.bytes.set(Int8.newArray(path_as_bytes)[0]);
      }
      vo_path.byteCount.set(path_as_bytes.length);
    }
    catch (final UnsupportedEncodingException e) {
      throw new AssertionError("Non conforming JVM");
    }

    final AddObjectParameters p = new AddObjectParameters();
    p.engine.set(engine);
    p.target.set(target);
    p.url.set(vo_url);
    p.fileName.set(vo_path);
    p.charset.set(0L);
    // An optional callback, with null giving address 0; userParam is fixed at 0.
    p.callback.set((null == callback) ? 0 : callback.getAddress());
    p.userParam.set(0);

    if (!Library.invokeBooleanInterfaceFunction(engine, vtable, ADD_OBJECT, p)) {
      Library.getError(engine);
    }
  }

  // extractObjectTo
  public final void extractObjectTo (EngineObject object, String url, String path, voDocumentAsyncCommandCompletionCallback callback)
  {
    // Encodes url and path exactly as addObject does, in the same order and with the same handling
    // of null and empty strings.
    final long engine = object.getEngine().getNativeReference();
    final long target = object.getNativeReference();
    final long vtable = Library.getInterface(engine, target, IFACE);
    final voString vo_url = new voString();
    final voString vo_path = new voString();

    try {
      final byte[] url_as_bytes = url.getBytes("UTF-8");
      if (url_as_bytes.length > 0) {
        vo_url.bytes.set(Int8.newArray(url_as_bytes)[0]);
      }
      vo_url.byteCount.set(url_as_bytes.length);
      final byte[] path_as_bytes = path.getBytes("UTF-8");
      if (path_as_bytes.length > 0) {
        vo_path.bytes.set(Int8.newArray(path_as_bytes)[0]);
      }
      vo_path.byteCount.set(path_as_bytes.length);
    }
    catch (final UnsupportedEncodingException e) {
      throw new AssertionError("Non conforming JVM");
    }

    // Reuses AddObjectParameters; url and path go into the same fields as in addObject, and only
    // the EXTRACT_OBJECT_TO slot differs.
    final AddObjectParameters p = new AddObjectParameters();
    p.engine.set(engine);
    p.target.set(target);
    p.url.set(vo_url);
    p.fileName.set(vo_path);
    p.charset.set(0L);
    p.callback.set((null == callback) ? 0 : callback.getAddress());
    p.userParam.set(0);

    if (!Library.invokeBooleanInterfaceFunction(engine, vtable, EXTRACT_OBJECT_TO, p)) {
      Library.getError(engine);
    }
  }

  // sync
  public final void sync (EngineObject object)
  {
    // Uses the handles-only block; unlike the asynchronous calls, no callback is sent, and failure
    // is a false return.
    final long engine = object.getEngine().getNativeReference();
    final long target = object.getNativeReference();
    final long vtable = Library.getInterface(engine, target, IFACE);

    SyncMethodDefaultParameters p = new SyncMethodDefaultParameters();
    p.engine.set(engine);
    p.target.set(target);

    if (!Library.invokeBooleanInterfaceFunction(engine, vtable, SYNC, p)) {
      Library.getError(engine);
    }
  }

  // getObjects
  public final long getObjects (EngineObject object)
  {
    // Same handles-only block as addPage; the result is the pointer from the GET_OBJECTS slot.
    final long engine = object.getEngine().getNativeReference();
    final long target = object.getNativeReference();
    final long vtable = Library.getInterface(engine, target, IFACE);

    final SyncMethodDefaultParameters p = new SyncMethodDefaultParameters();
    p.engine.set(engine);
    p.target.set(target);

    // 0 is the failure value; if Library.getError returns normally, 0 reaches the caller.
    final long result = Library.invokePointerInterfaceFunction(engine, vtable, GET_OBJECTS, p);
    if (result == 0) {
      Library.getError(engine);
    }
    return result;
  }

  // importPage
  public final void importPage (EngineObject object, EngineObject arg_source, voDocumentAsyncCommandCompletionCallback callback)
  {
    // The source's native reference is read before the interface lookup, so a null source throws
    // NullPointerException before any engine call.
    final long engine = object.getEngine().getNativeReference();
    final long target = object.getNativeReference();
    final long source = arg_source.getNativeReference();
    final long vtable = Library.getInterface(engine, target, IFACE);

    final ImportPageParameters p = new ImportPageParameters();
    p.engine.set(engine);
    p.target.set(target);
    p.page.set(source);
    p.callback.set((null == callback) ? 0 : callback.getAddress());
    p.userParam.set(0);

    // Failure is a false return from IMPORT_PAGE, handed to Library.getError with the engine.
    if (!Library.invokeBooleanInterfaceFunction(engine, vtable, IMPORT_PAGE, p)) {
      Library.getError(engine);
    }
  }
}
