/*
 * Forwards edits and queries on a music document, the target engine object, to a native engine
 * through one numbered interface, with one Java method per native function. Every public method
 * follows the same path: it rejects bad arguments with Java exceptions before any native call,
 * reads the engine and target native references, and looks up the interface with
 * Library.getInterface. It then fills a fresh parameter holder for that call and invokes the
 * function by its index. Mutating calls get a success flag back and pass a false flag to
 * Library.getError. The queries return a count, or a native reference that EngineObjectFactory
 * wraps.
 */
package com.evtatec.internal.music;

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
import com.evtatec.music.MusicAccidentalType;
import com.evtatec.music.MusicArpeggiateType;
import com.evtatec.music.MusicBarRepeatDirection;
import com.evtatec.music.MusicBarStyle;
import com.evtatec.music.MusicBeamSlope;
import com.evtatec.music.MusicClefSymbol;
import com.evtatec.music.MusicDecorationSymbol;
import com.evtatec.music.MusicHeadType;
import com.evtatec.music.MusicPlacement;
import com.evtatec.music.MusicRestType;
import com.evtatec.music.MusicScore;
import com.evtatec.music.MusicScratchOut;
import com.evtatec.music.MusicStemType;
import com.evtatec.music.MusicTimeSignatureType;
import com.evtatec.music.MusicTupletBracketType;

/**
 * Holds no instance state beyond static constants, and every method reads only its arguments, so
 * one instance can be used for any number of targets.
 */
public final class IMusicDocumentInvoker {
  /**
   * Function indices inside the native interface, each passed as the third argument of an invoke
   * call. Together they cover 0 through 22 with no gaps, one per native operation, and all four
   * addStroke overloads share ADD_STROKE. Declaration order carries no meaning, only the values
   * do. Changing a value would send a parameter holder built for one function to a different
   * function index.
   */
  private static final int CLEAR = 0;
  private static final int ADD_STROKE = 2;
  private static final int ADD_ACCIDENTAL = 6;
  private static final int ADD_STEM = 9;
  private static final int ADD_TUPLET_BRACKET = 22;
  private static final int ADD_BAR = 4;
  private static final int GET_SCRATCH_OUT_AT = 20;
  private static final int ADD_DOTS = 11;
  private static final int ADD_ARPEGGIATE = 21;
  private static final int ADD_HEAD = 8;
  private static final int ADD_BEAM = 10;
  private static final int ADD_TIME_SIGNATURE = 7;
  private static final int UNDELETE_COMPONENT_AT = 17;
  private static final int ADD_REST = 14;
  private static final int ADD_LEDGER_LINE = 13;
  private static final int ADD_CLEF = 5;
  private static final int GET_SCRATCH_OUT_COUNT = 19;
  private static final int DELETE_COMPONENT_AT = 16;
  private static final int ADD_DECORATION = 3;
  private static final int ADD_TIE_OR_SLUR = 12;
  private static final int GET_SCORE = 18;
  private static final int ADD_CHARACTER = 15;
  private static final int ADD_STAFF = 1;
  /**
   * Interface identifier, computed once when the class loads. Every method passes it to
   * Library.getInterface with the engine and target references, so the interface is looked up
   * again on each call rather than cached per target.
   */
  private static final int IFACE = VO_MUSIC_I.VO_IMusicDocument.getValue();

  /**
   * Argument holder for CLEAR. It carries only the engine and target references, the two slots
   * that every holder in this class starts with.
   */
  private static final class ClearParameters extends ParameterList {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
  }

  /**
   * Checks only that target is non-null. The native result is a success flag: a false value is
   * handed to Library.getError with the engine reference, and nothing is returned either way.
   */
  public final void clear(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    // The engine reference comes from the target's own engine, so the call always goes to the
    // engine that owns this document.
    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long iface = Library.getInterface(engineRef, targetRef, IFACE);
    final ClearParameters parameterList = new ClearParameters();
    parameterList.engine.set(engineRef);
    parameterList.target.set(targetRef);
    // CLEAR selects the native function. The boolean result is the only success signal this call
    // gets back.
    final boolean result = Library.invokeBooleanInterfaceFunction(engineRef, iface, CLEAR, parameterList);
    if (!result) {
      Library.getError(engineRef);
    }
  }

  /**
   * After the two references come count as UInt32, then top and gap as Float32, in the order the
   * setters in addStaff fill them.
   */
  private static final class AddStaffParameters extends ParameterList {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.UInt32 count = new ParameterList.UInt32();
    final ParameterList.Float32 top = new ParameterList.Float32();
    final ParameterList.Float32 gap = new ParameterList.Float32();
  }

  /**
   * Accepts only five-line staves, so any count other than 5, such as 0 or 6, is rejected before
   * the engine is touched. gap must be a finite positive float. top is passed on as given, without
   * any check here.
   */
  public final void addStaff(EngineObject target, int count, float top, float gap) throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (count != 5) {
      throw new IllegalArgumentException("invalid count: must be == 5");
    }
    // NaN is tested on its own because every comparison with NaN is false: a gap of NaN would pass
    // the gap <= 0 test below and reach the engine.
    if (Float.isNaN(gap)) {
      throw new IllegalArgumentException("invalid gap: NaN is not allowed");
    }
    if (Float.isInfinite(gap)) {
      throw new IllegalArgumentException("invalid gap: infinitely large magnitude is not allowed");
    }
    // By this point gap is finite, so this test only decides its sign. -0.0f is also rejected,
    // because -0.0f <= 0.0f is true.
    if (gap <= 0.0f) {
      throw new IllegalArgumentException("invalid gap: must be > 0");
    }

