/*
 * Forwards page selection operations to the native engine: reading the selected page and ink
 * selection, hit-testing an area, and selecting an item or a layer. Every method follows the same
 * path. It takes the engine and target native references from the selection object, looks up the
 * interface by IFACE, fills a private ParameterList subclass that starts with engine and target,
 * and then invokes the function at its index. A zero pointer or a false result counts as failure
 * and is passed to Library.getError, and pointers that come back are returned as raw longs.
 */
package com.evtatec.internal.document;

import com.evtatec.engine.EngineObject;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.geometry.voCircle;

public final class IPageSelectionInvoker
{
  /**
   * Function indexes within the interface table, declared out of order but covering 0 to 4 without
   * gaps.
   */
  private final static int GET_PAGE = 0;

  private final static int GET_INK_SELECTION = 4;
  
  // regular interface: VO_IPageSelection
  private final static int IFACE = VO_DOCUMENT_I.VO_IPageSelection.getValue();
  
  private final static int HIT = 1;
  
  private final static int SELECT_ITEM = 3;
  
  private final static int SELECT_LAYER = 2;
  
  /**
   * Returns the ink selection as a raw native pointer; a result of 0 is passed to Library.getError
   * before the method returns.
   */
  public final long getInkSelection(EngineObject aSel_)
  {
    final long eng = aSel_.getEngine().getNativeReference();
    final long target = aSel_.getNativeReference();
    final long iface = Library.getInterface(eng, target, IFACE);
    final DefaultParameters parms = new DefaultParameters();
    parms.engine.set(eng);
    parms.target.set(target);
    final long res = Library.invokePointerInterfaceFunction(eng, iface, GET_INK_SELECTION, parms);
    if (0 == res) {
      Library.getError(eng);
    }
    return res;
  }
  
  /**
   * Same call pattern as getInkSelection, invoking GET_PAGE to obtain the native page pointer.
   */
  public final long getPage(EngineObject aSel_)
  {
    final long eng = aSel_.getEngine().getNativeReference();
    final long target = aSel_.getNativeReference();
    final long iface = Library.getInterface(eng, target, IFACE);
    final DefaultParameters parms = new DefaultParameters();
    parms.engine.set(eng);
    parms.target.set(target);
    final long res = Library.invokePointerInterfaceFunction(eng, iface, GET_PAGE, parms);
    if (0 == res) {
      Library.getError(eng);
    }
    return res;
  }
  

  /**
   * Hit-tests the selection against a circular area, forwarding aModifier_ unchanged as a 32-bit
   * integer.
   */
  public final void hit(EngineObject aSel_, voCircle aArea_, EngineObject aFilter_, int aModifier_)
  {
    final long eng = aSel_.getEngine().getNativeReference();
    final long target = aSel_.getNativeReference();
    // A null filter is sent as a 0 pointer, so the filter is optional here.
    final long layer = aFilter_ == null ? 0L : aFilter_.getNativeReference();
    final long iface = Library.getInterface(eng, target, IFACE);
    final HitParameters parms = new HitParameters();
    parms.engine.set(eng);
    parms.target.set(target);
    // The circle is passed by pointer rather than by value.
    parms.circle.set(aArea_);
    parms.layer.set(layer);
    parms.modifier.set(aModifier_);
    final boolean res = Library.invokeBooleanInterfaceFunction(eng, iface, HIT, parms);
    if (!res) {
      Library.getError(eng);
    }
  }

  
  public final void selectItem(EngineObject aSel_, EngineObject aItem_, int aModifier_)
  {
    final long eng = aSel_.getEngine().getNativeReference();
    final long target = aSel_.getNativeReference();
    // Unlike the layer filters, the item is not null-checked, so a null aItem_ fails with a
    // NullPointerException here.
    final long item = aItem_.getNativeReference();
    final long iface = Library.getInterface(eng, target, IFACE);
    final SelectItemParameters parms = new SelectItemParameters();
    parms.engine.set(eng);
    parms.target.set(target);
    parms.item.set(item);
    parms.modifier.set(aModifier_);
    final boolean res = Library.invokeBooleanInterfaceFunction(eng, iface, SELECT_ITEM, parms);
    if (! res) {
      Library.getError(eng);
    }
  }

  
  public final void selectLayer(EngineObject aSel_, EngineObject aFilter_, int aModifier_)
  {
    final long eng = aSel_.getEngine().getNativeReference();
    final long target = aSel_.getNativeReference();
    // As in hit, a null filter becomes a 0 pointer.
    final long layer = aFilter_ == null ? 0L : aFilter_.getNativeReference();
    final long iface = Library.getInterface(eng, target, IFACE);
    final SelectLayerParameters parms = new SelectLayerParameters();
    parms.engine.set(eng);
    parms.target.set(target);
    parms.layer.set(layer);
    parms.modifier.set(aModifier_);
    final boolean res = Library.invokeBooleanInterfaceFunction(eng, iface, SELECT_LAYER, parms);
    if (! res) {
      Library.getError(eng);
    }
  }

  
  // *************************************************************************
  // PRIVATE CLASSES
  // *************************************************************************
  private final static class DefaultParameters
  extends ParameterList
  {
    /**
     * Minimal list for calls that take only the engine and target, shared by both
     * pointer-returning getters.
     */
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
  }

  private final static class HitParameters
  extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    /**
     * Holds the address of the voCircle argument.
     */
    final Pointer circle = new Pointer();
    final OpaquePointer layer = new OpaquePointer();
    final Int32 modifier = new Int32();
  }

  private final static class SelectItemParameters
  extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer item = new OpaquePointer();
    final Int32 modifier = new Int32();
  }

  private final static class SelectLayerParameters
  extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer layer = new OpaquePointer();
    final Int32 modifier = new Int32();
  }

}
