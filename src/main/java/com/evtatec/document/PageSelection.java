/*
 * Wraps a native page-selection object from the engine and exposes it through the selection,
 * ink-selection, layout, stroke-set and extent-provider interfaces. Each public method checks its
 * Java arguments, turns geometry values into native value structs where needed, and forwards the
 * call, with this object as target, to one of six shared static invokers. Results that refer to
 * other native objects come back as long references and are wrapped again, either by the engine
 * object factory or by building Page and iterator wrappers directly. The static initializer runs
 * service setup when the class is loaded.
 */
package com.evtatec.document;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.geometry.Circle;
import com.evtatec.geometry.Extent;
import com.evtatec.geometry.Point;
import com.evtatec.geometry.Rectangle;
import com.evtatec.geometry.Transform;
import com.evtatec.ink.IInkSelection;
import com.evtatec.ink.IInkStrokeSet;
import com.evtatec.ink.ISelection;
import com.evtatec.ink.InkInterval;
import com.evtatec.ink.InkIntervals;
import com.evtatec.ink.InkSelection;
import com.evtatec.ink.InkStroke;
import com.evtatec.ink.SelectionChangeListener;
import com.evtatec.ink.SelectionModifier;
import com.evtatec.internal.document.IExtentProviderInvoker;
import com.evtatec.internal.document.ILayoutInvoker;
import com.evtatec.internal.document.IPageSelectionInvoker;
import com.evtatec.internal.document.ServiceInitializer;
import com.evtatec.internal.document.VO_DOCUMENT_T;
import com.evtatec.internal.document.voPageSelectionInitializer;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Int64;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.Pointer;
import com.evtatec.internal.geometry.voCircle;
import com.evtatec.internal.geometry.voPoint;
import com.evtatec.internal.geometry.voRectangle;
import com.evtatec.internal.ink.IInkSelectionInvoker;
import com.evtatec.internal.ink.IInkStrokeSetInvoker;
import com.evtatec.internal.ink.ISelectionInvoker;
import com.evtatec.internal.ink.voInkInterval;

/**
 * Declares no instance fields of its own; every call hands this object to a static invoker, which
 * works from the engine and reference passed to the EngineObject constructor.
 */
public final class PageSelection extends EngineObject implements ISelection, ILayout, IInkStrokeSet, IExtentProvider, IInkSelection
{
 static
 {
  // Runs once at class load, before any constructor or the create factory can reach the native
  // library.
  ServiceInitializer.initialize();
 }

 /**
  * Package-private, so code outside the package gets instances through create or the engine object
  * factory.
  */
 PageSelection(Engine engine, long reference) throws NullPointerException, IllegalArgumentException
 {
  super(engine, reference);
 }

 /**
  * Builds a new native selection for the page: the page's reference goes into an initializer
  * struct, whose pointer is passed with the engine reference and the page-selection type id to
  * Library.createObject, and the returned reference is wrapped with the page's engine.
  */
 public static final PageSelection create(Page page)
 {
  if (page == null)
  {
   throw new NullPointerException("invalid page: null is not allowed");
  }

  long engine = page.getEngine().getNativeReference();
  voPageSelectionInitializer initializer = new voPageSelectionInitializer();
  // The initializer carries only the page reference; the native type is chosen by the type id
  // passed beside it.
  initializer.page.set(page.getNativeReference());
  return new PageSelection(page.getEngine(), Library.createObject(engine, VO_DOCUMENT_T.VO_PageSelection.getValue(), new Pointer(initializer)));
 }

 @Override
 public final void addChangeListener(SelectionChangeListener aListener)
 {
  iSelectionInvoker.addChangeListener(this, aListener);
 }

 @Override
 public final void addFont(String id, FontData font)
 {
  // Font, layer, pen, transform and viewport members all forward their arguments unchanged to the
  // layout invoker.
  iLayoutInvoker.addFont(this, id, font);
 }

 @Override
 public final void addLayer(String id)
 {
  iLayoutInvoker.addLayer(this, id);
 }

 @Override
 public final void addPen(String id, PenData data)
 {
  iLayoutInvoker.addPen(this, id, data);
 }

 @Override
 public final void adjustToStrokeBoundaries(float maxDistance)
 {
  iInkSelectionInvoker.adjustToStrokeBoundaries(this, maxDistance);
 }

 @Override
 public final void adjustToTagBoundaries(String prefix, float maxDistance)
 {
  iInkSelectionInvoker.adjustToTagBoundaries(this, prefix, maxDistance);
 }

