package com.evtatec.document;

import com.evtatec.engine.Engine;
import com.evtatec.engine.UserObject;
import com.evtatec.geometry.Extent;
import com.evtatec.internal.document.VO_DOCUMENT_I;
import com.evtatec.internal.engine.IUserObjectInvoker;
import com.evtatec.internal.engine.NativeCallback;
import com.evtatec.internal.engine.NativeFunctionCallInterface;
import com.evtatec.internal.geometry.voExtent;

/**
 * A proxy listener for {@link com.evtatec.document.Page} changes.
 * <p>
 * You are able to override methods to know about various events occurring on a {@link com.evtatec.document.Page}.
 * <p>
 * The {@link Page} passed to a callback is disposed once the callback returns.
 */
public class PageUpdateListener extends UserObject
{
 /**
  * The order matters here. Each callback is created and initialized before its address is read,
  * and the table is registered last, so the engine only ever receives addresses that are ready to
  * be called.
  */
 protected PageUpdateListener(Engine engine) throws NullPointerException
 {
  super(engine);

  init();

  addedCallback = new AddedCallback(this);
  removedCallback = new RemovedCallback(this);
  onLayerUpdateCallback = new OnLayerUpdateCallback(this);
  onContentFieldInputUpdate = new OnContentFieldInputUpdate(this);
  onContentFieldResultUpdate = new OnContentFieldResultUpdate(this);
  onLayoutUpdateCallback = new OnLayoutUpdateCallback(this);

  addedCallback.initialize();
  removedCallback.initialize();
  onLayerUpdateCallback.initialize();
  onContentFieldInputUpdate.initialize();
  onContentFieldResultUpdate.initialize();
  onLayoutUpdateCallback.initialize();

  // The slot order is the layout of the native page update listener interface: added, removed,
  // layer update, content field input, content field result, layout update. Reordering these slots
  // would route events to the wrong methods. The size must equal the number of callbacks.
  interfaceFunctions = com.evtatec.internal.engine.OpaquePointer.newArray(6);
  interfaceFunctions[0].set(addedCallback.getAddress());
  interfaceFunctions[1].set(removedCallback.getAddress());
  interfaceFunctions[2].set(onLayerUpdateCallback.getAddress());
  interfaceFunctions[3].set(onContentFieldInputUpdate.getAddress());
  interfaceFunctions[4].set(onContentFieldResultUpdate.getAddress());
  interfaceFunctions[5].set(onLayoutUpdateCallback.getAddress());

  // From this point the engine may call into this object through the six registered addresses.
  IUserObjectInvoker.registerInterface(this, VO_DOCUMENT_I.VO_IPageUpdateListener.getValue(), interfaceFunctions);
 }

 /**
  * Callback called when added to a {@link Page}.
  * <p>
  * Default implementation does nothing. You may override this method in a subclass.
  * 
  * @param page
  *   the {@link Page} this listener has been added to.
  */
 protected void added(Page page)
 {
 }
 
 /**
  * Releases the native callbacks.
  */
 @Override
 protected void finalize()
 {
  // The callbacks are destroyed only when the listener itself is finalized, because their
  // addresses stay registered with the engine for as long as the listener exists.
  super.finalize();

  addedCallback.destroy();
  removedCallback.destroy();
  onLayerUpdateCallback.destroy();
  onContentFieldInputUpdate.destroy();
  onContentFieldResultUpdate.destroy();
  onLayoutUpdateCallback.destroy();
 }

 /**
  * Callback called when updating a {@link ContentField} input.
  * <p>
  * Default implementation does nothing. You may override this method in a subclass.
  * 
  * @param page
  *   the {@link Page} whose {@link ContentField} has been updated.
  * @param field
  *   the updated {@link ContentField}.
  */
 protected void onContentFieldInputUpdate(Page page, ContentField field)
 {
 
 }
 
 /**
  * Callback called when updating a {@link ContentField} result.
  * <p>
  * Default implementation does nothing. You may override this method in a subclass.
  * 
  * @param page
  *   the {@link Page} whose {@link ContentField} result has been updated.
  * @param field
  *   field result of which has been updated.
  */

 protected void onContentFieldResultUpdate(Page page, ContentField field)
 {  
 }

