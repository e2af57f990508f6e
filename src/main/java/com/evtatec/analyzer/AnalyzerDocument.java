package com.evtatec.analyzer;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.IFloatStroke;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.internal.analyzer.IAnalyzerDocumentInvoker;
import com.evtatec.internal.analyzer.ServiceInitializer;
import com.evtatec.internal.analyzer.VO_ANALYZER_T;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * The strokes an analyzer works on and, once it has run, what it found in them.
 */
public final class AnalyzerDocument extends EngineObject
{
  private static final IAnalyzerDocumentInvoker iAnalyzerDocumentInvoker = new IAnalyzerDocumentInvoker();

  static
  {
    ServiceInitializer.initialize();
  }

  AnalyzerDocument(final Engine engine, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(engine, nativeReference);
  }

  /**
   * Creates an empty document.
   *
   * @throws NullPointerException   if engine is null.
   * @throws IllegalStateException  if engine has been disposed of.
   * @throws LimitExceededException if no more document can be created.
   */
  public static final AnalyzerDocument create(final Engine engine) throws NullPointerException, IllegalStateException, LimitExceededException
  {
    if (engine == null)
      throw new NullPointerException("invalid engine: null is not allowed");
    final long engineReference = engine.getNativeReference();
    final long reference = Library.createObject(engineReference, VO_ANALYZER_T.VO_AnalyzerDocument.getValue());
    if (reference == 0)
      Library.getError(engineReference);
    return new AnalyzerDocument(engine, reference);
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
    iAnalyzerDocumentInvoker.addStroke(this, x, y);
  }

  /**
   * Removes the strokes and what was found in them.
   */
  public final void clear() throws IllegalStateException
  {
    iAnalyzerDocumentInvoker.clear(this);
  }

  public final int getStrokeCount() throws IllegalStateException
  {
    return iAnalyzerDocumentInvoker.getStrokeCount(this);
  }

  /**
   * Returns a copy of the stroke at index.
   */
  public final IFloatStroke getStrokeAt(final int index) throws IllegalStateException, IndexOutOfBoundsException
  {
    return new Stroke(iAnalyzerDocumentInvoker.getStrokeAt(this, index));
  }

  /**
   * Returns what the last analysis found the stroke at index to be.
   */
  public final AnalyzerStrokeType getStrokeTypeAt(final int index) throws IllegalStateException, IndexOutOfBoundsException
  {
    return (AnalyzerStrokeType) TypeSafeEnum.valueOf(AnalyzerStrokeType.class, iAnalyzerDocumentInvoker.getStrokeTypeAt(this, index))[0];
  }

  public final int getTextLineCount() throws IllegalStateException
  {
    return iAnalyzerDocumentInvoker.getTextLineCount(this);
  }

  /**
   * Returns a new wrapper of the text line at index, which the caller disposes of.
   */
  public final AnalyzerTextLine getTextLineAt(final int index) throws IllegalStateException, IndexOutOfBoundsException
  {
    return iAnalyzerDocumentInvoker.getTextLineAt(this, index);
  }

  /**
   * A stroke copied out of the document, its points stored as x0, y0, x1, y1, and so on.
   */
  private static final class Stroke implements IFloatStroke
  {
    private final float[] xy;

    Stroke(final float[] xy)
    {
      this.xy = xy;
    }

    @Override
    public int getPointCount()
    {
      return xy.length / 2;
    }

    @Override
    public float getX(final int index)
    {
      return xy[2 * index];
    }

    @Override
    public float getY(final int index)
    {
      return xy[2 * index + 1];
    }
  }
}
