/*
 * Forwards operations on a shape document held by a native engine, through a single native
 * interface. Each public method first checks its Java arguments. It then reads the native
 * references of the engine and the target, resolves the interface with Library.getInterface, fills
 * a ParameterList subclass made for that call and invokes the function chosen by one of the int
 * constants. Stroke input is copied into a new interleaved Float32 buffer. Stroke output takes two
 * calls: the first fills only the point count, and the second fills a buffer sized from it. A
 * false, zero or -1 native result is passed to Library.getError, and the class has no instance
 * fields.
 */
package com.evtatec.internal.shape;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.IFloatStroke;
import com.evtatec.engine.InvalidObjectException;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Float32;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.UInt32;
import com.evtatec.shape.ShapeInkRange;
import com.evtatec.shape.ShapePrimitive;
import com.evtatec.shape.ShapeSegment;
import com.evtatec.shape.UnmatchedShapeSegmentException;

public final class IShapeDocumentInvoker
{
  /**
   * Function selectors passed to the Library.invoke*InterfaceFunction calls; each value picks one
   * function of the IFACE interface, so a wrong number calls a different native function with a
   * mismatched parameter layout.
   */
  private static final int ADD_PRIMITIVE = 2;
  private static final int ADD_STROKE = 1;
  private static final int CLEAR = 0;
  private static final int COMMIT_RESULT = 14;
  private static final int DELETE_COMPONENT_AT = 12;
  private static final int END_SEGMENT = 4;
  private static final int GET_SEGMENT_AT = 6;
  private static final int GET_SEGMENT_COUNT = 5;
  private static final int GET_STROKE_AT = 10;
  private static final int GET_STROKE_COUNT = 9;
  /**
   * Interface identifier taken from the VO_SHAPE_I enum; Library.getInterface uses it to resolve
   * the target's function table at the start of every public method.
   */
  private static final int IFACE = VO_SHAPE_I.VO_IShapeDocument.getValue();
  private static final int INSERT_SEGMENT_AT = 8;
  private static final int REMOVE_SEGMENT_AT = 7;
  private static final int SET_COORDINATE_RESOLUTION = 11;
  private static final int START_SEGMENT = 3;
  private static final int UNDELETE_COMPONENT_AT = 13;
  /**
   * Set once in the static initializer from the class's desired assertion status; getSegmentAt
   * reads it to decide whether to check the returned object's native type.
   */
  static final boolean $assertionsDisabled;
  /**
   * Lazily filled cache of this class's Class object, used only by the static initializer.
   */
  static Class class$com$myscript$internal$shape$IShapeDocumentInvoker;

  static
  {
    // Resolves the Class object by name the first time and reuses the cached value afterwards,
    // then derives $assertionsDisabled from it.
    Class invokerClass;
    if (class$com$myscript$internal$shape$IShapeDocumentInvoker == null)
    {
      // class$ loads the class by its fully qualified name; a name that does not match this
      // class's package and name would make class loading fail here.
      invokerClass = class$("com.evtatec.internal.shape.IShapeDocumentInvoker");
      class$com$myscript$internal$shape$IShapeDocumentInvoker = invokerClass;
    }
    else
      invokerClass = class$com$myscript$internal$shape$IShapeDocumentInvoker;
    // desiredAssertionStatus reflects the JVM's -ea/-da settings for this class, so the
    // getSegmentAt type check runs only when assertions are enabled.
    $assertionsDisabled = !invokerClass.desiredAssertionStatus();
  }