 /**
  * Callback called when updating a layer area.
  * <p>
  * Default implementation does nothing. You may override this method in a subclass.
  * 
  * @param page
  *   the {@link Page} whose layer has been modified.
  * @param index
  *   the layer index that has been modified.
  * @param area
  *   modified area in the layer.
  */
 protected void onLayerUpdate(Page page, int index, Extent area)
 {
 }
 
 /**
  * Callback called when updating a {@link Page} layout.
  * <p>
  * Default implementation does nothing. You may override this method in a subclass.
  * 
  * @param page
  *   the {@link Page} whose layout has been modified.
  * @param area
  *   modified area in the {@link Page}.
  */
 protected void onLayoutUpdate(Page page, Extent area)
 {  
 }

 /**
  * Callback called when removed from a {@link Page}.
  * <p>
  * Default implementation does nothing. You may override this method in a subclass.
  * 
  * @param page
  *   the {@link Page} this listener has been removed from.
  */
 protected void removed(Page page)
 {
 }
 
 /**
  * The callbacks and the function table are kept in final fields so they stay reachable, and their
  * addresses stay valid, for the whole life of the listener.
  */
 private final AddedCallback addedCallback;

 private final RemovedCallback removedCallback;
 
 private final com.evtatec.internal.engine.OpaquePointer[] interfaceFunctions;

 private final OnLayoutUpdateCallback onLayoutUpdateCallback;

 private final OnLayerUpdateCallback onLayerUpdateCallback;

 private final OnContentFieldInputUpdate onContentFieldInputUpdate;

 private final OnContentFieldResultUpdate onContentFieldResultUpdate;

 /**
  * Bridges the native added call to PageUpdateListener.added. The call interface lists the native
  * parameters in signature order: engine, target, page, and a void return.
  */
 private static final class AddedCallback extends NativeCallback
 {
  public AddedCallback(PageUpdateListener target)
  {
   this.target = target;
   callInterface = new CallInterface();
  }

  @Override
  protected NativeFunctionCallInterface getCallInterface()
  {
   return callInterface;
  }

  @Override
  protected void invoke()
  {
   // The engine and target parameters are read but not used. Only the page reference is needed to
   // reach the Java listener.
   callInterface.engine.get();
   callInterface.target.get();
   long ref = callInterface.page.get();

   // A fresh Page wrapper is built for each call and disposed as soon as the handler returns.
   // Handlers must therefore not keep the page.
   Page page = new Page(target.getEngine(), ref);
   target.added(page);
   page.dispose();

   // Completes the void return to the native caller.
   callInterface.retval.set();
  }

  private static final class CallInterface extends NativeFunctionCallInterface
  {
   final com.evtatec.internal.engine.NativeFunctionCallInterface.Void retval = new com.evtatec.internal.engine.NativeFunctionCallInterface.Void();

   final com.evtatec.internal.engine.ParameterList.OpaquePointer engine = new com.evtatec.internal.engine.ParameterList.OpaquePointer();

   final com.evtatec.internal.engine.ParameterList.OpaquePointer target = new com.evtatec.internal.engine.ParameterList.OpaquePointer();

   final com.evtatec.internal.engine.ParameterList.OpaquePointer page = new com.evtatec.internal.engine.ParameterList.OpaquePointer();
  }

  private final PageUpdateListener target;

  private final CallInterface callInterface;
 }

 /**
  * Same shape as AddedCallback, forwarding to removed.
  */
 private static final class RemovedCallback extends NativeCallback
 {
  public RemovedCallback(PageUpdateListener target)
  {
   this.target = target;
   callInterface = new CallInterface();
  }

  @Override
  protected NativeFunctionCallInterface getCallInterface()
  {
   return callInterface;
  }

  @Override
  protected void invoke()
  {
   callInterface.engine.get();
   callInterface.target.get();
   long ref = callInterface.page.get();

   Page page = new Page(target.getEngine(), ref);
   target.removed(page);
   page.dispose();

   callInterface.retval.set();
  }

  private static final class CallInterface extends NativeFunctionCallInterface
  {
   final com.evtatec.internal.engine.NativeFunctionCallInterface.Void retval = new com.evtatec.internal.engine.NativeFunctionCallInterface.Void();