 @Override
 public final void combine(ISelection other, SelectionModifier modifier)
 {
  // Only another PageSelection is accepted, which also guarantees the cast below succeeds; a null
  // other throws NullPointerException from getClass before any native call.
  if (getClass() != other.getClass())
  {
   throw new IllegalArgumentException("invalid other: don't have the same class");
  }

  // A null modifier means SET here and in every modifier-taking method of this class except the
  // two hit overloads, selectItem and selectLayer, which reject null instead.
  if (modifier == null)
  {
   modifier = SelectionModifier.SET;
  }

  iSelectionInvoker.combine(this, (PageSelection)other, modifier);
 }

 @Override
 public Extent getExtent()
 {
  return iExtentProviderInvoker.getExtent(this);
 }

 @Override
 public final FontIterator getFont(String id)
 {
  if (id == null)
  {
   throw new NullPointerException("invalid id: null is not allowed");
  }

  return new FontIterator(getEngine(), iLayoutInvoker.getFont(this, id));
 }

 @Override
 public final int getFontCount()
 {
  return iLayoutInvoker.getFontCount(this);
 }

 @Override
 public final FontIterator getFonts()
 {
  return new FontIterator(getEngine(), iLayoutInvoker.getFonts(this));
 }

 @Override
 public final com.evtatec.ink.Ink getInk()
 {
  // The factory builds a wrapper from the reference and the result is cast to Ink; a wrapper of
  // any other type would fail with ClassCastException.
  long inkReference = iInkSelectionInvoker.getInk(this);
  return (com.evtatec.ink.Ink)com.evtatec.internal.engine.EngineObjectFactory.create(engine, inkReference);
 }

 /**
  * Asks the page-selection invoker for an ink selection reference and wraps it through the
  * factory, cast the same way as getInk.
  */
 public final InkSelection getInkSelection()
 {
  long inkReference = iPageSelectionInvoker.getInkSelection(this);
  return (InkSelection)EngineObjectFactory.create(getEngine(), inkReference);
 }

 @Override
 public final LayerIterator getLayer(String id)
 {
  if (id == null)
  {
   throw new NullPointerException("invalid id: null is not allowed");
  }

  return new LayerIterator(getEngine(), iLayoutInvoker.getLayer(this, id));
 }

 @Override
 public final int getLayerCount()
 {
  return iLayoutInvoker.getLayerCount(this);
 }

 @Override
 public final LayerIterator getLayers()
 {
  return new LayerIterator(getEngine(), iLayoutInvoker.getLayers(this));
 }

 public final Page getPage()
 {
  // Each call constructs a new Page wrapper around the returned reference rather than reusing one.
  return new Page(getEngine(), iPageSelectionInvoker.getPage(this));
 }

 @Override
 public final PenIterator getPen(String id)
 {
  if (id == null)
  {
   throw new NullPointerException("invalid id: null is not allowed");
  }

  return new PenIterator(getEngine(), iLayoutInvoker.getPen(this, id));
 }

 @Override
 public final int getPenCount()
 {
  return iLayoutInvoker.getPenCount(this);
 }

 @Override
 public final PenIterator getPens()
 {
  return new PenIterator(getEngine(), iLayoutInvoker.getPens(this));
 }

 @Override
 public final InkStroke getStrokeAt(int index) throws IndexOutOfBoundsException
 {
  // Checked against a fresh native stroke count, so the valid range is 0 to getStrokeCount() minus
  // 1. With 3 strokes, index 2 is fetched and index 3 throws; on an empty selection even index 0
  // throws before any native lookup.
  if ((index < 0) || (index >= getStrokeCount()))
  {
   throw new IndexOutOfBoundsException();
  }

  long strokeReference = iInkStrokeSetInvoker.getStrokeAt(this, index);
  return (InkStroke)EngineObjectFactory.create(engine, strokeReference);
 }

 @Override
 public final int getStrokeCount()
 {
  // Queried through the invoker on every call; nothing is cached on the Java side.
  return iInkStrokeSetInvoker.getStrokeCount(this);
 }

 @Override
 public final Transform getTransform(String id)
 {
  return iLayoutInvoker.getTransform(this, id);
 }

 @Override
 public final Rectangle getViewport()
 {
  return iLayoutInvoker.getViewport(this);
 }