  /**
   * Looks up a class by name with Class.forName and turns the checked ClassNotFoundException into
   * an unchecked NoClassDefFoundError, so a static initializer can call it.
   */
  static Class class$(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // initCause keeps the original ClassNotFoundException as the cause, so the stack trace still
      // shows which name failed to load.
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * Adds a primitive to the target document; both objects are passed to the native call by
   * reference, not copied.
   */
  public final void addPrimitive(EngineObject target, ShapePrimitive primitive)
    throws NullPointerException, IllegalStateException, InvalidOperationException, InvalidObjectException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    if (primitive == null)
      throw new NullPointerException("invalid primitive: null is not allowed");
    // Both engine objects go through Library.checkEngine before their native references are read,
    // since the native call receives both references under the target's engine.
    Library.checkEngine(target, primitive);
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long primitiveRef = primitive.getNativeReference();
    // The interface is resolved on the target object, so the target must support IFACE for the
    // call below to reach the right function table.
    long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    AddPrimitiveParameters parameters = new AddPrimitiveParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.primitive.set(primitiveRef);
    // Only the boolean result is checked; a true result means the primitive was accepted and
    // nothing else is returned.
    if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, ADD_PRIMITIVE, parameters))
      Library.getError(engineRef);
  }

  /**
   * Adds a stroke read through the IFloatStroke accessors; its points are copied, so later changes
   * to the stroke do not affect what the engine received.
   */
  public final void addStroke(EngineObject target, IFloatStroke stroke)
    throws IllegalStateException, InvalidOperationException, NullPointerException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    if (stroke == null)
      throw new NullPointerException("invalid stroke: null is not allowed");
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    AddStrokeParameters parameters = new AddStrokeParameters();
    // The point count is read after the interface lookup, so an empty stroke is rejected only
    // after Library.getInterface has already run.
    int count = stroke.getPointCount();
    if (count <= 0)
      throw new IllegalArgumentException("invalid stroke: must have at least one point");
    // interleaved x/y buffer
    Float32[] points = Float32.newArray(count * 2);
    int pos = 0;
    for (int index = 0; index < count; ++index)
    {
      // pos always steps by two per point: it is the x slot, next is the y slot, and pos then
      // moves to next+1 for the following point.
      int next = pos + 1;
      points[pos].set(stroke.getX(index));
      pos = next + 1;
      points[next].set(stroke.getY(index));
    }
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    // x starts at element 0 and y at element 1 of the interleaved buffer, each with an 8-byte
    // stride, which is two 4-byte floats per point; changing the buffer layout requires changing
    // these offsets and strides together.
    parameters.x.set(points[0]);
    parameters.xByteStride.set(8L);
    parameters.y.set(points[1]);
    parameters.yByteStride.set(8L);
    // pointCount tells the engine how many strided reads to make from each pointer, so it must
    // equal the number of points copied, not the buffer length of count*2.
    parameters.pointCount.set(count);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, ADD_STROKE, parameters))
      Library.getError(engineRef);
  }

  /**
   * Adds a stroke whose coordinates sit in x and y at a given offset and a fixed element step, for
   * example every other element of a shared array.
   */
  public final void addStroke(EngineObject target, float[] x, int xOffset, int xStride, float[] y, int yOffset, int yStride, int count)
    throws IllegalStateException, InvalidOperationException, NullPointerException, IllegalArgumentException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    if (x == null)
      throw new NullPointerException("invalid x coordinate array: null is not allowed");
    if (y == null)
      throw new NullPointerException("invalid y coordinate array: null is not allowed");
    if (count <= 0)
      throw new IllegalArgumentException("invalid count: must be >= 0");
    // These length checks only compare count with the array length; the offset and stride checks
    // below are what bound the last element actually read.
    if (x.length < count)
      throw new IllegalArgumentException("invalid x: not enough elements");
    if (y.length < count)
      throw new IllegalArgumentException("invalid y: not enough elements");
    if ((xOffset < 0) || (xOffset >= x.length))
      throw new IllegalArgumentException("invalid xOffset: out of range");
    if (xStride < 1)
      throw new IllegalArgumentException("invalid xStride: out of range");
    // The last x read is at xOffset+xStride*(count-1) and must be inside the array; for count=3,
    // xOffset=1 and xStride=2 the reads are x[1], x[3] and x[5], so x.length must be at least 6.
    if (xOffset + xStride * (count - 1) >= x.length)
      throw new IllegalArgumentException("invalid xOffset, xStride and count combination: out of range");
    if ((yOffset < 0) || (yOffset >= y.length))
      throw new IllegalArgumentException("invalid yOffset: out of range");
    if (yStride < 1)
      throw new IllegalArgumentException("invalid yStride: out of range");
    // Same bound for y: with yOffset=0, yStride=3 and count=4 the last read is y[9], so y needs at
    // least 10 elements.
    if (yOffset + yStride * (count - 1) >= y.length)
      throw new IllegalArgumentException("invalid yOffset, yStride and count combination: out of range");
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    AddStrokeParameters parameters = new AddStrokeParameters();
    Float32[] points = Float32.newArray(count * 2);
    int pos = 0;
    for (int index = 0; index < count; ++index)
    {
      int next = pos + 1;
      // xOffset and yOffset are reused as read cursors and advanced by their stride after each
      // point, so their original values are no longer available after the loop.
      points[pos].set(x[xOffset]);
      pos = next + 1;
      points[next].set(y[yOffset]);
      xOffset += xStride;
      yOffset += yStride;
    }
    // The packed buffer is always interleaved with an 8-byte stride, whatever the caller's xStride
    // and yStride were; those strides only control how the Java arrays are read.
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.x.set(points[0]);
    parameters.xByteStride.set(8L);
    parameters.y.set(points[1]);
    parameters.yByteStride.set(8L);
    parameters.pointCount.set(count);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, ADD_STROKE, parameters))
      Library.getError(engineRef);
  }

  /**
   * Adds a stroke from count consecutive elements of x and y, starting at separate offsets in each
   * array.
   */
  public final void addStroke(EngineObject target, float[] x, int xOffset, float[] y, int yOffset, int count)
    throws IllegalStateException, InvalidOperationException, NullPointerException, IllegalArgumentException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    if (x == null)
      throw new NullPointerException("invalid x coordinate array: null is not allowed");
    if (y == null)
      throw new NullPointerException("invalid y coordinate array: null is not allowed");
    if (count <= 0)
      throw new IllegalArgumentException("invalid count: must be >= 0");
    if (x.length < count)
      throw new IllegalArgumentException("invalid x: not enough elements");
    if (y.length < count)
      throw new IllegalArgumentException("invalid y: not enough elements");
    if ((xOffset < 0) || (xOffset >= x.length))
      throw new IllegalArgumentException("invalid xOffset: out of range");
    if ((yOffset < 0) || (yOffset >= y.length))
      throw new IllegalArgumentException("invalid yOffset: out of range");
    // For contiguous reads the last index is offset+count-1, so offset+count may equal the length;
    // with x.length 5, xOffset 2 and count 3 the reads are x[2..4] and pass.
    if ((xOffset + count > x.length) || (yOffset + count > y.length))
      throw new IllegalArgumentException("invalid count: out of range");
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    AddStrokeParameters parameters = new AddStrokeParameters();
    Float32[] points = Float32.newArray(count * 2);
    int pos = 0;
    for (int index = 0; index < count; ++index)
    {
      int next = pos + 1;
      // index+xOffset walks the x array one element at a time; the y side uses its own offset, so
      // the two arrays can start at different positions.
      points[pos].set(x[(index + xOffset)]);
      pos = next + 1;
      points[next].set(y[(index + yOffset)]);
    }
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.x.set(points[0]);
    parameters.xByteStride.set(8L);
    parameters.y.set(points[1]);
    parameters.yByteStride.set(8L);
    parameters.pointCount.set(count);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, ADD_STROKE, parameters))
      Library.getError(engineRef);
  }

  /**
   * Adds a stroke whose point count is the full length of x and y, so both arrays must match in
   * length and hold at least one point.
   */
  public final void addStroke(EngineObject target, float[] x, float[] y)
    throws IllegalStateException, InvalidOperationException, NullPointerException, IllegalArgumentException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    if (x == null)
      throw new NullPointerException("invalid x coordinate array: null is not allowed");
    if (y == null)
      throw new NullPointerException("invalid y coordinate array: null is not allowed");
    // The equal-length check comes before the empty check, so arrays of lengths 0 and 2 report the
    // length mismatch instead of emptiness.
    if (x.length != y.length)
      throw new IllegalArgumentException("invalid x and y coordinate arrays: must have the same length");
    if (x.length == 0)
      throw new IllegalArgumentException("invalid x and y coordinate arrays: must not be empty");
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    AddStrokeParameters parameters = new AddStrokeParameters();
    // With matching lengths, x.length is the number of points; the packed buffer holds twice that
    // many floats.
    int count = x.length;
    Float32[] points = Float32.newArray(count * 2);
    int pos = 0;
    for (int index = 0; index < count; ++index)
    {
      int next = pos + 1;
      points[pos].set(x[index]);
      pos = next + 1;
      points[next].set(y[index]);
    }
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.x.set(points[0]);
    parameters.xByteStride.set(8L);
    parameters.y.set(points[1]);
    parameters.yByteStride.set(8L);
    parameters.pointCount.set(count);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, ADD_STROKE, parameters))
      Library.getError(engineRef);
  }

  /**
   * Clears the target document with a native call that takes only the engine and target
   * references.
   */
  public final void clear(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    ClearStartEndGetParameters parameters = new ClearStartEndGetParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, CLEAR, parameters))
      Library.getError(engineRef);
  }

  /**
   * Commits results for the given ink ranges; each ShapeInkRange is copied into a native
   * voShapeInkRange array before the call.
   */
  public final void commitResult(EngineObject target, ShapeInkRange[] ranges)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    CommitResultParameters parameters = new CommitResultParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    // A null or empty ranges array is passed as a null pointer with count 0, and the engine decides
    // what that means.
    if ((ranges == null) || (ranges.length == 0))
    {
      parameters.ranges.set(null);
      parameters.count.set(0);
    }
    else
    {
      // Each entry copies stroke, firstPoint and lastPoint from the Java range in the same order,
      // so native index i matches ranges[i].
      voShapeInkRange[] nativeRanges = voShapeInkRange.newArray(ranges.length);
      for (int i = 0; i < ranges.length; ++i)
      {
        nativeRanges[i].stroke.set(ranges[i].getStroke());
        nativeRanges[i].firstPoint.set(ranges[i].getFirstPoint());
        nativeRanges[i].lastPoint.set(ranges[i].getLastPoint());
      }
      // The pointer refers to the first element of the native array and count gives its length;
      // for three ranges the engine receives the element 0 address and 3.
      parameters.ranges.set(nativeRanges[0]);
      parameters.count.set(nativeRanges.length);
    }
    if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, COMMIT_RESULT, parameters))
      Library.getError(engineRef);
  }

  /**
   * Marks the component at index as deleted in the document; undeleteComponentAt sends the same
   * parameter layout with a different selector.
   */
  public final void deleteComponentAt(EngineObject target, int index)
    throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    // Only negative indices are rejected in Java before they reach the UInt32 field; an index past
    // the end is left to the native call.
    if (index < 0)
      throw new IndexOutOfBoundsException("invalid index: must be >= 0");
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    DeleteUnDeleteComponentAtParameters parameters = new DeleteUnDeleteComponentAtParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.index.set(index);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, DELETE_COMPONENT_AT, parameters))
      Library.getError(engineRef);
  }

  /**
   * Ends the current segment; the UnmatchedShapeSegmentException in the signature covers an end
   * that has no matching start.
   */
  public final void endSegment(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException, UnmatchedShapeSegmentException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    ClearStartEndGetParameters parameters = new ClearStartEndGetParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, END_SEGMENT, parameters))
      Library.getError(engineRef);
  }

  /**
   * Returns the segment at index, wrapped as a Java engine object by EngineObjectFactory.
   */
  public final ShapeSegment getSegmentAt(EngineObject target, int index)
    throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException, LimitExceededException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    if (index < 0)
      throw new IndexOutOfBoundsException("invalid index: must be >= 0");
    Engine engine = target.getEngine();
    long engineRef = engine.getNativeReference();
    long targetRef = target.getNativeReference();
    long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    GetSegmentAtParameters parameters = new GetSegmentAtParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.index.set(index);
    // The segment comes back as a native pointer, and 0 is the failure value, unlike the boolean
    // functions elsewhere.
    long segmentRef = Library.invokePointerInterfaceFunction(engineRef, ifaceRef, GET_SEGMENT_AT, parameters);
    if (segmentRef == 0L)
      Library.getError(engineRef);
    // With assertions enabled, the native type of the returned object is compared against
    // VO_ShapeSegment before wrapping, which catches a mismatch before the cast below.
    if (!$assertionsDisabled)
      if (VO_SHAPE_T.VO_ShapeSegment.getValue() != Library.getType(engineRef, segmentRef))
        throw new AssertionError();
    // The factory is given the Java Engine, not just its reference, so the wrapper is tied to the
    // same engine object as the target.
    return (ShapeSegment)EngineObjectFactory.create(engine, VO_SHAPE_T.VO_ShapeSegment.getValue(), segmentRef);
  }

  /**
   * Returns the number of segments; the native function returns the count directly, with -1
   * meaning failure.
   */
  public final int getSegmentCount(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    ClearStartEndGetParameters parameters = new ClearStartEndGetParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    int count = Library.invokeIntInterfaceFunction(engineRef, ifaceRef, GET_SEGMENT_COUNT, parameters);
    // -1 is the only value treated as failure, so 0 is a valid empty count and is returned
    // unchanged.
    if (count == -1)
      Library.getError(engineRef);
    return count;
  }

  /**
   * Returns the number of strokes in the document, with -1 as the failure value passed to
   * Library.getError.
   */
  public final int getStrokeCount(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    ClearStartEndGetParameters parameters = new ClearStartEndGetParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    int count = Library.invokeIntInterfaceFunction(engineRef, ifaceRef, GET_STROKE_COUNT, parameters);
    if (count == -1)
      Library.getError(engineRef);
    return count;
  }

  /**
   * Returns only the x coordinates of the stroke at index, one float per point.
   */
  public final float[] getStrokeXAt(EngineObject target, int index)
    throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    if (index < 0)
      throw new IndexOutOfBoundsException("invalid index: must be >= 0");
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    GetStrokeAtParameters parameters = new GetStrokeAtParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.index.set(index);
    // pointCount is passed as a pointer to this UInt32, so the native function writes the stroke's
    // point count into it; the first call leaves x and y unset.
    UInt32 pointCount = new UInt32();
    parameters.pointCount.set(pointCount);
    // query the point count first, then fetch the coordinates
    if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, GET_STROKE_AT, parameters))
      Library.getError(engineRef);
    // The buffer is sized from the count returned by the first call, so the second call must ask
    // for the same index in the same document for the sizes to match.
    Float32[] points = Float32.newArray((int)pointCount.get());
    parameters.x.set(points[0]);
    // A 4-byte stride packs one float per point, so the x values fill the buffer without gaps; y
    // is still unset, so only x is requested.
    parameters.xByteStride.set(4L);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, GET_STROKE_AT, parameters))
      Library.getError(engineRef);
    // The native Float32 values are copied into a plain float array, so the result does not depend
    // on the native buffer after return.
    float[] result = new float[points.length];
    for (int i = 0; i < points.length; ++i)
      result[i] = points[i].get();
    return result;
  }

  /**
   * Returns x and y of the stroke at index, interleaved as x0,y0,x1,y1,..., so the array length is
   * twice the point count.
   */
  public final float[] getStrokeXYAt(EngineObject target, int index)
    throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    if (index < 0)
      throw new IndexOutOfBoundsException("invalid index: must be >= 0");
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    GetStrokeAtParameters parameters = new GetStrokeAtParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.index.set(index);
    UInt32 pointCount = new UInt32();
    parameters.pointCount.set(pointCount);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, GET_STROKE_AT, parameters))
      Library.getError(engineRef);
    // Twice the point count, because x and y share the buffer; a 4-point stroke gives 8 floats.
    Float32[] points = Float32.newArray((int)pointCount.get() * 2);
    parameters.x.set(points[0]);
    // x fills the even slots and y the odd slots, with an 8-byte stride for each, matching the
    // layout addStroke sends.
    parameters.xByteStride.set(8L);
    parameters.y.set(points[1]);
    parameters.yByteStride.set(8L);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, GET_STROKE_AT, parameters))
      Library.getError(engineRef);
    float[] result = new float[points.length];
    for (int i = 0; i < points.length; ++i)
      result[i] = points[i].get();
    return result;
  }

  /**
   * Returns only the y coordinates of the stroke at index, one float per point.
   */
  public final float[] getStrokeYAt(EngineObject target, int index)
    throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    if (index < 0)
      throw new IndexOutOfBoundsException("invalid index: must be >= 0");
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    GetStrokeAtParameters parameters = new GetStrokeAtParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.index.set(index);
    UInt32 pointCount = new UInt32();
    parameters.pointCount.set(pointCount);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, GET_STROKE_AT, parameters))
      Library.getError(engineRef);
    Float32[] points = Float32.newArray((int)pointCount.get());
    // y is written into the start of its own buffer with a 4-byte stride, so element i of the
    // result is the y of point i; x is left unset.
    parameters.y.set(points[0]);
    parameters.yByteStride.set(4L);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, GET_STROKE_AT, parameters))
      Library.getError(engineRef);
    float[] result = new float[points.length];
    for (int i = 0; i < points.length; ++i)
      result[i] = points[i].get();
    return result;
  }

  /**
   * Inserts an existing segment object at index in the target document.
   */
  public final void insertSegmentAt(EngineObject target, EngineObject segment, int index)
    throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException, LimitExceededException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    if (segment == null)
      throw new NullPointerException("invalid segment: null is not allowed");
    if (index < 0)
      throw new IndexOutOfBoundsException("invalid index: must be >= 0");
    // Like addPrimitive, both objects are checked with Library.checkEngine before their references
    // are passed together to the engine.
    Library.checkEngine(target, segment);
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long segmentRef = segment.getNativeReference();
    long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    InsertSegmentAtParameters parameters = new InsertSegmentAtParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.segment.set(segmentRef);
    parameters.index.set(index);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, INSERT_SEGMENT_AT, parameters))
      Library.getError(engineRef);
  }

  /**
   * Removes the segment at index; only negative indices are rejected here.
   */
  public final void removeSegmentAt(EngineObject target, int index)
    throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    if (index < 0)
      throw new IndexOutOfBoundsException("invalid index: must be >= 0");
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    RemoveSegmentAtParameters parameters = new RemoveSegmentAtParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.index.set(index);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, REMOVE_SEGMENT_AT, parameters))
      Library.getError(engineRef);
  }

  /**
   * Sets the coordinate resolution after rejecting values that are not finite and non-negative;
   * zero is accepted.
   */
  public final void setCoordinateResolution(EngineObject target, float resolution)
    throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    // NaN is tested first because every comparison with NaN is false, so it would slip past the
    // negative check below.
    if (Float.isNaN(resolution))
      throw new IllegalArgumentException("invalid resolution: NaN is not allowed");
    // Positive infinity passes the negative check, so it needs its own test; negative infinity is
    // caught by either check.
    if (Float.isInfinite(resolution))
      throw new IllegalArgumentException("invalid resolution: infinitely large magnitude is not allowed");
    if (resolution < 0.0F)
      throw new IllegalArgumentException("invalid resolution: must be >= 0");
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    SetCoordinateResolutionParameters parameters = new SetCoordinateResolutionParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.resolution.set(resolution);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, SET_COORDINATE_RESOLUTION, parameters))
      Library.getError(engineRef);
  }

  /**
   * Starts a segment on the target with the same two-reference parameter layout as clear and
   * endSegment.
   */
  public final void startSegment(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    ClearStartEndGetParameters parameters = new ClearStartEndGetParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, START_SEGMENT, parameters))
      Library.getError(engineRef);
  }

  /**
   * Reverses a delete for the component at index using the same index parameter layout as
   * deleteComponentAt.
   */
  public final void undeleteComponentAt(EngineObject target, int index)
    throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    if (index < 0)
      throw new IndexOutOfBoundsException("invalid index: must be >= 0");
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    DeleteUnDeleteComponentAtParameters parameters = new DeleteUnDeleteComponentAtParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.index.set(index);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, UNDELETE_COMPONENT_AT, parameters))
      Library.getError(engineRef);
  }

  /**
   * Arguments for ADD_PRIMITIVE: the engine, target and primitive native references.
   */
  private static final class AddPrimitiveParameters extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer primitive = new ParameterList.OpaquePointer();
  }

  /**
   * Arguments for ADD_STROKE: a pointer to the first x and the first y with byte strides between
   * consecutive points, plus the number of points to read.
   */
  private static final class AddStrokeParameters extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.Pointer x = new ParameterList.Pointer();
    final ParameterList.OpaquePointer xByteStride = new ParameterList.OpaquePointer();
    final ParameterList.Pointer y = new ParameterList.Pointer();
    final ParameterList.OpaquePointer yByteStride = new ParameterList.OpaquePointer();
    final ParameterList.UInt32 pointCount = new ParameterList.UInt32();
  }

  /**
   * Shared by the five calls that need only the engine and target: clear, startSegment,
   * endSegment, getSegmentCount and getStrokeCount.
   */
  private static final class ClearStartEndGetParameters extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
  }

  /**
   * Arguments for COMMIT_RESULT: a pointer to the first voShapeInkRange, or null, and the number
   * of ranges.
   */
  private static final class CommitResultParameters extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.Pointer ranges = new ParameterList.Pointer();
    final ParameterList.UInt32 count = new ParameterList.UInt32();
  }

  /**
   * Shared by deleteComponentAt and undeleteComponentAt, which differ only in the function
   * selector.
   */
  private static final class DeleteUnDeleteComponentAtParameters extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.UInt32 index = new ParameterList.UInt32();
  }

  /**
   * Arguments for GET_SEGMENT_AT; the result comes back as the call's pointer return value, not
   * through a field.
   */
  private static final class GetSegmentAtParameters extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.UInt32 index = new ParameterList.UInt32();
  }

  /**
   * Used for both GET_STROKE_AT calls: pointCount points to a UInt32 the engine fills, and the x
   * and y pointers and strides are set only before the second call.
   */
  private static final class GetStrokeAtParameters extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.UInt32 index = new ParameterList.UInt32();
    final ParameterList.Pointer x = new ParameterList.Pointer();
    final ParameterList.OpaquePointer xByteStride = new ParameterList.OpaquePointer();
    final ParameterList.Pointer y = new ParameterList.Pointer();
    final ParameterList.OpaquePointer yByteStride = new ParameterList.OpaquePointer();
    final ParameterList.Pointer pointCount = new ParameterList.Pointer();
  }

  /**
   * Arguments for INSERT_SEGMENT_AT: the segment's native reference and the insertion index.
   */
  private static final class InsertSegmentAtParameters extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer segment = new ParameterList.OpaquePointer();
    final ParameterList.UInt32 index = new ParameterList.UInt32();
  }

  /**
   * Arguments for REMOVE_SEGMENT_AT: the index of the segment to remove.
   */
  private static final class RemoveSegmentAtParameters extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.UInt32 index = new ParameterList.UInt32();
  }

  /**
   * Arguments for SET_COORDINATE_RESOLUTION, with the resolution passed as a 32-bit float.
   */
  private static final class SetCoordinateResolutionParameters extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.Float32 resolution = new ParameterList.Float32();
  }
}
