/*
 * Forwards ink operations from Java objects to a native ink interface. Every public method follows
 * the same path: it reads the native references of the engine, the target and any object
 * arguments, looks up the interface keyed by IFACE on the target, and fills a ParameterList
 * subclass whose fields mirror that function's argument slots. It then invokes the function by its
 * index and calls Library.getError when the result equals the failure value for its return type:
 * false for booleans, 0 for pointers, -1 for counts and tag ids. No state is kept between calls.
 */
package com.evtatec.internal.ink;

import com.evtatec.engine.EngineObject;
import com.evtatec.geometry.Transform;
import com.evtatec.ink.InkStroke;
import com.evtatec.internal.engine.Int64;
import com.evtatec.internal.engine.Int8;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.voString;
import com.evtatec.internal.geometry.voTransform;

import java.io.UnsupportedEncodingException;

/**
 * Has no instance fields, so each call depends only on its arguments, the constants below and the
 * native side.
 */
public final class IInkInvoker
{
  /**
   * The listener's native reference goes into the shared third object slot, so this call uses the
   * same parameter layout as addStroke, chop, erase and paste.
   */
  public final void addListener(EngineObject target, EngineObject listener)
  {
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long listenerRef = listener.getNativeReference();
    // The interface is looked up again on every call rather than cached, so each method works with
    // whatever target it is given.
    long iface = Library.getInterface(engineRef, targetRef, IFACE);
    DefaultWithObjectParameters parameters = new DefaultWithObjectParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.object.set(listenerRef);
    // A false result marks failure; Library.getError is then called with the same engine reference
    // that made the call.
    if (!Library.invokeBooleanInterfaceFunction(engineRef, iface, ADD_LISTENER, parameters)) {
      Library.getError(engineRef);
    }
  }
  