 /**
  * All three arguments are required, and the modifier is sent as its numeric value rather than the
  * enum; the overload below makes the same native call with null for the layer.
  */
 public final void hit(Circle circle, LayerIterator layer, SelectionModifier modifier)
 {
  if (circle == null)
  {
   throw new NullPointerException("invalid circle: null is not allowed");
  }

  if (layer == null)
  {
   throw new NullPointerException("invalid layer: null is not allowed");
  }

  if (modifier == null)
  {
   throw new NullPointerException("invalid modifier: null is not allowed");
  }

  // The circle is converted into a native voCircle struct for the call.
  iPageSelectionInvoker.hit(this, new voCircle(circle), layer, modifier.getValue());
 }

 /**
  * Unlike hitStroke, which defaults to SET, a null modifier is an error here.
  */
 public final void hit(Circle circle, SelectionModifier modifier)
 {
  if (circle == null)
  {
   throw new NullPointerException("invalid circle: null is not allowed");
  }

  if (modifier == null)
  {
   throw new NullPointerException("invalid modifier: null is not allowed");
  }

  iPageSelectionInvoker.hit(this, new voCircle(circle), null, modifier.getValue());
 }

 @Override
 public final void hitStroke(Circle circle, SelectionModifier modifier)
 {
  if (circle == null)
  {
   throw new NullPointerException("invalid circle: null is not allowed");
  }

  if (modifier == null)
  {
   modifier = SelectionModifier.SET;
  }

  iInkSelectionInvoker.hitStroke(this, new voCircle(circle), modifier);
 }

 @Override
 public final long hitTag(String tag, Circle circle, SelectionModifier modifier)
 {
  if (circle == null)
  {
   throw new NullPointerException("invalid circle: null is not allowed");
  }

  // Int64 serves as an out-parameter: the native call writes into it and its value is read back
  // after the call as the return value.
  Int64 result = new Int64();

  if (modifier == null)
  {
   modifier = SelectionModifier.SET;
  }

  iInkSelectionInvoker.hitTag(this, tag, new voCircle(circle), result, modifier);
  return result.get();
 }

 @Override
 public final boolean isEmpty()
 {
  return iSelectionInvoker.isEmpty(this);
 }

 @Override
 public final void parse(String selectionSpec, SelectionModifier modifier)
 {
  if (selectionSpec == null)
  {
   throw new NullPointerException("invalid string: null is not allowed");
  }

  if (modifier == null)
  {
   modifier = SelectionModifier.SET;
  }

  iInkSelectionInvoker.parse(this, selectionSpec, modifier);
 }

 @Override
 public final void removeChangeListener(SelectionChangeListener aListener)
 {
  iSelectionInvoker.removeChangeListener(this, aListener);
 }

 @Override
 public final void selectAll()
 {
  iSelectionInvoker.selectAll(this);
 }

 @Override
 public final void selectCircle(Circle circle, SelectionModifier modifier)
 {
  if (circle == null)
  {
   throw new NullPointerException("invalid circle: null is not allowed");
  }

  if (modifier == null)
  {
   modifier = SelectionModifier.SET;
  }

  iSelectionInvoker.selectCircle(this, new voCircle(circle), modifier);
 }

 @Override
 public final void selectInterval(InkInterval interval, SelectionModifier modifier)
 {
  if (interval == null)
  {
   throw new NullPointerException("invalid interval: null is not allowed");
  }

  // Both ends are copied field by field into a native struct, with the boolean included flag
  // stored as 1 or 0. For example, an included from end and an excluded to end give from.included
  // 1 and to.included 0.
  voInkInterval voInterval = new voInkInterval();

  voInterval.from.stroke.set(interval.getFrom().stroke);
  voInterval.from.point.set(interval.getFrom().point);
  voInterval.from.included.set(interval.getFrom().included ? 1 : 0);

  voInterval.to.stroke.set(interval.getTo().stroke);
  voInterval.to.point.set(interval.getTo().point);
  voInterval.to.included.set(interval.getTo().included ? 1 : 0);

  if (modifier == null)
  {
   modifier = SelectionModifier.SET;
  }

  iInkSelectionInvoker.selectInterval(this, voInterval, modifier);
 }

 @Override
 public final void selectIntervals(InkIntervals intervals, SelectionModifier modifier)
 {
  if (intervals == null)
  {
   throw new NullPointerException("invalid stroke: null is not allowed");
  }

  if (modifier == null)
  {
   modifier = SelectionModifier.SET;
  }

  // The InkIntervals object is passed through as is, with no struct conversion as in
  // selectInterval.
  iInkSelectionInvoker.selectIntervals(this, intervals, modifier);
 }