   final com.evtatec.internal.engine.ParameterList.OpaquePointer engine = new com.evtatec.internal.engine.ParameterList.OpaquePointer();

   final com.evtatec.internal.engine.ParameterList.OpaquePointer target = new com.evtatec.internal.engine.ParameterList.OpaquePointer();

   final com.evtatec.internal.engine.ParameterList.OpaquePointer page = new com.evtatec.internal.engine.ParameterList.OpaquePointer();
  }

  private final PageUpdateListener target;

  private final CallInterface callInterface;
 }

 /**
  * Forwards a layer update along with the layer index and the changed area.
  */
 private static final class OnLayerUpdateCallback extends NativeCallback
 {
  public OnLayerUpdateCallback(PageUpdateListener target)
  {
   this.target = target;
   callInterface = new CallInterface();
  }

  @Override
  protected com.evtatec.internal.engine.NativeFunctionCallInterface getCallInterface()
  {
   return callInterface;
  }

  @Override
  protected void invoke()
  {
   callInterface.engine.get();
   callInterface.target.get();
   long ref = callInterface.page.get();
   int index = callInterface.layerIndex.get();
   long extentRef = callInterface.extent.get();
   // The native extent is mapped in place at the address supplied by the engine. It is converted
   // with toExtent before the handler runs, so the handler receives an Extent rather than the
   // mapped structure.
   voExtent siExtent = new voExtent();
   siExtent.mapAddress(extentRef);
   Page page = new Page(target.getEngine(), ref);
   target.onLayerUpdate(page, index, siExtent.toExtent());
   page.dispose();

   callInterface.retval.set();
  }

  private static final class CallInterface extends NativeFunctionCallInterface
  {
   final com.evtatec.internal.engine.NativeFunctionCallInterface.Void retval = new com.evtatec.internal.engine.NativeFunctionCallInterface.Void();

   final com.evtatec.internal.engine.ParameterList.OpaquePointer engine = new com.evtatec.internal.engine.ParameterList.OpaquePointer();

   final com.evtatec.internal.engine.ParameterList.OpaquePointer target = new com.evtatec.internal.engine.ParameterList.OpaquePointer();

   final com.evtatec.internal.engine.ParameterList.OpaquePointer page = new com.evtatec.internal.engine.ParameterList.OpaquePointer();

   /**
    * Declared between page and extent to match the position of the layer index in the native
    * signature.
    */
   final com.evtatec.internal.engine.ParameterList.Int32 layerIndex = new com.evtatec.internal.engine.ParameterList.Int32();
   
   final com.evtatec.internal.engine.ParameterList.OpaquePointer extent = new com.evtatec.internal.engine.ParameterList.OpaquePointer();
  }

  private final PageUpdateListener target;

  private final CallInterface callInterface;
 }
 
 /**
  * Forwards content field input updates. Both the page and the field are wrapped from the native
  * references, and both are disposed afterwards.
  */
 private static final class OnContentFieldInputUpdate extends NativeCallback
 {
  public OnContentFieldInputUpdate(PageUpdateListener target)
  {
   this.target = target;
   callInterface = new CallInterface();
  }

  @Override
  protected com.evtatec.internal.engine.NativeFunctionCallInterface getCallInterface()
  {
   return callInterface;
  }

  @Override
  protected void invoke()
  {
   callInterface.engine.get();
   callInterface.target.get();
   long pageRef = callInterface.page.get();
   long fieldRef = callInterface.field.get();
   Page page = new Page(target.getEngine(), pageRef);
   ContentField field = new ContentField(target.getEngine(), fieldRef);
   target.onContentFieldInputUpdate(page, field);
   field.dispose();
   page.dispose();

   callInterface.retval.set();
  }
  
  private static final class CallInterface extends NativeFunctionCallInterface
  {
   final com.evtatec.internal.engine.NativeFunctionCallInterface.Void retval = new com.evtatec.internal.engine.NativeFunctionCallInterface.Void();

   final com.evtatec.internal.engine.ParameterList.OpaquePointer engine = new com.evtatec.internal.engine.ParameterList.OpaquePointer();

