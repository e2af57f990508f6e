/*
 * Wraps a native engine page handle and forwards page operations to one shared IPageInvoker, and
 * history and lock calls to an IVersionableInvoker. Methods that take a selection, field, layer or
 * transform reject null before making the native call. Asynchronous commands that get a handler
 * wrap it in a completion callback and keep that callback in the page's callbacks list. sync()
 * then drains the list and destroys those callbacks after the native sync returns, so a callback
 * stays referenced from issue until the next sync.
 */
package com.evtatec.document;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.HistoryManager;
import com.evtatec.engine.IVersionable;
import com.evtatec.geometry.Transform;
import com.evtatec.ink.InkSegment;
import com.evtatec.ink.InkSelection;
import com.evtatec.internal.document.IPageInvoker;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.IVersionableInvoker;
import com.evtatec.internal.engine.VO_ENGINE_T;

import java.util.LinkedList;
import java.util.List;

public final class Page extends EngineObject
  implements IVersionable
{
  /**
   * One invoker is shared by every Page; each call passes this so the invoker acts on the right
   * native page.
   */
  private static final IPageInvoker iPageInvoker = new IPageInvoker();
  /**
   * Serves the IVersionable side of the page: history manager lookup, lock and unlock.
   */
  private static final IVersionableInvoker iVersionableInvoker = new IVersionableInvoker();

  /**
   * Package-private, so pages are built inside this package from an engine and a native handle;
   * checking the handle is left to EngineObject.
   */
  Page(Engine engine, long engineObject) throws NullPointerException, IllegalArgumentException
  {
    super(engine, engineObject);
  }

  // Resolves a class by name, turning a missing class into a NoClassDefFoundError.
  static Class class$(String className)
  {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      // NoClassDefFoundError has no constructor that takes a cause, so initCause attaches the
      // ClassNotFoundException, and its Throwable return value is cast back to rethrow.
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
    }
  }

  public final void addListener(PageUpdateListener pageUpdateListener)
  {
    // No null check here; the listener goes to the invoker as given.
    iPageInvoker.addListener(this, pageUpdateListener);
  }

  public final void bringToFront(PageSelection selection)
  {
    // Null is rejected in Java, so the native call never receives a missing selection.
    if (selection == null)
      throw new NullPointerException("invalid selection: null is not allowed");
    iPageInvoker.bringToFront(this, selection);
  }

  /**
   * Same pattern as the other async commands: with a null handler the command is issued with no
   * callback and nothing is tracked; otherwise a callback is created, registered, and kept until
   * sync().
   */
  public final void discardChanges(IAsyncCommandHandler handler)
  {
    if (handler == null) {
      iPageInvoker.discardChanges(this, null);
    }
    else {
      com.evtatec.internal.document.voDocumentAsyncCommandCompletionCallback voDocumentAsyncCommandCompletionCallback = new com.evtatec.internal.document.voDocumentAsyncCommandCompletionCallback(handler, getEngine());
      // The callback is initialized before it goes to the invoker, so it is ready by the time the
      // command can complete.
      voDocumentAsyncCommandCompletionCallback.initialize();
      try {
        iPageInvoker.discardChanges(this, voDocumentAsyncCommandCompletionCallback);
      }
      catch (RuntimeException e) {
        // If the call throws synchronously, the callback never reaches the list and sync() would
        // never destroy it, so it is released here before rethrowing.
        voDocumentAsyncCommandCompletionCallback.destroy();
        throw e;
      }
      // The list is shared with sync(), which drains it under the same lock, so an add cannot be
      // lost while sync is copying and clearing.
      synchronized (callbacks) {
        callbacks.add(voDocumentAsyncCommandCompletionCallback);
      }
    }
  }

  public final void erase(PageSelection selection)
  {
    if (selection == null)
      throw new NullPointerException("invalid selection: null is not allowed");
    iPageInvoker.erase(this, selection);
  }

  public final void getContent(IAsyncCommandHandler handler)
  {
    if (handler == null) {
      // The content request is issued with no completion callback.
      iPageInvoker.getContent(this, null);
    }
    else {
      com.evtatec.internal.document.voDocumentAsyncCommandCompletionCallback voDocumentAsyncCommandCompletionCallback = new com.evtatec.internal.document.voDocumentAsyncCommandCompletionCallback(handler, getEngine());
      voDocumentAsyncCommandCompletionCallback.initialize();
      try {
        iPageInvoker.getContent(this, voDocumentAsyncCommandCompletionCallback);
      }
      catch (RuntimeException e) {
        voDocumentAsyncCommandCompletionCallback.destroy();
        throw e;
      }
      synchronized (callbacks) {
        callbacks.add(voDocumentAsyncCommandCompletionCallback);
      }
    }
  }

  public final Document getDocument()
  {
    // Each call wraps the returned native handle in a new Document object.
    return new Document(getEngine(), iPageInvoker.getDocument(this));
  }

  @Override
  public final HistoryManager getHistoryManager() throws IllegalStateException
  {
    long engineObject = iVersionableInvoker.getHistoryManager(this);
    // A zero handle means there is no history manager and yields null; any other handle goes
    // through the factory with the HistoryManager type code.
    return engineObject == 0L ? null : (HistoryManager)EngineObjectFactory.create(getEngine(), VO_ENGINE_T.VO_HistoryManager.getValue(), engineObject);
  }

  public final String getId()
  {
    return iPageInvoker.getId(this);
  }

  public final void getInk(IAsyncCommandHandler handler)
  {
    if (handler == null) {
      // The ink request is issued with no completion callback.
      iPageInvoker.getInk(this, null);
    }
    else {
      com.evtatec.internal.document.voDocumentAsyncCommandCompletionCallback voDocumentAsyncCommandCompletionCallback = new com.evtatec.internal.document.voDocumentAsyncCommandCompletionCallback(handler, getEngine());
      voDocumentAsyncCommandCompletionCallback.initialize();
      try {
        iPageInvoker.getInk(this, voDocumentAsyncCommandCompletionCallback);
      }
      catch (RuntimeException e) {
        voDocumentAsyncCommandCompletionCallback.destroy();
        throw e;
      }
      synchronized (callbacks) {
        callbacks.add(voDocumentAsyncCommandCompletionCallback);
      }
    }
  }

  public final InkSegment getInkSegmentForObject(EngineObject engineObject)
  {
    Engine engine = getEngine();
    Class localClass;
    // The Class is resolved by name on the first call and stored in the static field; later calls
    // reuse the stored value.
    if (class$com$myscript$ink$InkSegment == null) {
      localClass = class$("com.evtatec.ink.InkSegment");
      class$com$myscript$ink$InkSegment = localClass;
    }
    else {
      localClass = class$com$myscript$ink$InkSegment;
    }return 
      (InkSegment)EngineObjectFactory.create(engine, localClass, iPageInvoker.getInkSegmentForObject(this, engineObject));
  }

  public final long getInkTagIdForObject(EngineObject engineObject)
  {
    // The object is passed as given; the id comes straight from the invoker.
    return iPageInvoker.getInkTagIdForObject(this, engineObject);
  }

  public final void getLayout(IAsyncCommandHandler handler)
  {
    if (handler == null) {
      // The layout request is issued with no completion callback.
      iPageInvoker.getLayout(this, null);
    }
    else {
      com.evtatec.internal.document.voDocumentAsyncCommandCompletionCallback voDocumentAsyncCommandCompletionCallback = new com.evtatec.internal.document.voDocumentAsyncCommandCompletionCallback(handler, getEngine());
      voDocumentAsyncCommandCompletionCallback.initialize();
      try {
        iPageInvoker.getLayout(this, voDocumentAsyncCommandCompletionCallback);
      }
      catch (RuntimeException e) {
        voDocumentAsyncCommandCompletionCallback.destroy();
        throw e;
      }
      synchronized (callbacks) {
        callbacks.add(voDocumentAsyncCommandCompletionCallback);
      }
    }
  }

  public final void getMetadata(IAsyncCommandHandler handler)
  {
    if (handler == null) {
      // The metadata request is issued with no completion callback.
      iPageInvoker.getMetadata(this, null);
    }
    else {
      com.evtatec.internal.document.voDocumentAsyncCommandCompletionCallback voDocumentAsyncCommandCompletionCallback = new com.evtatec.internal.document.voDocumentAsyncCommandCompletionCallback(handler, getEngine());
      voDocumentAsyncCommandCompletionCallback.initialize();
      try {
        iPageInvoker.getMetadata(this, voDocumentAsyncCommandCompletionCallback);
      }
      catch (RuntimeException e) {
        voDocumentAsyncCommandCompletionCallback.destroy();
        throw e;
      }
      synchronized (callbacks) {
        callbacks.add(voDocumentAsyncCommandCompletionCallback);
      }
    }
  }

  public final TypesetData getTypesetData(ContentField field, PageSelection selection)
  {
    if (field == null)
      throw new NullPointerException("invalid field: null is not allowed");
    if (selection == null) {
      throw new NullPointerException("invalid selection: null is not allowed");
    }

    // This overload passes a null processor; the four-argument form lets the caller supply one.
    return iPageInvoker.getTypesetData(this, field, selection, null);
  }

  public final TypesetData getTypesetData(ContentField field, PageSelection selection, ContentProcessor processor)
  {
    if (field == null)
      throw new NullPointerException("invalid field: null is not allowed");
    if (selection == null) {
      throw new NullPointerException("invalid selection: null is not allowed");
    }

    return iPageInvoker.getTypesetData(this, field, selection, processor);
  }

  /**
   * Same checks as the PageSelection overloads, but the selection is an InkSelection.
   */
  public final TypesetData getTypesetData(ContentField field, InkSelection selection)
  {
    if (field == null)
      throw new NullPointerException("invalid field: null is not allowed");
    if (selection == null) {
      throw new NullPointerException("invalid selection: null is not allowed");
    }

    return iPageInvoker.getTypesetData(this, field, selection, null);
  }

  public final TypesetData getTypesetData(ContentField field, InkSelection selection, ContentProcessor processor)
  {
    if (field == null)
      throw new NullPointerException("invalid field: null is not allowed");
    if (selection == null) {
      throw new NullPointerException("invalid selection: null is not allowed");
    }

    // Both InkSelection overloads reach the same invoker method, differing only in whether the
    // processor is null.
    return iPageInvoker.getTypesetData(this, field, selection, processor);
  }

  public final boolean isModified()
  {
    // The modified state is read from the native page on each call, not cached here.
    return iPageInvoker.isModified(this);
  }

  public final boolean isObjectAssociatedWithInkSegment(EngineObject engineObject)
  {
    return iPageInvoker.isObjectAssociatedWithInkSegment(this, engineObject);
  }

  public final boolean isObjectAssociatedWithInkTagId(EngineObject engineObject)
  {
    return iPageInvoker.isObjectAssociatedWithInkTagId(this, engineObject);
  }

  @Override
  public void lock() throws IllegalStateException
  {
    // Delegates to the versionable invoker; the declared IllegalStateException signals the page
    // cannot be locked in its current state.
    iVersionableInvoker.lock(this);
  }

  public final void moveToLayer(PageSelection selection, LayerIterator layer)
  {
    // Both the selection and the target layer must be non-null before the move is forwarded.
    if (selection == null)
      throw new NullPointerException("invalid selection: null is not allowed");
    if (layer == null) {
      throw new NullPointerException("invalid layer: null is not allowed");
    }
    iPageInvoker.moveToLayer(this, selection, layer);
  }

  public final void paste(PageSelection selection, IAsyncCommandHandler handler)
  {
    if (handler == null) {
      // The selection is passed to the invoker as given, with no null check in this method.
      iPageInvoker.paste(this, selection, null);
    }
    else {
      com.evtatec.internal.document.voDocumentAsyncCommandCompletionCallback voDocumentAsyncCommandCompletionCallback = new com.evtatec.internal.document.voDocumentAsyncCommandCompletionCallback(handler, getEngine());
      voDocumentAsyncCommandCompletionCallback.initialize();
      try {
        iPageInvoker.paste(this, selection, voDocumentAsyncCommandCompletionCallback);
      }
      catch (RuntimeException e) {
        voDocumentAsyncCommandCompletionCallback.destroy();
        throw e;
      }
      synchronized (callbacks) {
        callbacks.add(voDocumentAsyncCommandCompletionCallback);
      }
    }
  }

  public final void pushToBack(PageSelection selection)
  {
    if (selection == null)
      throw new NullPointerException("invalid selection: null is not allowed");
    iPageInvoker.pushToBack(this, selection);
  }

  public final void removeListener(PageUpdateListener pageUpdateListener)
  {
    iPageInvoker.removeListener(this, pageUpdateListener);
  }

  public final void save(IAsyncCommandHandler handler)
  {
    if (handler == null) {
      // The save is issued with no completion callback.
      iPageInvoker.save(this, null);
    }
    else {
      com.evtatec.internal.document.voDocumentAsyncCommandCompletionCallback voDocumentAsyncCommandCompletionCallback = new com.evtatec.internal.document.voDocumentAsyncCommandCompletionCallback(handler, getEngine());
      voDocumentAsyncCommandCompletionCallback.initialize();
      try {
        iPageInvoker.save(this, voDocumentAsyncCommandCompletionCallback);
      }
      catch (RuntimeException e) {
        voDocumentAsyncCommandCompletionCallback.destroy();
        throw e;
      }
      synchronized (callbacks) {
        callbacks.add(voDocumentAsyncCommandCompletionCallback);
      }
    }
  }

  public final void saveToTemp(IAsyncCommandHandler handler)
  {
    if (handler == null) {
      // Same flow as save(), but the command goes to the invoker's saveToTemp.
      iPageInvoker.saveToTemp(this, null);
    }
    else {
      com.evtatec.internal.document.voDocumentAsyncCommandCompletionCallback voDocumentAsyncCommandCompletionCallback = new com.evtatec.internal.document.voDocumentAsyncCommandCompletionCallback(handler, getEngine());
      voDocumentAsyncCommandCompletionCallback.initialize();
      try {
        iPageInvoker.saveToTemp(this, voDocumentAsyncCommandCompletionCallback);
      }
      catch (RuntimeException e) {
        voDocumentAsyncCommandCompletionCallback.destroy();
        throw e;
      }
      synchronized (callbacks) {
        callbacks.add(voDocumentAsyncCommandCompletionCallback);
      }
    }
  }

  public final void setMetadata(EngineObject metadata, IAsyncCommandHandler handler)
  {
    if (handler == null) {
      // The metadata object and the page are forwarded together; only the handler is checked for
      // null.
      iPageInvoker.setMetadata(this, metadata, null);
    }
    else {
      com.evtatec.internal.document.voDocumentAsyncCommandCompletionCallback voDocumentAsyncCommandCompletionCallback = new com.evtatec.internal.document.voDocumentAsyncCommandCompletionCallback(handler, getEngine());
      voDocumentAsyncCommandCompletionCallback.initialize();
      try {
        iPageInvoker.setMetadata(this, metadata, voDocumentAsyncCommandCompletionCallback);
      }
      catch (RuntimeException e) {
        voDocumentAsyncCommandCompletionCallback.destroy();
        throw e;
      }
      synchronized (callbacks) {
        callbacks.add(voDocumentAsyncCommandCompletionCallback);
      }
    }
  }

  public final void sync()
  {
    com.evtatec.internal.document.voDocumentAsyncCommandCompletionCallback[] callbackArray;
    synchronized (callbacks) {
      // The pending callbacks are copied and the list cleared while holding the lock, so the
      // native sync below runs without holding it.
      callbackArray = (com.evtatec.internal.document.voDocumentAsyncCommandCompletionCallback[])callbacks.toArray(new com.evtatec.internal.document.voDocumentAsyncCommandCompletionCallback[callbacks.size()]);

      callbacks.clear();
    }
    // Callbacks registered after the snapshot stay in the list and are destroyed by the next
    // sync(). For example, if three async commands were issued, the array holds 3, the list is
    // emptied, and the 3 are destroyed once this call returns.
    iPageInvoker.sync(this);

    for (int i = 0; i < callbackArray.length; i++)
    {
      // Destroying only after the native sync returns keeps each callback alive while its command
      // can still report completion.
      callbackArray[i].destroy();
    }
  }

  public final void transform(PageSelection selection, Transform transform)
  {
    // Both the selection and the transform must be non-null before the transform is forwarded.
    if (selection == null)
      throw new NullPointerException("invalid selection: null is not allowed");
    if (transform == null) {
      throw new NullPointerException("invalid transform: null is not allowed");
    }
    iPageInvoker.transform(this, selection, transform);
  }

  @Override
  public void unlock() throws IllegalStateException
  {
    // Counterpart to lock(), going through the same versionable invoker.
    iVersionableInvoker.unlock(this);
  }

  /**
   * Completion callbacks for async commands issued with a handler; calls on this page add to it
   * and sync() drains it, all under synchronized(callbacks).
   */
  private final List callbacks = new LinkedList();

  /**
   * Filled lazily by getInkSegmentForObject and shared by all pages.
   */
  static Class class$com$myscript$ink$InkSegment;
}