 /**
  * Like selectLayer, this sends the modifier's numeric value and rejects null instead of
  * defaulting to SET.
  */
 public final void selectItem(LayoutItemIterator item, SelectionModifier modifier)
 {
  if (item == null)
  {
   throw new NullPointerException("invalid item: null is not allowed");
  }

  if (modifier == null)
  {
   throw new NullPointerException("invalid modifier: null is not allowed");
  }

  iPageSelectionInvoker.selectItem(this, item, modifier.getValue());
 }

 public final void selectLayer(LayerIterator layer, SelectionModifier modifier)
 {
  if (layer == null)
  {
   throw new NullPointerException("invalid layer: null is not allowed");
  }

  if (modifier == null)
  {
   throw new NullPointerException("invalid modifier: null is not allowed");
  }

  iPageSelectionInvoker.selectLayer(this, layer, modifier.getValue());
 }

 @Override
 public final void selectNone()
 {
  iSelectionInvoker.selectNone(this);
 }

 @Override
 public final void selectPolygon(Point[] vertices, SelectionModifier modifier)
 {
  if (vertices == null)
  {
   throw new NullPointerException("invalid vertices: null is not allowed");
  }

  // Fewer than three points cannot form a polygon, so arrays of length 0, 1 or 2 are rejected
  // before any element is inspected.
  if (vertices.length < 3)
  {
   throw new IllegalArgumentException("invalid vertices: a polygon must have at least 3 vertices");
  }

  // Every element is checked before the native array is allocated, so a null anywhere throws first
  // and its message names the index, for example vertices[1].
  for (int i = 0; i < vertices.length; ++i)
  {
   if (vertices[i] == null)
   {
    throw new NullPointerException("invalid vertices[" + i +"]: null is not allowed");
   }
  }

  // Allocates one native point per vertex, then fills each from the Java point's x and y in the
  // same order, so the vertex order is kept.
  voPoint[] voVertices = voPoint.newArray(vertices.length);

  for (int i = 0; i < vertices.length; ++i)
  {
   voVertices[i].x.set(vertices[i].x);
   voVertices[i].y.set(vertices[i].y);
  }

  if (modifier == null)
  {
   modifier = SelectionModifier.SET;
  }

  iSelectionInvoker.selectPolygon(this, voVertices, modifier);
 }

 @Override
 public final void selectRectangle(Rectangle rectangle, SelectionModifier modifier)
 {
  if (rectangle == null)
  {
   throw new NullPointerException("invalid rectangle: null is not allowed");
  }

  // The four rectangle fields pass unchanged into the native struct.
  voRectangle rect = new voRectangle();
  rect.x.set(rectangle.x);
  rect.y.set(rectangle.y);
  rect.width.set(rectangle.width);
  rect.height.set(rectangle.height);

  if (modifier == null)
  {
   modifier = SelectionModifier.SET;
  }

  iSelectionInvoker.selectRectangle(this, rect, modifier);
 }

 @Override
 public final void selectStroke(InkStroke stroke, SelectionModifier modifier)
 {
  if (stroke == null)
  {
   throw new NullPointerException("invalid stroke: null is not allowed");
  }

  if (modifier == null)
  {
   modifier = SelectionModifier.SET;
  }

  iInkSelectionInvoker.selectStroke(this, stroke, modifier);
 }

 @Override
 public final void selectTag(long tag, SelectionModifier modifier)
 {
  if (modifier == null)
  {
   modifier = SelectionModifier.SET;
  }

  // The tag is a plain long with nothing to null-check; only the modifier gets the SET default.
  iInkSelectionInvoker.selectTag(this, tag, modifier);
 }

 @Override
 public final void setViewport(Rectangle viewport)
 {
  iLayoutInvoker.setViewport(this, viewport);
 }

 /**
  * Each invoker is static and shared by every PageSelection; methods pick one by the interface
  * they implement.
  */
 private static final ISelectionInvoker iSelectionInvoker = new ISelectionInvoker();

 private static final IInkSelectionInvoker iInkSelectionInvoker = new IInkSelectionInvoker();

 /**
  * Serves the members specific to page selections: getInkSelection, getPage, both hit overloads,
  * selectItem and selectLayer.
  */
 private static final IPageSelectionInvoker iPageSelectionInvoker = new IPageSelectionInvoker();

 private static final ILayoutInvoker iLayoutInvoker = new ILayoutInvoker();

 private static final IInkStrokeSetInvoker iInkStrokeSetInvoker = new IInkStrokeSetInvoker();

 private static final IExtentProviderInvoker iExtentProviderInvoker = new IExtentProviderInvoker();
}