  /**
   * Passes the stroke's native reference as the object argument of function ADD_STROKE.
   */
  public final void addStroke(EngineObject target, InkStroke stroke)
  {
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long strokeRef = stroke.getNativeReference();
    long iface = Library.getInterface(engineRef, targetRef, IFACE);
    DefaultWithObjectParameters parameters = new DefaultWithObjectParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.object.set(strokeRef);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, iface, ADD_STROKE, parameters)) {
      Library.getError(engineRef);
    }
  }
  
  /**
   * Unlike addStroke, this also sends a list of tag values, copied into native Int64 cells and
   * passed as a pointer to the first cell plus a count.
   */
  public final void addStrokeEx(EngineObject target, InkStroke stroke, long[] tags)
  {
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long strokeRef = stroke.getNativeReference();
    long iface = Library.getInterface(engineRef, targetRef, IFACE);
    // For example, tags {7, 9} give two Int64 cells holding 7 and 9; the tags slot then points at
    // the cell holding 7 and tagCount is 2.
    Int64[] nativeTags = Int64.newArray(tags.length);
    for (int i = 0; i < tags.length; i++) {
      nativeTags[i].set(tags[i]);
    }
    AddStrokeExParameters parameters = new AddStrokeExParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.stroke.set(strokeRef);
    // An empty array has no element 0, so the tags slot stays unset and only the count of 0 is
    // sent.
    if (tags.length > 0) {
      parameters.tags.set(nativeTags[0]);
    }
    parameters.tagCount.set(tags.length);
    // Index 3 is the value of ADD_STROKE_EX.
    if (!Library.invokeBooleanInterfaceFunction(engineRef, iface, 3, parameters)) {
      Library.getError(engineRef);
    }
  }
  
  /**
   * A null intervals or data argument is sent as a 0 reference instead of failing on
   * getNativeReference. Returns the id produced by the native call, with -1 as the failure value.
   */
  public final long addTag(EngineObject target, String name, EngineObject intervals, EngineObject data)
  {
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long intervalsRef = intervals == null ? 0L : intervals.getNativeReference();
    long dataRef = data == null ? 0L : data.getNativeReference();
    long iface = Library.getInterface(engineRef, targetRef, IFACE);
    voString nativeName = new voString();
    try
    {
      // byteCount counts encoded bytes, not characters. For example, "ab" gives 2 bytes, while a
      // single accented letter outside ASCII gives 2 bytes for one character.
      byte[] bytes = name.getBytes("UTF-8");
      if (bytes.length > 0) {
        // The name slot holds the address of the first native byte; an empty name leaves it unset
        // with a byte count of 0.
        nativeName.bytes.set(Int8.newArray(bytes)[0]);
      }
      nativeName.byteCount.set(bytes.length);
    }
    catch (UnsupportedEncodingException e)
    {
      // Every JVM must support UTF-8, so this branch signals a broken runtime rather than bad
      // input.
      throw new AssertionError("Non conforming JVM");
    }
    AddTagParameters parameters = new AddTagParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.name.set(nativeName);
    parameters.charset.set(0L);
    parameters.intervals.set(intervalsRef);
    parameters.data.set(dataRef);
    // The tag id comes back directly as the long result, so -1 is the only value treated as
    // failure.
    long tagId = Library.invokeLongInterfaceFunction(engineRef, iface, ADD_TAG, parameters);
    if (tagId == -1L) {
      Library.getError(engineRef);
    }
    return tagId;
  }
  
  /**
   * The intervals argument is dereferenced without a null check, so passing null throws
   * NullPointerException before any native call.
   */
  public final void chop(EngineObject target, EngineObject intervals)
  {
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long intervalsRef = intervals.getNativeReference();
    long iface = Library.getInterface(engineRef, targetRef, IFACE);
    DefaultWithObjectParameters parameters = new DefaultWithObjectParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.object.set(intervalsRef);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, iface, CHOP, parameters)) {
      Library.getError(engineRef);
    }
  }
  
  /**
   * Same argument layout and null rule as chop, but invokes function ERASE.
   */
  public final void erase(EngineObject target, EngineObject intervals)
  {
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long intervalsRef = intervals.getNativeReference();
    long iface = Library.getInterface(engineRef, targetRef, IFACE);
    DefaultWithObjectParameters parameters = new DefaultWithObjectParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.object.set(intervalsRef);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, iface, ERASE, parameters)) {
      Library.getError(engineRef);
    }
  }
  
  /**
   * Returns the native pointer to the target's strokes as a raw long; 0 is the failure value, and
   * wrapping the pointer is left to the caller.
   */
  public final long getRawStrokes(EngineObject target)
  {
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long iface = Library.getInterface(engineRef, targetRef, IFACE);
    DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    long strokes = Library.invokePointerInterfaceFunction(engineRef, iface, GET_RAW_STROKES, parameters);
    if (strokes == 0L) {
      Library.getError(engineRef);
    }
    return strokes;
  }
  
  /**
   * The id travels by value in an Int64 slot; a 0 result means no stroke was returned and triggers
   * the error path.
   */
  public final long getStrokeFromId(EngineObject target, long id)
  {
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long iface = Library.getInterface(engineRef, targetRef, IFACE);
    GetStrokeFromIdParameters parameters = new GetStrokeFromIdParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.id.set(id);
    long stroke = Library.invokePointerInterfaceFunction(engineRef, iface, GET_STROKE_FROM_ID, parameters);
    if (stroke == 0L) {
      Library.getError(engineRef);
    }
    return stroke;
  }
  
  /**
   * The id is an out-parameter: the native function writes into the Int64 cell addressed by
   * ptr_id, which is read after the call. On failure the cell is still read and returned once
   * getError has been called.
   */
  public final long getStrokeId(EngineObject target, InkStroke stroke)
  {
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long strokeRef = stroke.getNativeReference();
    long iface = Library.getInterface(engineRef, targetRef, IFACE);
    Int64 id = new Int64();
    GetStrokeIdParameters parameters = new GetStrokeIdParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.object.set(strokeRef);
    parameters.ptr_id.set(id);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, iface, GET_STROKE_ID, parameters)) {
      Library.getError(engineRef);
    }
    return id.get();
  }
  
  /**
   * Returns nothing; the caller's voInkInterval is passed by pointer so the native function fills
   * it in place.
   */
  public final void getStrokeInterval(EngineObject target, InkStroke stroke, voInkInterval interval)
  {
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long strokeRef = stroke.getNativeReference();
    long iface = Library.getInterface(engineRef, targetRef, IFACE);
    GetStrokeIntervalParameters parameters = new GetStrokeIntervalParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.stroke.set(strokeRef);
    parameters.interval.set(interval);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, iface, GET_STROKE_INTERVAL, parameters)) {
      Library.getError(engineRef);
    }
  }
  
  /**
   * The source object's reference is sent through the shared object slot of function PASTE.
   */
  public final void paste(EngineObject target, EngineObject source)
  {
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long sourceRef = source.getNativeReference();
    long iface = Library.getInterface(engineRef, targetRef, IFACE);
    DefaultWithObjectParameters parameters = new DefaultWithObjectParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.object.set(sourceRef);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, iface, PASTE, parameters)) {
      Library.getError(engineRef);
    }
  }
  
  /**
   * Mirror of addListener: the same listener reference must be passed for the native side to match
   * it.
   */
  public final void removeListener(EngineObject target, EngineObject listener)
  {
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long listenerRef = listener.getNativeReference();
    long iface = Library.getInterface(engineRef, targetRef, IFACE);
    DefaultWithObjectParameters parameters = new DefaultWithObjectParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.object.set(listenerRef);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, iface, REMOVE_LISTENER, parameters)) {
      Library.getError(engineRef);
    }
  }
  
  /**
   * The query structure is passed by pointer. The result is a native iterator reference, with 0 as
   * the failure value.
   */
  public final long tagLookup(EngineObject target, voInkTagQuery query)
  {
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long iface = Library.getInterface(engineRef, targetRef, IFACE);
    TagLookupParameters parameters = new TagLookupParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.query.set(query);
    long iterator = Library.invokePointerInterfaceFunction(engineRef, iface, TAG_LOOKUP, parameters);
    if (iterator == 0L) {
      Library.getError(engineRef);
    }
    return iterator;
  }
  
  /**
   * Uses the same parameter layout as tagLookup but returns an int; only -1 counts as failure, so
   * 0 is a valid empty count.
   */
  public final int tagLookupCount(EngineObject target, voInkTagQuery query)
  {
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long iface = Library.getInterface(engineRef, targetRef, IFACE);
    TagLookupParameters parameters = new TagLookupParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.query.set(query);
    int count = Library.invokeIntInterfaceFunction(engineRef, iface, TAG_LOOKUP_COUNT, parameters);
    if (count == -1) {
      Library.getError(engineRef);
    }
    return count;
  }
  
  /**
   * The Java Transform is converted into a voTransform first, because the transform slot takes a
   * pointer to that native structure.
   */
  public final void transform(EngineObject target, EngineObject intervals, Transform transform)
  {
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long intervalsRef = intervals.getNativeReference();
    long iface = Library.getInterface(engineRef, targetRef, IFACE);
    voTransform nativeTransform = new voTransform(transform);
    TransformStrokesParameters parameters = new TransformStrokesParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.intervals.set(intervalsRef);
    parameters.transform.set(nativeTransform);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, iface, TRANSFORM, parameters)) {
      Library.getError(engineRef);
    }
  }
  
  /**
   * As in addTag, a null newIntervals or newData is sent as a 0 reference.
   */
  public final void updateTag(EngineObject target, long tagId, EngineObject newIntervals, EngineObject newData)
  {
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long newIntervalsRef = newIntervals == null ? 0L : newIntervals.getNativeReference();
    long newDataRef = newData == null ? 0L : newData.getNativeReference();
    long iface = Library.getInterface(engineRef, targetRef, IFACE);
    UpdateTagParameters parameters = new UpdateTagParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.tagId.set(tagId);
    parameters.newIntervals.set(newIntervalsRef);
    parameters.newData.set(newDataRef);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, iface, UPDATE_TAG, parameters)) {
      Library.getError(engineRef);
    }
  }
  
  /**
   * Each parameter class lists one native argument slot per field. OpaquePointer slots carry
   * native object references as longs, while Pointer slots carry the address of a Java-side
   * structure such as Int64, voString, voTransform, voInkInterval or voInkTagQuery.
   */
  private static final class AddStrokeExParameters
    extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer stroke = new ParameterList.OpaquePointer();
    /**
     * Set only when at least one tag exists; see addStrokeEx.
     */
    final ParameterList.Pointer tags = new ParameterList.Pointer();
    final ParameterList.Int32 tagCount = new ParameterList.Int32();
    
    private AddStrokeExParameters() {}
  }
  
  /**
   * Used only by addTag; the charset slot is filled with 0 there.
   */
  private static final class AddTagParameters
    extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer charset = new ParameterList.OpaquePointer();
    final ParameterList.Pointer name = new ParameterList.Pointer();
    final ParameterList.OpaquePointer intervals = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer data = new ParameterList.OpaquePointer();
    
    private AddTagParameters() {}
  }
  
  /**
   * Carries only the engine and target, for calls with no further arguments such as getRawStrokes.
   */
  private static final class DefaultParameters
    extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    
    private DefaultParameters() {}
  }
  
  /**
   * Shared by addListener, removeListener, addStroke, chop, erase and paste, which each pass one
   * extra native object reference.
   */
  private static final class DefaultWithObjectParameters
    extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer object = new ParameterList.OpaquePointer();
    
    private DefaultWithObjectParameters() {}
  }
  
  /**
   * The id is held by value in an Int64 slot, unlike GetStrokeIdParameters, which passes an
   * address.
   */
  private static final class GetStrokeFromIdParameters
    extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.Int64 id = new ParameterList.Int64();
    
    private GetStrokeFromIdParameters() {}
  }
  
  /**
   * ptr_id holds the address of the Int64 that receives the stroke id.
   */
  private static final class GetStrokeIdParameters
    extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer object = new ParameterList.OpaquePointer();
    final ParameterList.Pointer ptr_id = new ParameterList.Pointer();
    
    private GetStrokeIdParameters() {}
  }
  
  /**
   * interval holds the address of the caller's voInkInterval to be filled.
   */
  private static final class GetStrokeIntervalParameters
    extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer stroke = new ParameterList.OpaquePointer();
    final ParameterList.Pointer interval = new ParameterList.Pointer();
    
    private GetStrokeIntervalParameters() {}
  }
  
  /**
   * Shared by tagLookup and tagLookupCount, so both send the same query the same way.
   */
  private static final class TagLookupParameters
    extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.Pointer query = new ParameterList.Pointer();
    
    private TagLookupParameters() {}
  }
  
  /**
   * The transform slot is a Pointer because it carries a voTransform structure, while intervals is
   * a native object reference.
   */
  private static final class TransformStrokesParameters
    extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer intervals = new ParameterList.OpaquePointer();
    final ParameterList.Pointer transform = new ParameterList.Pointer();
    
    private TransformStrokesParameters() {}
  }
  
  /**
   * Null new values reach these slots as 0 references; see updateTag.
   */
  private static final class UpdateTagParameters
    extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.Int64 tagId = new ParameterList.Int64();
    final ParameterList.OpaquePointer newIntervals = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer newData = new ParameterList.OpaquePointer();
    
    private UpdateTagParameters() {}
  }
  
  // Function indices within the native IInk interface
  private static final int ADD_LISTENER = 0;
  /**
   * Each constant is the function's index within the interface found through IFACE, so these
   * values must match the native function order.
   */
  private static final int REMOVE_LISTENER = 1;
  private static final int ADD_STROKE = 2;
  private static final int ADD_STROKE_EX = 3;
  private static final int PASTE = 4;
  private static final int ERASE = 5;
  private static final int CHOP = 6;
  private static final int TRANSFORM = 7;
  private static final int GET_RAW_STROKES = 8;
  private static final int GET_STROKE_INTERVAL = 9;
  private static final int ADD_TAG = 10;
  private static final int UPDATE_TAG = 11;
  private static final int TAG_LOOKUP_COUNT = 12;
  private static final int TAG_LOOKUP = 13;
  private static final int GET_STROKE_ID = 14;
  private static final int GET_STROKE_FROM_ID = 15;
  /**
   * Read once when the class is initialized and used as the interface key in every
   * Library.getInterface call above.
   */
  private static final int IFACE = VO_INK_I.VO_IInk.getValue();
}