   final com.evtatec.internal.engine.ParameterList.OpaquePointer target = new com.evtatec.internal.engine.ParameterList.OpaquePointer();

   final com.evtatec.internal.engine.ParameterList.OpaquePointer page = new com.evtatec.internal.engine.ParameterList.OpaquePointer();

   final com.evtatec.internal.engine.ParameterList.OpaquePointer field = new com.evtatec.internal.engine.ParameterList.OpaquePointer();
  }

  private final PageUpdateListener target;

  private final CallInterface callInterface;
 }
 
 /**
  * Same as OnContentFieldInputUpdate, but forwards to onContentFieldResultUpdate.
  */
 private static final class OnContentFieldResultUpdate extends NativeCallback
 {
  public OnContentFieldResultUpdate(PageUpdateListener target)
  {
   this.target = target;
   callInterface = new CallInterface();
  }

  @Override
  protected com.evtatec.internal.engine.NativeFunctionCallInterface getCallInterface()
  {
   return callInterface;
  }

  @Override
  protected void invoke()
  {
   callInterface.engine.get();
   callInterface.target.get();   
   long pageRef = callInterface.page.get();
   long fieldRef = callInterface.field.get();
   Page page = new Page(target.getEngine(), pageRef);
   ContentField field = new ContentField(target.getEngine(), fieldRef);
   target.onContentFieldResultUpdate(page, field);
   field.dispose();
   page.dispose();

   callInterface.retval.set();
  }
  
  private static final class CallInterface extends NativeFunctionCallInterface
  {
   final com.evtatec.internal.engine.NativeFunctionCallInterface.Void retval = new com.evtatec.internal.engine.NativeFunctionCallInterface.Void();

   final com.evtatec.internal.engine.ParameterList.OpaquePointer engine = new com.evtatec.internal.engine.ParameterList.OpaquePointer();

   final com.evtatec.internal.engine.ParameterList.OpaquePointer target = new com.evtatec.internal.engine.ParameterList.OpaquePointer();

   final com.evtatec.internal.engine.ParameterList.OpaquePointer page = new com.evtatec.internal.engine.ParameterList.OpaquePointer();

   final com.evtatec.internal.engine.ParameterList.OpaquePointer field = new com.evtatec.internal.engine.ParameterList.OpaquePointer();
  }

  private final PageUpdateListener target;

  private final CallInterface callInterface;
 }
 
 /**
  * Forwards a page layout update with the changed area. The extent is handled the same way as in
  * OnLayerUpdateCallback.
  */
 private static final class OnLayoutUpdateCallback extends NativeCallback
 {
  public OnLayoutUpdateCallback(PageUpdateListener target)
  {
   this.target = target;
   callInterface = new CallInterface();
  }

  @Override
  protected com.evtatec.internal.engine.NativeFunctionCallInterface getCallInterface()
  {
   return callInterface;
  }

  @Override
  protected void invoke()
  {
   callInterface.engine.get();
   callInterface.target.get();
   long ref = callInterface.page.get();
   long extentRef = callInterface.extent.get();
   voExtent siExtent = new voExtent();
   siExtent.mapAddress(extentRef);
   Page page = new Page(target.getEngine(), ref);
   target.onLayoutUpdate(page, siExtent.toExtent());
   page.dispose();

   callInterface.retval.set();
  }

  private static final class CallInterface extends NativeFunctionCallInterface
  {
   final com.evtatec.internal.engine.NativeFunctionCallInterface.Void retval = new com.evtatec.internal.engine.NativeFunctionCallInterface.Void();

   final com.evtatec.internal.engine.ParameterList.OpaquePointer engine = new com.evtatec.internal.engine.ParameterList.OpaquePointer();

   final com.evtatec.internal.engine.ParameterList.OpaquePointer target = new com.evtatec.internal.engine.ParameterList.OpaquePointer();

   final com.evtatec.internal.engine.ParameterList.OpaquePointer page = new com.evtatec.internal.engine.ParameterList.OpaquePointer();

   final com.evtatec.internal.engine.ParameterList.OpaquePointer extent = new com.evtatec.internal.engine.ParameterList.OpaquePointer();
  }

  private final PageUpdateListener target;

  private final CallInterface callInterface;
 }
}
