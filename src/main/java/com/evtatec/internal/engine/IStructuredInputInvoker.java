/*
 * Feeds structured input to an engine object: input units are started and ended, and strokes are
 * copied into native float memory. Start and end share one private path that passes the unit's
 * integer value. addStroke builds an interleaved x/y buffer and passes two pointers into it with a
 * byte stride. A false result from any call goes to Library.getError.
 */
package com.evtatec.internal.engine;

import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InputUnit;

/**
 * Invoker class for {@link VO_ENGINE_I#VO_IStructuredInput}.
 */
public final class IStructuredInputInvoker
{
  private static final int IFACE = VO_ENGINE_I.VO_IStructuredInput.getValue();

  /**
   * Slots in the native table; start and end share invoke and differ only in this index.
   */
  private static final int START_INPUT_UNIT = 0;

  private static final int END_INPUT_UNIT = 1;

  private static final int ADD_STROKE = 2;

  public final void startInputUnit(EngineObject target, InputUnit unit) throws NullPointerException, IllegalStateException
  {
    invoke(target, unit, START_INPUT_UNIT);
  }

  public final void endInputUnit(EngineObject target, InputUnit unit) throws NullPointerException, IllegalStateException
  {
    invoke(target, unit, END_INPUT_UNIT);
  }

  private void invoke(EngineObject target, InputUnit unit, int function)
  {
    if (unit == null)
      throw new NullPointerException("invalid unit: null is not allowed");
    final long enginePtr = target.getEngine().getNativeReference();
    final long targetPtr = target.getNativeReference();
    final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
    final InputUnitParameters parameters = new InputUnitParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(targetPtr);
    // The unit is sent as its int value, not as an object reference.
    parameters.unit.set(unit.getValue());
    if (!Library.invokeBooleanInterfaceFunction(enginePtr, iface, function, parameters))
      Library.getError(enginePtr);
  }

  /**
   * Adds the stroke of the points x[i], y[i], passed as one interleaved buffer: each coordinate
   * has a byte stride of two floats.
   */
  public final void addStroke(EngineObject target, float[] x, float[] y) throws NullPointerException, IllegalStateException
  {
    final long enginePtr = target.getEngine().getNativeReference();
    final long targetPtr = target.getNativeReference();
    final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
    // x.length alone sets the point count; y is read at the same indices, so it must hold at least
    // as many values.
    final int pointCount = x.length;
    // One extra pair keeps coords[1] valid for an empty stroke.
    final Float32[] coords = Float32.newArray(2 * pointCount + 2);
    // Example: x = {1, 2} and y = {5, 6} fill the first four of six floats as 1, 5, 2, 6, and the
    // last pair is not written.
    for (int i = 0; i < pointCount; i++)
    {
      coords[2 * i].set(x[i]);
      coords[2 * i + 1].set(y[i]);
    }
    final AddStrokeParameters parameters = new AddStrokeParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(targetPtr);
    // x points at element 0 and y at element 1, and a stride of 8 bytes (two 4-byte floats) steps
    // each to its next point, so in the example x reads 1, 2 and y reads 5, 6.
    parameters.x.set(coords[0]);
    parameters.xByteStride.set(8L);
    parameters.y.set(coords[1]);
    parameters.yByteStride.set(8L);
    parameters.pointCount.set(pointCount);
    if (!Library.invokeBooleanInterfaceFunction(enginePtr, iface, ADD_STROKE, parameters))
      Library.getError(enginePtr);
  }

  private static final class InputUnitParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Int32 unit = new Int32();
  }

  private static final class AddStrokeParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Pointer x = new Pointer();
    /**
     * The strides sit in pointer-sized slots, so they are set as long values.
     */
    final OpaquePointer xByteStride = new OpaquePointer();
    final Pointer y = new Pointer();
    final OpaquePointer yByteStride = new OpaquePointer();
    final Int32 pointCount = new Int32();
  }
}