    // References are read only after every check has passed, so a rejected argument makes no call
    // to getEngine, getInterface or the native side.
    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long iface = Library.getInterface(engineRef, targetRef, IFACE);
    final AddStaffParameters parameterList = new AddStaffParameters();
    parameterList.engine.set(engineRef);
    parameterList.target.set(targetRef);
    parameterList.count.set(count);
    parameterList.top.set(top);
    parameterList.gap.set(gap);
    final boolean result = Library.invokeBooleanInterfaceFunction(engineRef, iface, ADD_STAFF, parameterList);
    if (!result) {
      Library.getError(engineRef);
    }
  }

  /**
   * Describes the points as two base pointers, each with a byte stride, plus a point count, so one
   * interleaved buffer can feed both coordinates. The byte strides travel in OpaquePointer slots
   * although they hold sizes.
   */
  private static final class AddStrokeParameters extends ParameterList {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.Pointer x = new ParameterList.Pointer();
    final ParameterList.OpaquePointer xByteStride = new ParameterList.OpaquePointer();
    final ParameterList.Pointer y = new ParameterList.Pointer();
    final ParameterList.OpaquePointer yByteStride = new ParameterList.OpaquePointer();
    final ParameterList.UInt32 pointCount = new ParameterList.UInt32();
  }

  /**
   * Reads count points from x and y, where point i is x[xOffset + i*xStride] and y[yOffset +
   * i*yStride]. It copies them into an interleaved buffer and sends them in one ADD_STROKE call. A
   * stride of 1 picks the same points as the contiguous overload.
   */
  public final void addStroke(EngineObject target, float[] x, int xOffset, int xStride, float[] y, int yOffset, int yStride, int count) throws IllegalStateException, InvalidOperationException, NullPointerException, IllegalArgumentException {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (x == null) {
      throw new NullPointerException("invalid x coordinate array: null is not allowed");
    }
    if (y == null) {
      throw new NullPointerException("invalid y coordinate array: null is not allowed");
    }
    // Zero or negative counts are refused, so the buffer built below always holds at least one
    // point and coords[1] exists when y is pointed at it.
    if (count <= 0) {
      throw new IllegalArgumentException("invalid count: must be >= 0");
    }
    // A coarse length test ahead of the exact bound: each array must hold at least count elements,
    // whatever the stride.
    if (x.length < count) {
      throw new IllegalArgumentException("invalid x: not enough elements");
    }
    if (y.length < count) {
      throw new IllegalArgumentException("invalid y: not enough elements");
    }
    // The start offset must index an existing element. An offset equal to x.length fails even when
    // count is 1.
    if (xOffset < 0 || xOffset >= x.length) {
      throw new IllegalArgumentException("invalid xOffset: out of range");
    }
    // Strides below 1 are refused, so a stride of zero, which would repeat one element, or a
    // negative stride, which would walk backwards, never reaches the loop.
    if (xStride < 1) {
      throw new IllegalArgumentException("invalid xStride: out of range");
    }
    // The last index read must lie inside the array. Example: count 3, xStride 2 and xOffset 1
    // read x[1], x[3] and x[5]; (3 - 1) * 2 + 1 = 5, so x.length must be at least 6, and a length
    // of 5 throws here.
    if ((count - 1)*xStride + xOffset >= x.length) {
      throw new IllegalArgumentException("invalid xOffset, xStride and count combination: out of range");
    }
    if (yOffset < 0 || yOffset >= y.length) {
      throw new IllegalArgumentException("invalid yOffset: out of range");
    }
    if (yStride < 1) {
      throw new IllegalArgumentException("invalid yStride: out of range");
    }
    // Same bound for y with its own offset and stride, so x and y may use different layouts as
    // long as each yields count values.
    if ((count - 1)*yStride + yOffset >= y.length) {
      throw new IllegalArgumentException("invalid yOffset, yStride and count combination: out of range");
    }

    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long iface = Library.getInterface(engineRef, targetRef, IFACE);
    final AddStrokeParameters parameterList = new AddStrokeParameters();
    // Two Float32 slots per point. For count 3 the buffer has 6 elements, laid out x0, y0, x1, y1,
    // x2, y2.
    final Float32[] coords = Float32.newArray(2*count);
    // x and y are interleaved, so each has a byte stride of two floats
    for (int index = 0, i = 0; i < count; ++i, xOffset += xStride, yOffset += yStride) {
      // index advances twice per point while xOffset and yOffset step by their strides. The
      // offsets are local copies of the arguments, so the caller's values do not change.
      coords[index++].set(x[xOffset]);
      coords[index++].set(y[yOffset]);
    }
    parameterList.engine.set(engineRef);
    parameterList.target.set(targetRef);
    // x points at element 0 and y at element 1. With an 8-byte stride each then lands on its own
    // coordinate of every point, so the third x is 16 bytes past coords[0] and the third y is 16
    // bytes past coords[1].
    parameterList.x.set(coords[0]);
    parameterList.xByteStride.set(8L);
    parameterList.y.set(coords[1]);
    parameterList.yByteStride.set(8L);
    // pointCount is the number of points, not the buffer length of 2 * count.
    parameterList.pointCount.set(count);
    final boolean result = Library.invokeBooleanInterfaceFunction(engineRef, iface, ADD_STROKE, parameterList);
    if (!result) {
      Library.getError(engineRef);
    }
  }

  /**
   * Contiguous form of the strided overload: point i is x[xOffset + i] and y[yOffset + i], sent
   * with the same interleaved layout and ADD_STROKE call. Both offsets must lie inside their
   * arrays, and both runs must end at or before the array ends.
   */
  public final void addStroke(EngineObject target, float[] x, int xOffset, float[] y, int yOffset, int count) throws IllegalStateException, InvalidOperationException, NullPointerException, IllegalArgumentException {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (x == null) {
      throw new NullPointerException("invalid x coordinate array: null is not allowed");
    }
    if (y == null) {
      throw new NullPointerException("invalid y coordinate array: null is not allowed");
    }
    if (count <= 0) {
      throw new IllegalArgumentException("invalid count: must be >= 0");
    }
    if (x.length < count) {
      throw new IllegalArgumentException("invalid x: not enough elements");
    }
    if (y.length < count) {
      throw new IllegalArgumentException("invalid y: not enough elements");
    }
    if (xOffset < 0 || xOffset >= x.length) {
      throw new IllegalArgumentException("invalid xOffset: out of range");
    }
    if (yOffset < 0 || yOffset >= y.length) {
      throw new IllegalArgumentException("invalid yOffset: out of range");
    }
    // Both runs are bounded in one test. Example: with x.length 10, xOffset 7 and count 3 the
    // points are x[7], x[8] and x[9]; 7 + 3 = 10 is not greater than 10, so it passes, while count
    // 4 throws.
    if (xOffset + count > x.length || yOffset + count > y.length) {
      throw new IllegalArgumentException("invalid count: out of range");
    }

    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long iface = Library.getInterface(engineRef, targetRef, IFACE);
    final AddStrokeParameters parameterList = new AddStrokeParameters();
    final Float32[] coords = Float32.newArray(2*count);
    // x and y are interleaved, so each has a byte stride of two floats
    for (int index = 0, i = 0; i < count; ++i) {
      // Unlike the strided overload, the offsets stay fixed and the loop counter i is added to
      // them.
      coords[index++].set(x[xOffset + i]);
      coords[index++].set(y[yOffset + i]);
    }
    parameterList.engine.set(engineRef);
    parameterList.target.set(targetRef);
    // Same pointer and stride set-up as the strided overload, so the native side sees an identical
    // layout whichever overload built the buffer.
    parameterList.x.set(coords[0]);
    parameterList.xByteStride.set(8L);
    parameterList.y.set(coords[1]);
    parameterList.yByteStride.set(8L);
    parameterList.pointCount.set(count);
    final boolean result = Library.invokeBooleanInterfaceFunction(engineRef, iface, ADD_STROKE, parameterList);
    if (!result) {
      Library.getError(engineRef);
    }
  }

  /**
   * Sends every element of x and y as one stroke, pairing x[i] with y[i] without offsets or
   * strides. The arrays must have equal, non-zero length.
   */
  public final void addStroke(EngineObject target, float[] x, float[] y) throws IllegalStateException, InvalidOperationException, NullPointerException, IllegalArgumentException {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (x == null) {
      throw new NullPointerException("invalid x coordinate array: null is not allowed");
    }
    if (y == null) {
      throw new NullPointerException("invalid y coordinate array: null is not allowed");
    }
    // Lengths are compared before emptiness is tested, so arrays of lengths 0 and 3 fail with the
    // length-mismatch message rather than the empty one.
    if (x.length != y.length) {
      throw new IllegalArgumentException("invalid x and y coordinate arrays: must have the same length");
    }
    if (x.length == 0) {
      throw new IllegalArgumentException("invalid x and y coordinate arrays: must not be empty");
    }

    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long iface = Library.getInterface(engineRef, targetRef, IFACE);
    final AddStrokeParameters parameterList = new AddStrokeParameters();
    // The point count is read from x alone; after the equality check y has the same length.
    final int pointCount = x.length;
    final Float32[] coords = Float32.newArray(2 * pointCount);
    // x and y are interleaved, so each has a byte stride of two floats
    for (int index = 0, i = 0; i < pointCount; ++i) {
      coords[index++].set(x[i]);
      coords[index++].set(y[i]);
    }
    parameterList.engine.set(engineRef);
    parameterList.target.set(targetRef);
    parameterList.x.set(coords[0]);
    parameterList.xByteStride.set(8L);
    parameterList.y.set(coords[1]);
    parameterList.yByteStride.set(8L);
    parameterList.pointCount.set(pointCount);
    final boolean result = Library.invokeBooleanInterfaceFunction(engineRef, iface, ADD_STROKE, parameterList);
    if (!result) {
      Library.getError(engineRef);
    }
  }

  /**
   * Copies points out of an IFloatStroke through getPointCount, getX and getY, then sends them
   * like the array overloads. A stroke with no points is rejected with IllegalArgumentException.
   */
  public final void addStroke(EngineObject target, IFloatStroke stroke) throws IllegalStateException, InvalidOperationException, NullPointerException {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (stroke == null) {
      throw new NullPointerException("invalid stroke: null is not allowed");
    }

    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long iface = Library.getInterface(engineRef, targetRef, IFACE);
    final AddStrokeParameters parameterList = new AddStrokeParameters();
    // The point count is read after Library.getInterface has run, so an empty stroke still makes
    // the interface lookup before it is rejected, but it never reaches the invoke call.
    final int pointCount = stroke.getPointCount();
    if (pointCount <= 0) {
      throw new IllegalArgumentException("invalid stroke: must have at least one point");
    }
    final Float32[] coords = Float32.newArray(2 * pointCount);
    // x and y are interleaved, so each has a byte stride of two floats
    for (int index = 0, i = 0; i < pointCount; ++i) {
      // getX and getY are called once for each index from 0 to pointCount - 1. The values are
      // copied into the buffer at this moment, so later changes to the stroke do not alter what
      // this call sends.
      coords[index++].set(stroke.getX(i));
      coords[index++].set(stroke.getY(i));
    }
    parameterList.engine.set(engineRef);
    parameterList.target.set(targetRef);
    parameterList.x.set(coords[0]);
    parameterList.xByteStride.set(8L);
    parameterList.y.set(coords[1]);
    parameterList.yByteStride.set(8L);
    parameterList.pointCount.set(pointCount);
    final boolean result = Library.invokeBooleanInterfaceFunction(engineRef, iface, ADD_STROKE, parameterList);
    if (!result) {
      Library.getError(engineRef);
    }
  }

  /**
   * symbol and placement travel as Int32 codes taken from the enums' getValue, followed by the
   * box: x, y, width and height.
   */
  private static final class AddDecorationParameters extends ParameterList {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.Int32 symbol = new ParameterList.Int32();
    final ParameterList.Int32 placement = new ParameterList.Int32();
    final ParameterList.Float32 x = new ParameterList.Float32();
    final ParameterList.Float32 y = new ParameterList.Float32();
    final ParameterList.Float32 width = new ParameterList.Float32();
    final ParameterList.Float32 height = new ParameterList.Float32();
  }

  /**
   * Adds a decoration symbol with a placement inside the given box. All four floats must be
   * finite, and width and height must also be positive, while x and y may be zero or negative.
   */
  public final void addDecoration(EngineObject target, MusicDecorationSymbol symbol, MusicPlacement placement, float x, float y, float width, float height) throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (symbol == null) {
      throw new NullPointerException("invalid symbol: null is not allowed");
    }
    if (placement == null) {
      throw new NullPointerException("invalid placement: null is not allowed");
    }
    // Checks run in parameter order, so when several floats are bad the exception names the first
    // one, x before y, y before width and width before height.
    if (Float.isNaN(x)) {
      throw new IllegalArgumentException("invalid x: NaN is not allowed");
    }
    if (Float.isInfinite(x)) {
      throw new IllegalArgumentException("invalid x: infinitely large magnitude is not allowed");
    }
    if (Float.isNaN(y)) {
      throw new IllegalArgumentException("invalid y: NaN is not allowed");
    }
    if (Float.isInfinite(y)) {
      throw new IllegalArgumentException("invalid y: infinitely large magnitude is not allowed");
    }
    if (Float.isNaN(width)) {
      throw new IllegalArgumentException("invalid width: NaN is not allowed");
    }
    if (Float.isInfinite(width)) {
      throw new IllegalArgumentException("invalid width: infinitely large magnitude is not allowed");
    }
    // Zero width is refused as well as negative width, so a width of 0.0f throws here. Together
    // with the height test, every box the engine receives has positive area.
    if (width <= 0.0f) {
      throw new IllegalArgumentException("invalid width: must be > 0");
    }
    if (Float.isNaN(height)) {
      throw new IllegalArgumentException("invalid height: NaN is not allowed");
    }
    if (Float.isInfinite(height)) {
      throw new IllegalArgumentException("invalid height: infinitely large magnitude is not allowed");
    }
    if (height <= 0.0f) {
      throw new IllegalArgumentException("invalid height: must be > 0");
    }

    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long iface = Library.getInterface(engineRef, targetRef, IFACE);
    final AddDecorationParameters parameterList = new AddDecorationParameters();
    parameterList.engine.set(engineRef);
    parameterList.target.set(targetRef);
    // Only the enums' getValue integers reach the engine. Both enums were null-checked above, so
    // these calls cannot throw.
    parameterList.symbol.set(symbol.getValue());
    parameterList.placement.set(placement.getValue());
    parameterList.x.set(x);
    parameterList.y.set(y);
    parameterList.width.set(width);
    parameterList.height.set(height);
    // A false flag means the engine did not add the decoration. The failure goes to
    // Library.getError, and the method returns no value in either case.
    final boolean result = Library.invokeBooleanInterfaceFunction(engineRef, iface, ADD_DECORATION, parameterList);
    if (!result) {
      Library.getError(engineRef);
    }
  }

  /**
   * Same box layout as the decoration holder, with style and repeatDirection as the two Int32
   * codes in front of it.
   */
  private static final class AddBarParameters extends ParameterList {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.Int32 style = new ParameterList.Int32();
    final ParameterList.Int32 repeatDirection = new ParameterList.Int32();
    final ParameterList.Float32 x = new ParameterList.Float32();
    final ParameterList.Float32 y = new ParameterList.Float32();
    final ParameterList.Float32 width = new ParameterList.Float32();
    final ParameterList.Float32 height = new ParameterList.Float32();
  }

  /**
   * Adds a bar line with a style and a repeat direction in the given box, under the same finite,
   * positive-size rules as addDecoration. A null style is reported before a null repeatDirection.
   */
  public final void addBar(EngineObject target, MusicBarStyle style, MusicBarRepeatDirection repeatDirection, float x, float y, float width, float height) throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (style == null) {
      throw new NullPointerException("invalid style: null is not allowed");
    }
    if (repeatDirection == null) {
      throw new NullPointerException("invalid repeatDirection: null is not allowed");
    }
    if (Float.isNaN(x)) {
      throw new IllegalArgumentException("invalid x: NaN is not allowed");
    }
    if (Float.isInfinite(x)) {
      throw new IllegalArgumentException("invalid x: infinitely large magnitude is not allowed");
    }
    if (Float.isNaN(y)) {
      throw new IllegalArgumentException("invalid y: NaN is not allowed");
    }
    if (Float.isInfinite(y)) {
      throw new IllegalArgumentException("invalid y: infinitely large magnitude is not allowed");
    }
    if (Float.isNaN(width)) {
      throw new IllegalArgumentException("invalid width: NaN is not allowed");
    }
    if (Float.isInfinite(width)) {
      throw new IllegalArgumentException("invalid width: infinitely large magnitude is not allowed");
    }
    // The positive test on width comes after the NaN and infinity tests, so each failure gets its
    // own message: NaN, then infinite, then zero or negative.
    if (width <= 0.0f) {
      throw new IllegalArgumentException("invalid width: must be > 0");
    }
    if (Float.isNaN(height)) {
      throw new IllegalArgumentException("invalid height: NaN is not allowed");
    }
    if (Float.isInfinite(height)) {
      throw new IllegalArgumentException("invalid height: infinitely large magnitude is not allowed");
    }
    if (height <= 0.0f) {
      throw new IllegalArgumentException("invalid height: must be > 0");
    }

    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long iface = Library.getInterface(engineRef, targetRef, IFACE);
    final AddBarParameters parameterList = new AddBarParameters();
    parameterList.engine.set(engineRef);
    parameterList.target.set(targetRef);
    // Both enum codes are stored only after every argument check has passed. The holder therefore
    // never carries a partly built request into the invoke call.
    parameterList.style.set(style.getValue());
    parameterList.repeatDirection.set(repeatDirection.getValue());
    parameterList.x.set(x);
    parameterList.y.set(y);
    parameterList.width.set(width);
    parameterList.height.set(height);
    final boolean result = Library.invokeBooleanInterfaceFunction(engineRef, iface, ADD_BAR, parameterList);
    if (!result) {
      Library.getError(engineRef);
    }
  }

  /**
   * Carries the clef symbol and octave as Int32, then yAnchor, then the box.
   */
  private static final class AddClefParameters extends ParameterList {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.Int32 symbol = new ParameterList.Int32();
    final ParameterList.Int32 octave = new ParameterList.Int32();
    final ParameterList.Float32 yAnchor = new ParameterList.Float32();
    final ParameterList.Float32 x = new ParameterList.Float32();
    final ParameterList.Float32 y = new ParameterList.Float32();
    final ParameterList.Float32 width = new ParameterList.Float32();
    final ParameterList.Float32 height = new ParameterList.Float32();
  }

  /**
   * Adds a clef. yAnchor, x and y must be finite, and width and height must be finite and
   * positive. octave is passed as any int, without a range check here, so negative octaves reach
   * the engine unchanged.
   */
  public final void addClef(EngineObject target, MusicClefSymbol clefSymbol, int octave, float yAnchor, float x, float y, float width, float height) throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (clefSymbol == null) {
      throw new NullPointerException("invalid symbol: null is not allowed");
    }
    // yAnchor only has to be finite, and its sign is free. It is checked before the box floats, so
    // a NaN yAnchor is reported ahead of a bad x.
    if (Float.isNaN(yAnchor)) {
      throw new IllegalArgumentException("invalid yAnchor: NaN is not allowed");
    }
    if (Float.isInfinite(yAnchor)) {
      throw new IllegalArgumentException("invalid yAnchor: infinitely large magnitude is not allowed");
    }
    if (Float.isNaN(x)) {
      throw new IllegalArgumentException("invalid x: NaN is not allowed");
    }
    if (Float.isInfinite(x)) {
      throw new IllegalArgumentException("invalid x: infinitely large magnitude is not allowed");
    }
    if (Float.isNaN(y)) {
      throw new IllegalArgumentException("invalid y: NaN is not allowed");
    }
    if (Float.isInfinite(y)) {
      throw new IllegalArgumentException("invalid y: infinitely large magnitude is not allowed");
    }
    if (Float.isNaN(width)) {
      throw new IllegalArgumentException("invalid width: NaN is not allowed");
    }
    if (Float.isInfinite(width)) {
      throw new IllegalArgumentException("invalid width: infinitely large magnitude is not allowed");
    }
    if (width <= 0.0f) {
      throw new IllegalArgumentException("invalid width: must be > 0");
    }
    if (Float.isNaN(height)) {
      throw new IllegalArgumentException("invalid height: NaN is not allowed");
    }
    if (Float.isInfinite(height)) {
      throw new IllegalArgumentException("invalid height: infinitely large magnitude is not allowed");
    }
    if (height <= 0.0f) {
      throw new IllegalArgumentException("invalid height: must be > 0");
    }

    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long iface = Library.getInterface(engineRef, targetRef, IFACE);
    final AddClefParameters parameterList = new AddClefParameters();
    parameterList.engine.set(engineRef);
    parameterList.target.set(targetRef);
    parameterList.symbol.set(clefSymbol.getValue());
    // octave goes straight into an Int32 slot, so every Java int value fits without conversion.
    parameterList.octave.set(octave);
    parameterList.yAnchor.set(yAnchor);
    parameterList.x.set(x);
    parameterList.y.set(y);
    parameterList.width.set(width);
    parameterList.height.set(height);
    final boolean result = Library.invokeBooleanInterfaceFunction(engineRef, iface, ADD_CLEF, parameterList);
    if (!result) {
      Library.getError(engineRef);
    }
  }

  /**
   * type as an Int32 code, then the four box floats.
   */
  private static final class AddAccidentalParameters extends ParameterList {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.Int32 type = new ParameterList.Int32();
    final ParameterList.Float32 x = new ParameterList.Float32();
    final ParameterList.Float32 y = new ParameterList.Float32();
    final ParameterList.Float32 width = new ParameterList.Float32();
    final ParameterList.Float32 height = new ParameterList.Float32();
  }

  /**
   * Adds an accidental of any non-null MusicAccidentalType in the box. The float arguments follow
   * the finite, positive-size rules shared by the add methods.
   */
  public final void addAccidental(EngineObject target, MusicAccidentalType type, float x, float y, float width, float height) throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (type == null) {
      throw new NullPointerException("invalid type: null is not allowed");
    }
    if (Float.isNaN(x)) {
      throw new IllegalArgumentException("invalid x: NaN is not allowed");
    }
    if (Float.isInfinite(x)) {
      throw new IllegalArgumentException("invalid x: infinitely large magnitude is not allowed");
    }
    if (Float.isNaN(y)) {
      throw new IllegalArgumentException("invalid y: NaN is not allowed");
    }
    if (Float.isInfinite(y)) {
      throw new IllegalArgumentException("invalid y: infinitely large magnitude is not allowed");
    }
    if (Float.isNaN(width)) {
      throw new IllegalArgumentException("invalid width: NaN is not allowed");
    }
    if (Float.isInfinite(width)) {
      throw new IllegalArgumentException("invalid width: infinitely large magnitude is not allowed");
    }
    if (width <= 0.0f) {
      throw new IllegalArgumentException("invalid width: must be > 0");
    }
    if (Float.isNaN(height)) {
      throw new IllegalArgumentException("invalid height: NaN is not allowed");
    }
    if (Float.isInfinite(height)) {
      throw new IllegalArgumentException("invalid height: infinitely large magnitude is not allowed");
    }
    if (height <= 0.0f) {
      throw new IllegalArgumentException("invalid height: must be > 0");
    }

    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long iface = Library.getInterface(engineRef, targetRef, IFACE);
    final AddAccidentalParameters parameterList = new AddAccidentalParameters();
    parameterList.engine.set(engineRef);
    parameterList.target.set(targetRef);
    // The accidental is described to the engine only by its getValue code and the box.
    parameterList.type.set(type.getValue());
    parameterList.x.set(x);
    parameterList.y.set(y);
    parameterList.width.set(width);
    parameterList.height.set(height);
    final boolean result = Library.invokeBooleanInterfaceFunction(engineRef, iface, ADD_ACCIDENTAL, parameterList);
    if (!result) {
      Library.getError(engineRef);
    }
  }

  /**
   * type as an Int32 code, then the box. The holder has no numerator or denominator slot.
   */
  private static final class AddTimeSignatureParameters extends ParameterList {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.Int32 type = new ParameterList.Int32();
    final ParameterList.Float32 x = new ParameterList.Float32();
    final ParameterList.Float32 y = new ParameterList.Float32();
    final ParameterList.Float32 width = new ParameterList.Float32();
    final ParameterList.Float32 height = new ParameterList.Float32();
  }

  /**
   * Adds a time signature, accepting only the symbolic ones: type must be COMMON or ALLA_BREVE,
   * and any other MusicTimeSignatureType constant is rejected with IllegalArgumentException. The
   * box rules are those of the other add methods.
   */
  public final void addTimeSignature(EngineObject target, MusicTimeSignatureType type, float x, float y, float width, float height) throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (type == null) {
      throw new NullPointerException("invalid type: null is not allowed");
    }
    // The null check above runs first, so a null type yields NullPointerException rather than this
    // IllegalArgumentException.
    if (type != MusicTimeSignatureType.COMMON && type != MusicTimeSignatureType.ALLA_BREVE) {
      throw new IllegalArgumentException("invalid type: only COMMON or ALLA_BREVE are allowed");
    }
    if (Float.isNaN(x)) {
      throw new IllegalArgumentException("invalid x: NaN is not allowed");
    }
    if (Float.isInfinite(x)) {
      throw new IllegalArgumentException("invalid x: infinitely large magnitude is not allowed");
    }
    if (Float.isNaN(y)) {
      throw new IllegalArgumentException("invalid y: NaN is not allowed");
    }
    if (Float.isInfinite(y)) {
      throw new IllegalArgumentException("invalid y: infinitely large magnitude is not allowed");
    }
    if (Float.isNaN(width)) {
      throw new IllegalArgumentException("invalid width: NaN is not allowed");
    }
    if (Float.isInfinite(width)) {
      throw new IllegalArgumentException("invalid width: infinitely large magnitude is not allowed");
    }
    if (width <= 0.0f) {
      throw new IllegalArgumentException("invalid width: must be > 0");
    }
    if (Float.isNaN(height)) {
      throw new IllegalArgumentException("invalid height: NaN is not allowed");
    }
    if (Float.isInfinite(height)) {
      throw new IllegalArgumentException("invalid height: infinitely large magnitude is not allowed");
    }
    if (height <= 0.0f) {
      throw new IllegalArgumentException("invalid height: must be > 0");
    }

    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long iface = Library.getInterface(engineRef, targetRef, IFACE);
    final AddTimeSignatureParameters parameterList = new AddTimeSignatureParameters();
    parameterList.engine.set(engineRef);
    parameterList.target.set(targetRef);
    parameterList.type.set(type.getValue());
    parameterList.x.set(x);
    parameterList.y.set(y);
    parameterList.width.set(width);
    parameterList.height.set(height);
    final boolean result = Library.invokeBooleanInterfaceFunction(engineRef, iface, ADD_TIME_SIGNATURE, parameterList);
    if (!result) {
      Library.getError(engineRef);
    }
  }

  /**
   * type as an Int32 code, then the box.
   */
  private static final class AddHeadParameters extends ParameterList {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.Int32 type = new ParameterList.Int32();
    final ParameterList.Float32 x = new ParameterList.Float32();
    final ParameterList.Float32 y = new ParameterList.Float32();
    final ParameterList.Float32 width = new ParameterList.Float32();
    final ParameterList.Float32 height = new ParameterList.Float32();
  }

  /**
   * Adds a note head of the given type in the box. Any non-null MusicHeadType is accepted, and the
   * floats must be finite, with positive width and height.
   */
  public final void addHead(EngineObject target, MusicHeadType type, float x, float y, float width, float height) throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (type == null) {
      throw new NullPointerException("invalid type: null is not allowed");
    }
    if (Float.isNaN(x)) {
      throw new IllegalArgumentException("invalid x: NaN is not allowed");
    }
    if (Float.isInfinite(x)) {
      throw new IllegalArgumentException("invalid x: infinitely large magnitude is not allowed");
    }
    if (Float.isNaN(y)) {
      throw new IllegalArgumentException("invalid y: NaN is not allowed");
    }
    if (Float.isInfinite(y)) {
      throw new IllegalArgumentException("invalid y: infinitely large magnitude is not allowed");
    }
    if (Float.isNaN(width)) {
      throw new IllegalArgumentException("invalid width: NaN is not allowed");
    }
    if (Float.isInfinite(width)) {
      throw new IllegalArgumentException("invalid width: infinitely large magnitude is not allowed");
    }
    if (width <= 0.0f) {
      throw new IllegalArgumentException("invalid width: must be > 0");
    }
    if (Float.isNaN(height)) {
      throw new IllegalArgumentException("invalid height: NaN is not allowed");
    }
    if (Float.isInfinite(height)) {
      throw new IllegalArgumentException("invalid height: infinitely large magnitude is not allowed");
    }
    if (height <= 0.0f) {
      throw new IllegalArgumentException("invalid height: must be > 0");
    }

    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long iface = Library.getInterface(engineRef, targetRef, IFACE);
    final AddHeadParameters parameterList = new AddHeadParameters();
    parameterList.engine.set(engineRef);
    parameterList.target.set(targetRef);
    // Only the head type's getValue code reaches the engine.
    parameterList.type.set(type.getValue());
    parameterList.x.set(x);
    parameterList.y.set(y);
    parameterList.width.set(width);
    parameterList.height.set(height);
    final boolean result = Library.invokeBooleanInterfaceFunction(engineRef, iface, ADD_HEAD, parameterList);
    if (!result) {
      Library.getError(engineRef);
    }
  }

  /**
   * type as an Int32 code, then the box.
   */
  private static final class AddStemParameters extends ParameterList {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.Int32 type = new ParameterList.Int32();
    final ParameterList.Float32 x = new ParameterList.Float32();
    final ParameterList.Float32 y = new ParameterList.Float32();
    final ParameterList.Float32 width = new ParameterList.Float32();
    final ParameterList.Float32 height = new ParameterList.Float32();
  }

  /**
   * Adds a stem of the given type in the box, under the same non-null type and finite,
   * positive-size rules as addHead.
   */
  public final void addStem(EngineObject target, MusicStemType type, float x, float y, float width, float height) throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (type == null) {
      throw new NullPointerException("invalid type: null is not allowed");
    }
    if (Float.isNaN(x)) {
      throw new IllegalArgumentException("invalid x: NaN is not allowed");
    }
    if (Float.isInfinite(x)) {
      throw new IllegalArgumentException("invalid x: infinitely large magnitude is not allowed");
    }
    if (Float.isNaN(y)) {
      throw new IllegalArgumentException("invalid y: NaN is not allowed");
    }
    if (Float.isInfinite(y)) {
      throw new IllegalArgumentException("invalid y: infinitely large magnitude is not allowed");
    }
    if (Float.isNaN(width)) {
      throw new IllegalArgumentException("invalid width: NaN is not allowed");
    }
    if (Float.isInfinite(width)) {
      throw new IllegalArgumentException("invalid width: infinitely large magnitude is not allowed");
    }
    if (width <= 0.0f) {
      throw new IllegalArgumentException("invalid width: must be > 0");
    }
    if (Float.isNaN(height)) {
      throw new IllegalArgumentException("invalid height: NaN is not allowed");
    }
    if (Float.isInfinite(height)) {
      throw new IllegalArgumentException("invalid height: infinitely large magnitude is not allowed");
    }
    if (height <= 0.0f) {
      throw new IllegalArgumentException("invalid height: must be > 0");
    }

    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long iface = Library.getInterface(engineRef, targetRef, IFACE);
    final AddStemParameters parameterList = new AddStemParameters();
    parameterList.engine.set(engineRef);
    parameterList.target.set(targetRef);
    parameterList.type.set(type.getValue());
    parameterList.x.set(x);
    parameterList.y.set(y);
    parameterList.width.set(width);
    parameterList.height.set(height);
    // A false flag from ADD_STEM is passed to Library.getError; a true flag ends the method with
    // nothing more to do.
    final boolean result = Library.invokeBooleanInterfaceFunction(engineRef, iface, ADD_STEM, parameterList);
    if (!result) {
      Library.getError(engineRef);
    }
  }

  /**
   * The largest holder here: placement as Int32, leftCount and rightCount as UInt32, slope as
   * Int32, then gap and the box.
   */
  private static final class AddBeamParameters extends ParameterList {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.Int32 placement = new ParameterList.Int32();
    final ParameterList.UInt32 leftCount = new ParameterList.UInt32();
    final ParameterList.UInt32 rightCount = new ParameterList.UInt32();
    final ParameterList.Int32 slope = new ParameterList.Int32();
    final ParameterList.Float32 gap = new ParameterList.Float32();
    final ParameterList.Float32 x = new ParameterList.Float32();
    final ParameterList.Float32 y = new ParameterList.Float32();
    final ParameterList.Float32 width = new ParameterList.Float32();
    final ParameterList.Float32 height = new ParameterList.Float32();
  }

  /**
   * Adds a beam whose left and right counts each lie in 1 to 4. gap must be finite but may be zero
   * or negative, while width and height must be positive.
   */
  public final void addBeam(EngineObject target, MusicPlacement placement, int leftCount, int rightCount, MusicBeamSlope slope, float gap, float x, float y, float width, float height) throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (placement == null) {
      throw new NullPointerException("invalid placement: null is not allowed");
    }
    // Counts are checked before slope is checked for null, so a leftCount of 0 with a null slope
    // yields IllegalArgumentException rather than NullPointerException. Example: leftCount 4
    // passes and 5 throws.
    if (leftCount <= 0 || leftCount > 4) {
      throw new IllegalArgumentException("invalid leftCount: must lie in the 1 .. 4 range");
    }
    if (rightCount <= 0 || rightCount > 4) {
      throw new IllegalArgumentException("invalid rightCount: must lie in the 1 .. 4 range");
    }
    if (slope == null) {
      throw new NullPointerException("invalid slope: null is not allowed");
    }
    // gap is checked only for NaN and infinity; it has no sign or zero test.
    if (Float.isNaN(gap)) {
      throw new IllegalArgumentException("invalid angle: NaN is not allowed");
    }
    if (Float.isInfinite(gap)) {
      throw new IllegalArgumentException("invalid angle: infinitely large magnitude is not allowed");
    }
    if (Float.isNaN(x)) {
      throw new IllegalArgumentException("invalid x: NaN is not allowed");
    }
    if (Float.isInfinite(x)) {
      throw new IllegalArgumentException("invalid x: infinitely large magnitude is not allowed");
    }
    if (Float.isNaN(y)) {
      throw new IllegalArgumentException("invalid y: NaN is not allowed");
    }
    if (Float.isInfinite(y)) {
      throw new IllegalArgumentException("invalid y: infinitely large magnitude is not allowed");
    }
    if (Float.isNaN(width)) {
      throw new IllegalArgumentException("invalid width: NaN is not allowed");
    }
    if (Float.isInfinite(width)) {
      throw new IllegalArgumentException("invalid width: infinitely large magnitude is not allowed");
    }
    if (width <= 0.0f) {
      throw new IllegalArgumentException("invalid width: must be > 0");
    }
    if (Float.isNaN(height)) {
      throw new IllegalArgumentException("invalid height: NaN is not allowed");
    }
    if (Float.isInfinite(height)) {
      throw new IllegalArgumentException("invalid height: infinitely large magnitude is not allowed");
    }
    if (height <= 0.0f) {
      throw new IllegalArgumentException("invalid height: must be > 0");
    }

    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long iface = Library.getInterface(engineRef, targetRef, IFACE);
    final AddBeamParameters parameterList = new AddBeamParameters();
    parameterList.engine.set(engineRef);
    parameterList.target.set(targetRef);
    parameterList.placement.set(placement.getValue());
    // Counts already known to lie in 1 to 4 are stored in UInt32 slots, so no negative value can
    // be reinterpreted as a large unsigned one.
    parameterList.leftCount.set(leftCount);
    parameterList.rightCount.set(rightCount);
    parameterList.slope.set(slope.getValue());
    parameterList.gap.set(gap);
    parameterList.x.set(x);
    parameterList.y.set(y);
    parameterList.width.set(width);
    parameterList.height.set(height);
    final boolean result = Library.invokeBooleanInterfaceFunction(engineRef, iface, ADD_BEAM, parameterList);
    if (!result) {
      Library.getError(engineRef);
    }
  }

  /**
   * count is an Int32 here, unlike the UInt32 counts in the staff and beam holders.
   */
  private static final class AddDotsParameters extends ParameterList {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.Int32 count = new ParameterList.Int32();
    final ParameterList.Float32 x = new ParameterList.Float32();
    final ParameterList.Float32 y = new ParameterList.Float32();
    final ParameterList.Float32 width = new ParameterList.Float32();
    final ParameterList.Float32 height = new ParameterList.Float32();
  }

  /**
   * Adds one or two dots in the box. A count outside 1 to 2 is rejected, so both 0 and 3 throw.
   */
  public final void addDots(EngineObject target, int count, float x, float y, float width, float height) throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    // The count test runs before any float test, so a bad count is reported even when the box is
    // also invalid.
    if (count <= 0 || count > 2) {
      throw new IllegalArgumentException("invalid count: must lie in the 1 .. 2 range");
    }
    if (Float.isNaN(x)) {
      throw new IllegalArgumentException("invalid x: NaN is not allowed");
    }
    if (Float.isInfinite(x)) {
      throw new IllegalArgumentException("invalid x: infinitely large magnitude is not allowed");
    }
    if (Float.isNaN(y)) {
      throw new IllegalArgumentException("invalid y: NaN is not allowed");
    }
    if (Float.isInfinite(y)) {
      throw new IllegalArgumentException("invalid y: infinitely large magnitude is not allowed");
    }
    if (Float.isNaN(width)) {
      throw new IllegalArgumentException("invalid width: NaN is not allowed");
    }
    if (Float.isInfinite(width)) {
      throw new IllegalArgumentException("invalid width: infinitely large magnitude is not allowed");
    }
    if (width <= 0.0f) {
      throw new IllegalArgumentException("invalid width: must be > 0");
    }
    if (Float.isNaN(height)) {
      throw new IllegalArgumentException("invalid height: NaN is not allowed");
    }
    if (Float.isInfinite(height)) {
      throw new IllegalArgumentException("invalid height: infinitely large magnitude is not allowed");
    }
    if (height <= 0.0f) {
      throw new IllegalArgumentException("invalid height: must be > 0");
    }

    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long iface = Library.getInterface(engineRef, targetRef, IFACE);
    final AddDotsParameters parameterList = new AddDotsParameters();
    parameterList.engine.set(engineRef);
    parameterList.target.set(targetRef);
    parameterList.count.set(count);
    parameterList.x.set(x);
    parameterList.y.set(y);
    parameterList.width.set(width);
    parameterList.height.set(height);
    final boolean result = Library.invokeBooleanInterfaceFunction(engineRef, iface, ADD_DOTS, parameterList);
    if (!result) {
      Library.getError(engineRef);
    }
  }

  /**
   * placement as an Int32 code, then the box. No field tells a tie from a slur.
   */
  private static final class AddTieOrSlurParameters extends ParameterList {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.Int32 placement = new ParameterList.Int32();
    final ParameterList.Float32 x = new ParameterList.Float32();
    final ParameterList.Float32 y = new ParameterList.Float32();
    final ParameterList.Float32 width = new ParameterList.Float32();
    final ParameterList.Float32 height = new ParameterList.Float32();
  }

  /**
   * Adds a tie or slur curve on the side given by placement. The same holder and function index
   * serve both, so nothing passed here distinguishes them.
   */
  public final void addTieOrSlur(EngineObject target, MusicPlacement placement, float x, float y, float width, float height) throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (placement == null) {
      throw new NullPointerException("invalid placement: null is not allowed");
    }
    if (Float.isNaN(x)) {
      throw new IllegalArgumentException("invalid x: NaN is not allowed");
    }
    if (Float.isInfinite(x)) {
      throw new IllegalArgumentException("invalid x: infinitely large magnitude is not allowed");
    }
    if (Float.isNaN(y)) {
      throw new IllegalArgumentException("invalid y: NaN is not allowed");
    }
    if (Float.isInfinite(y)) {
      throw new IllegalArgumentException("invalid y: infinitely large magnitude is not allowed");
    }
    if (Float.isNaN(width)) {
      throw new IllegalArgumentException("invalid width: NaN is not allowed");
    }
    if (Float.isInfinite(width)) {
      throw new IllegalArgumentException("invalid width: infinitely large magnitude is not allowed");
    }
    if (width <= 0.0f) {
      throw new IllegalArgumentException("invalid width: must be > 0");
    }
    if (Float.isNaN(height)) {
      throw new IllegalArgumentException("invalid height: NaN is not allowed");
    }
    if (Float.isInfinite(height)) {
      throw new IllegalArgumentException("invalid height: infinitely large magnitude is not allowed");
    }
    if (height <= 0.0f) {
      throw new IllegalArgumentException("invalid height: must be > 0");
    }

    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long iface = Library.getInterface(engineRef, targetRef, IFACE);
    final AddTieOrSlurParameters parameterList = new AddTieOrSlurParameters();
    parameterList.engine.set(engineRef);
    parameterList.target.set(targetRef);
    // placement was null-checked first, so getValue is always called on a real constant.
    parameterList.placement.set(placement.getValue());
    parameterList.x.set(x);
    parameterList.y.set(y);
    parameterList.width.set(width);
    parameterList.height.set(height);
    final boolean result = Library.invokeBooleanInterfaceFunction(engineRef, iface, ADD_TIE_OR_SLUR, parameterList);
    if (!result) {
      Library.getError(engineRef);
    }
  }

  /**
   * Geometry only: a ledger line takes no type or placement, so after the two references the
   * holder has just the box.
   */
  private static final class AddLedgerLineParameters extends ParameterList {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.Float32 x = new ParameterList.Float32();
    final ParameterList.Float32 y = new ParameterList.Float32();
    final ParameterList.Float32 width = new ParameterList.Float32();
    final ParameterList.Float32 height = new ParameterList.Float32();
  }

  /**
   * Adds a ledger line in the box. With no enum argument, target is the only null check, and every
   * other failure is a float rule.
   */
  public final void addLedgerLine(EngineObject target, float x, float y, float width, float height) throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (Float.isNaN(x)) {
      throw new IllegalArgumentException("invalid x: NaN is not allowed");
    }
    if (Float.isInfinite(x)) {
      throw new IllegalArgumentException("invalid x: infinitely large magnitude is not allowed");
    }
    if (Float.isNaN(y)) {
      throw new IllegalArgumentException("invalid y: NaN is not allowed");
    }
    if (Float.isInfinite(y)) {
      throw new IllegalArgumentException("invalid y: infinitely large magnitude is not allowed");
    }
    if (Float.isNaN(width)) {
      throw new IllegalArgumentException("invalid width: NaN is not allowed");
    }
    if (Float.isInfinite(width)) {
      throw new IllegalArgumentException("invalid width: infinitely large magnitude is not allowed");
    }
    if (width <= 0.0f) {
      throw new IllegalArgumentException("invalid width: must be > 0");
    }
    if (Float.isNaN(height)) {
      throw new IllegalArgumentException("invalid height: NaN is not allowed");
    }
    if (Float.isInfinite(height)) {
      throw new IllegalArgumentException("invalid height: infinitely large magnitude is not allowed");
    }
    if (height <= 0.0f) {
      throw new IllegalArgumentException("invalid height: must be > 0");
    }

    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long iface = Library.getInterface(engineRef, targetRef, IFACE);
    final AddLedgerLineParameters parameterList = new AddLedgerLineParameters();
    parameterList.engine.set(engineRef);
    parameterList.target.set(targetRef);
    parameterList.x.set(x);
    parameterList.y.set(y);
    parameterList.width.set(width);
    parameterList.height.set(height);
    // The engine's flag is the only outcome. On false the error is fetched with Library.getError.
    final boolean result = Library.invokeBooleanInterfaceFunction(engineRef, iface, ADD_LEDGER_LINE, parameterList);
    if (!result) {
      Library.getError(engineRef);
    }
  }

  /**
   * type as an Int32 code, then the box.
   */
  private static final class AddRestParameters extends ParameterList {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.Int32 type = new ParameterList.Int32();
    final ParameterList.Float32 x = new ParameterList.Float32();
    final ParameterList.Float32 y = new ParameterList.Float32();
    final ParameterList.Float32 width = new ParameterList.Float32();
    final ParameterList.Float32 height = new ParameterList.Float32();
  }

  /**
   * Adds a rest of the given type in the box. restType must be non-null, and the floats follow the
   * finite, positive-size rules.
   */
  public final void addRest(EngineObject target, MusicRestType restType, float x, float y, float width, float height) throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (restType == null) {
      throw new NullPointerException("invalid type: null is not allowed");
    }
    if (Float.isNaN(x)) {
      throw new IllegalArgumentException("invalid x: NaN is not allowed");
    }
    if (Float.isInfinite(x)) {
      throw new IllegalArgumentException("invalid x: infinitely large magnitude is not allowed");
    }
    if (Float.isNaN(y)) {
      throw new IllegalArgumentException("invalid y: NaN is not allowed");
    }
    if (Float.isInfinite(y)) {
      throw new IllegalArgumentException("invalid y: infinitely large magnitude is not allowed");
    }
    if (Float.isNaN(width)) {
      throw new IllegalArgumentException("invalid width: NaN is not allowed");
    }
    if (Float.isInfinite(width)) {
      throw new IllegalArgumentException("invalid width: infinitely large magnitude is not allowed");
    }
    if (width <= 0.0f) {
      throw new IllegalArgumentException("invalid width: must be > 0");
    }
    if (Float.isNaN(height)) {
      throw new IllegalArgumentException("invalid height: NaN is not allowed");
    }
    if (Float.isInfinite(height)) {
      throw new IllegalArgumentException("invalid height: infinitely large magnitude is not allowed");
    }
    if (height <= 0.0f) {
      throw new IllegalArgumentException("invalid height: must be > 0");
    }

    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long iface = Library.getInterface(engineRef, targetRef, IFACE);
    final AddRestParameters parameterList = new AddRestParameters();
    parameterList.engine.set(engineRef);
    parameterList.target.set(targetRef);
    parameterList.type.set(restType.getValue());
    parameterList.x.set(x);
    parameterList.y.set(y);
    parameterList.width.set(width);
    parameterList.height.set(height);
    final boolean result = Library.invokeBooleanInterfaceFunction(engineRef, iface, ADD_REST, parameterList);
    if (!result) {
      Library.getError(engineRef);
    }
  }

  /**
   * The third slot holds the native reference of a second engine object rather than a numeric
   * code.
   */
  private static final class AddCharacterParameters extends ParameterList {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer character = new ParameterList.OpaquePointer();
    final ParameterList.Float32 x = new ParameterList.Float32();
    final ParameterList.Float32 y = new ParameterList.Float32();
    final ParameterList.Float32 width = new ParameterList.Float32();
    final ParameterList.Float32 height = new ParameterList.Float32();
  }

  /**
   * Adds an engine object as a character in the box. This is the only method here that takes two
   * engine objects, so it alone calls Library.checkEngine and it alone declares
   * InvalidObjectException.
   */
  public final void addCharacter(EngineObject target, EngineObject character, float x, float y, float width, float height) throws NullPointerException, InvalidObjectException, IllegalStateException, InvalidOperationException, IllegalArgumentException {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (character == null) {
      throw new NullPointerException("invalid character: null is not allowed");
    }
    if (Float.isNaN(x)) {
      throw new IllegalArgumentException("invalid x: NaN is not allowed");
    }
    if (Float.isInfinite(x)) {
      throw new IllegalArgumentException("invalid x: infinitely large magnitude is not allowed");
    }
    if (Float.isNaN(y)) {
      throw new IllegalArgumentException("invalid y: NaN is not allowed");
    }
    if (Float.isInfinite(y)) {
      throw new IllegalArgumentException("invalid y: infinitely large magnitude is not allowed");
    }
    if (Float.isNaN(width)) {
      throw new IllegalArgumentException("invalid width: NaN is not allowed");
    }
    if (Float.isInfinite(width)) {
      throw new IllegalArgumentException("invalid width: infinitely large magnitude is not allowed");
    }
    if (width <= 0.0f) {
      throw new IllegalArgumentException("invalid width: must be > 0");
    }
    if (Float.isNaN(height)) {
      throw new IllegalArgumentException("invalid height: NaN is not allowed");
    }
    if (Float.isInfinite(height)) {
      throw new IllegalArgumentException("invalid height: infinitely large magnitude is not allowed");
    }
    if (height <= 0.0f) {
      throw new IllegalArgumentException("invalid height: must be > 0");
    }

    // checkEngine runs after every argument check and before any native reference is read. Only
    // the target's engine reference is then used for the call, which covers both objects.
    Library.checkEngine(target, character);

    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    // Only the character's own native reference is read; its engine is not fetched separately.
    final long characterRef = character.getNativeReference();
    final long iface = Library.getInterface(engineRef, targetRef, IFACE);
    final AddCharacterParameters parameterList = new AddCharacterParameters();
    parameterList.engine.set(engineRef);
    parameterList.target.set(targetRef);
    parameterList.character.set(characterRef);
    parameterList.x.set(x);
    parameterList.y.set(y);
    parameterList.width.set(width);
    parameterList.height.set(height);
    final boolean result = Library.invokeBooleanInterfaceFunction(engineRef, iface, ADD_CHARACTER, parameterList);
    if (!result) {
      Library.getError(engineRef);
    }
  }

  /**
   * type as an Int32 code, then the box.
   */
  private static final class AddArpeggiateParameters extends ParameterList {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.Int32 type = new ParameterList.Int32();
    final ParameterList.Float32 x = new ParameterList.Float32();
    final ParameterList.Float32 y = new ParameterList.Float32();
    final ParameterList.Float32 width = new ParameterList.Float32();
    final ParameterList.Float32 height = new ParameterList.Float32();
  }

  /**
   * Adds an arpeggio mark of the given type in the box, under the same non-null type and finite,
   * positive-size rules as the other typed add methods.
   */
  public final void addArpeggiate(EngineObject target, MusicArpeggiateType type, float x, float y, float width, float height) throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (type == null) {
      throw new NullPointerException("invalid type: null is not allowed");
    }
    if (Float.isNaN(x)) {
      throw new IllegalArgumentException("invalid x: NaN is not allowed");
    }
    if (Float.isInfinite(x)) {
      throw new IllegalArgumentException("invalid x: infinitely large magnitude is not allowed");
    }
    if (Float.isNaN(y)) {
      throw new IllegalArgumentException("invalid y: NaN is not allowed");
    }
    if (Float.isInfinite(y)) {
      throw new IllegalArgumentException("invalid y: infinitely large magnitude is not allowed");
    }
    if (Float.isNaN(width)) {
      throw new IllegalArgumentException("invalid width: NaN is not allowed");
    }
    if (Float.isInfinite(width)) {
      throw new IllegalArgumentException("invalid width: infinitely large magnitude is not allowed");
    }
    if (width <= 0.0f) {
      throw new IllegalArgumentException("invalid width: must be > 0");
    }
    if (Float.isNaN(height)) {
      throw new IllegalArgumentException("invalid height: NaN is not allowed");
    }
    if (Float.isInfinite(height)) {
      throw new IllegalArgumentException("invalid height: infinitely large magnitude is not allowed");
    }
    if (height <= 0.0f) {
      throw new IllegalArgumentException("invalid height: must be > 0");
    }

    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long iface = Library.getInterface(engineRef, targetRef, IFACE);
    final AddArpeggiateParameters parameterList = new AddArpeggiateParameters();
    parameterList.engine.set(engineRef);
    parameterList.target.set(targetRef);
    // The arpeggio type reaches the engine only as its getValue code.
    parameterList.type.set(type.getValue());
    parameterList.x.set(x);
    parameterList.y.set(y);
    parameterList.width.set(width);
    parameterList.height.set(height);
    final boolean result = Library.invokeBooleanInterfaceFunction(engineRef, iface, ADD_ARPEGGIATE, parameterList);
    if (!result) {
      Library.getError(engineRef);
    }
  }

  /**
   * type as an Int32 code, then the box.
   */
  private static final class AddTupletBracketParameters extends ParameterList {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.Int32 type = new ParameterList.Int32();
    final ParameterList.Float32 x = new ParameterList.Float32();
    final ParameterList.Float32 y = new ParameterList.Float32();
    final ParameterList.Float32 width = new ParameterList.Float32();
    final ParameterList.Float32 height = new ParameterList.Float32();
  }

  /**
   * Adds a tuplet bracket of the given type in the box, following the same argument rules as
   * addArpeggiate.
   */
  public final void addTupletBracket(EngineObject target, MusicTupletBracketType type, float x, float y, float width, float height) throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (type == null) {
      throw new NullPointerException("invalid type: null is not allowed");
    }
    if (Float.isNaN(x)) {
      throw new IllegalArgumentException("invalid x: NaN is not allowed");
    }
    if (Float.isInfinite(x)) {
      throw new IllegalArgumentException("invalid x: infinitely large magnitude is not allowed");
    }
    if (Float.isNaN(y)) {
      throw new IllegalArgumentException("invalid y: NaN is not allowed");
    }
    if (Float.isInfinite(y)) {
      throw new IllegalArgumentException("invalid y: infinitely large magnitude is not allowed");
    }
    if (Float.isNaN(width)) {
      throw new IllegalArgumentException("invalid width: NaN is not allowed");
    }
    if (Float.isInfinite(width)) {
      throw new IllegalArgumentException("invalid width: infinitely large magnitude is not allowed");
    }
    if (width <= 0.0f) {
      throw new IllegalArgumentException("invalid width: must be > 0");
    }
    if (Float.isNaN(height)) {
      throw new IllegalArgumentException("invalid height: NaN is not allowed");
    }
    if (Float.isInfinite(height)) {
      throw new IllegalArgumentException("invalid height: infinitely large magnitude is not allowed");
    }
    if (height <= 0.0f) {
      throw new IllegalArgumentException("invalid height: must be > 0");
    }

    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long iface = Library.getInterface(engineRef, targetRef, IFACE);
    final AddTupletBracketParameters parameterList = new AddTupletBracketParameters();
    parameterList.engine.set(engineRef);
    parameterList.target.set(targetRef);
    parameterList.type.set(type.getValue());
    parameterList.x.set(x);
    parameterList.y.set(y);
    parameterList.width.set(width);
    parameterList.height.set(height);
    // ADD_TUPLET_BRACKET is the highest function index, 22; a false flag is passed to
    // Library.getError.
    final boolean result = Library.invokeBooleanInterfaceFunction(engineRef, iface, ADD_TUPLET_BRACKET, parameterList);
    if (!result) {
      Library.getError(engineRef);
    }
  }

  /**
   * Shared by deleteComponentAt and undeleteComponentAt. index is a UInt32, and negative values
   * are stopped in Java before they could be stored in it.
   */
  private static final class DeleteUnDeleteComponentAtParameters extends ParameterList {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.UInt32 index = new ParameterList.UInt32();
  }

  /**
   * Sends DELETE_COMPONENT_AT for the component at index. Only the lower bound is checked here; an
   * index past the end is left to the engine, whose false flag goes to Library.getError.
   */
  public final void deleteComponentAt(EngineObject target, int index) throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    // A negative index throws IndexOutOfBoundsException rather than IllegalArgumentException, like
    // the other index-taking methods here.
    if (index < 0) {
      throw new IndexOutOfBoundsException("invalid index: must be >= 0");
    }

    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long iface = Library.getInterface(engineRef, targetRef, IFACE);
    final DeleteUnDeleteComponentAtParameters parameterList = new DeleteUnDeleteComponentAtParameters();
    parameterList.engine.set(engineRef);
    parameterList.target.set(targetRef);
    parameterList.index.set(index);
    final boolean result = Library.invokeBooleanInterfaceFunction(engineRef, iface, DELETE_COMPONENT_AT, parameterList);
    if (!result) {
      Library.getError(engineRef);
    }
  }

  /**
   * Counterpart of deleteComponentAt: it uses the same holder and the same checks and differs only
   * in sending UNDELETE_COMPONENT_AT.
   */
  public final void undeleteComponentAt(EngineObject target, int index) throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (index < 0) {
      throw new IndexOutOfBoundsException("invalid index: must be >= 0");
    }

    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long iface = Library.getInterface(engineRef, targetRef, IFACE);
    final DeleteUnDeleteComponentAtParameters parameterList = new DeleteUnDeleteComponentAtParameters();
    parameterList.engine.set(engineRef);
    parameterList.target.set(targetRef);
    parameterList.index.set(index);
    final boolean result = Library.invokeBooleanInterfaceFunction(engineRef, iface, UNDELETE_COMPONENT_AT, parameterList);
    if (!result) {
      Library.getError(engineRef);
    }
  }

  /**
   * Needs only the two references, since the score is read rather than edited.
   */
  private static final class GetScoreParameters extends ParameterList {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
  }

  /**
   * Returns the document's score as a MusicScore wrapper, or null when the engine returns a zero
   * reference. Unlike the add methods it gets a native pointer back instead of a flag.
   */
  public final MusicScore getScore(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException, LimitExceededException {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    // The Engine object itself is kept, not only its reference, because EngineObjectFactory.create
    // takes it to build the wrapper.
    final Engine engine = target.getEngine();
    final long engineRef = engine.getNativeReference();
    final long targetRef = target.getNativeReference();
    final long iface = Library.getInterface(engineRef, targetRef, IFACE);
    final GetScoreParameters parameterList = new GetScoreParameters();
    parameterList.engine.set(engineRef);
    parameterList.target.set(targetRef);
    final long nativeReference = Library.invokePointerInterfaceFunction(engineRef, iface, GET_SCORE, parameterList);
    // Library.getError is called with false on every path, whether or not a reference came back,
    // and before the result is mapped.
    Library.getError(engineRef, false);
    // A zero reference maps to null. Otherwise Library.getType asks the engine for the object's
    // type, the factory builds a matching wrapper, and the wrapper is cast to MusicScore.
    return nativeReference == 0L ? null : (MusicScore)EngineObjectFactory.create(engine, Library.getType(engineRef, nativeReference), nativeReference);
  }

  /**
   * Same two-reference holder as the score query; the count comes back as the call's int result.
   */
  private static final class GetScratchOutCountParameters extends ParameterList {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
  }

  /**
   * Returns the number of scratch-outs from an int native call. -1 is the failure value: it is
   * passed to Library.getError and, if that call returns, is handed back unchanged.
   */
  public final int getScratchOutCount(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long iface = Library.getInterface(engineRef, targetRef, IFACE);
    final GetScratchOutCountParameters parameterList = new GetScratchOutCountParameters();
    parameterList.engine.set(engineRef);
    parameterList.target.set(targetRef);
    final int result = Library.invokeIntInterfaceFunction(engineRef, iface, GET_SCRATCH_OUT_COUNT, parameterList);
    if (result == -1) {
      Library.getError(engineRef);
    }
    return result;
  }

  /**
   * Adds the UInt32 index to the two references; negative indices are rejected before the holder
   * is filled.
   */
  private static final class GetScratchOutAtParameters extends ParameterList {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.UInt32 index = new ParameterList.UInt32();
  }

  /**
   * Returns a wrapper for the scratch-out at index, built the same way as getScore's result. The
   * index is checked only for sign, and comparing it with getScratchOutCount is left to the
   * engine.
   */
  public final MusicScratchOut getScratchOutAt(EngineObject target, final int index) throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException, LimitExceededException {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (index < 0) {
      throw new IndexOutOfBoundsException("invalid index: must be >= 0");
    }

    final Engine engine = target.getEngine();
    final long engineRef = engine.getNativeReference();
    final long targetRef = target.getNativeReference();
    final long iface = Library.getInterface(engineRef, targetRef, IFACE);
    final GetScratchOutAtParameters parameterList = new GetScratchOutAtParameters();
    parameterList.engine.set(engineRef);
    parameterList.target.set(targetRef);
    parameterList.index.set(index);
    final long nativeReference = Library.invokePointerInterfaceFunction(engineRef, iface, GET_SCRATCH_OUT_AT, parameterList);
    // A zero reference is treated as failure here and goes to Library.getError, whereas getScore
    // maps zero to null instead.
    if (nativeReference == 0L) {
      Library.getError(engineRef);
    }
    // The engine reports the object's type through Library.getType, and the wrapper the factory
    // builds is cast to MusicScratchOut.
    return (MusicScratchOut)EngineObjectFactory.create(engine, Library.getType(engineRef, nativeReference), nativeReference);
  }
}
