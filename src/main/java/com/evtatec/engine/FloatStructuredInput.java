package com.evtatec.engine;

import com.evtatec.internal.engine.IStructuredInputInvoker;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.VO_ENGINE_T;

/**
 * Strokes with float coordinates grouped into input units, the source of a structured input
 * recognizer.
 */
public final class FloatStructuredInput extends EngineObject
{
  private static final IStructuredInputInvoker iStructuredInputInvoker = new IStructuredInputInvoker();

  FloatStructuredInput(final Engine engine, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(engine, nativeReference);
  }

  /**
   * Creates an empty input.
   *
   * @throws NullPointerException   if engine is null.
   * @throws IllegalStateException  if engine has been disposed of.
   * @throws LimitExceededException if no more input can be created.
   */
  public static final FloatStructuredInput create(final Engine engine) throws NullPointerException, IllegalStateException, LimitExceededException
  {
    if (engine == null)
      throw new NullPointerException("invalid engine: null is not allowed");
    final long engineReference = engine.getNativeReference();
    final long reference = Library.createObject(engineReference, VO_ENGINE_T.VO_FloatStructuredInput.getValue());
    if (reference == 0)
      Library.getError(engineReference);
    return new FloatStructuredInput(engine, reference);
  }

  /**
   * Opens an input unit of kind unit; the strokes added until the matching
   * {@link #endInputUnit(InputUnit)} belong to it.
   *
   * @throws NullPointerException if unit is null.
   */
  public final void startInputUnit(final InputUnit unit) throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    iStructuredInputInvoker.startInputUnit(this, unit);
  }

  /**
   * Closes the input unit of kind unit opened last.
   *
   * @throws NullPointerException      if unit is null.
   * @throws InvalidOperationException if no unit of that kind is open.
   */
  public final void endInputUnit(final InputUnit unit) throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    iStructuredInputInvoker.endInputUnit(this, unit);
  }

  /**
   * Adds the stroke whose points have the coordinates x[i], y[i].
   *
   * @throws NullPointerException     if x or y is null.
   * @throws IllegalArgumentException if x and y differ in length.
   */
  public final void addStroke(final float[] x, final float[] y) throws NullPointerException, IllegalArgumentException, IllegalStateException
  {
    if (x == null)
      throw new NullPointerException("invalid x: null is not allowed");
    if (y == null)
      throw new NullPointerException("invalid y: null is not allowed");
    if (x.length != y.length)
      throw new IllegalArgumentException("invalid coordinates: x and y must have the same length");
    iStructuredInputInvoker.addStroke(this, x, y);
  }

  /**
   * Adds a copy of stroke.
   *
   * @throws NullPointerException if stroke is null.
   */
  public final void addStroke(final IFloatStroke stroke) throws NullPointerException, IllegalStateException
  {
    if (stroke == null)
      throw new NullPointerException("invalid stroke: null is not allowed");
    final int count = stroke.getPointCount();
    final float[] x = new float[count];
    final float[] y = new float[count];
    for (int i = 0; i < count; i++)
    {
      x[i] = stroke.getX(i);
      y[i] = stroke.getY(i);
    }
    iStructuredInputInvoker.addStroke(this, x, y);
  }
}
