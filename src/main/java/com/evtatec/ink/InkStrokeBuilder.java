/*
 * Builds an ink stroke sample by sample inside the native engine and exposes the same IInkStroke
 * read accessors over the builder's own native object. create checks the format, puts the format's
 * native reference into an initializer, and has Library.createObject make a VO_InkStrokeBuilder
 * object on the format's engine. addSample and clear then change the native builder, and
 * createStroke turns its contents into a new InkStroke. Builder operations go through one static
 * invoker and stroke reads through another, and each is given this object on every call. The
 * static block runs ServiceInitializer.initialize when the class is initialized, before create can
 * run.
 */
package com.evtatec.ink;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.engine.OutOfMemoryException;
import com.evtatec.geometry.Point;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.Pointer;
import com.evtatec.internal.ink.IInkStrokeBuilderInvoker;
import com.evtatec.internal.ink.IInkStrokeInvoker;
import com.evtatec.internal.ink.ServiceInitializer;
import com.evtatec.internal.ink.VO_INK_T;
import com.evtatec.internal.ink.voInkStrokeBuilderInitializer;

public final class InkStrokeBuilder extends EngineObject implements IInkStroke
{
  /**
   * This is the same invoker type that InkStroke uses, and passing the builder here lets the read
   * accessors work on it before any createStroke call.
   */
  private static final IInkStrokeInvoker iInkStrokeInvoker = new IInkStrokeInvoker();
  private static final IInkStrokeBuilderInvoker iInkStrokeBuilderInvoker = new IInkStrokeBuilderInvoker();
  
  static
  {
    ServiceInitializer.initialize();
  }

  InkStrokeBuilder(final Engine engine, long nativeReference)
    throws NullPointerException, IllegalArgumentException
  {
    super(engine, nativeReference);
  }
  
  public static final InkStrokeBuilder create(final InkStrokeFormat format) 
    throws NullPointerException, IllegalStateException, 
    LimitExceededException, OutOfMemoryException
  {
    // The explicit check makes a null format fail with a clear message instead of failing at
    // format.getEngine().
    if (format == null)
    {
      throw new NullPointerException("invalid format: null is not allowed");
    }
    // The builder lives on the format's engine, and createStroke later wraps its strokes with that
    // same engine.
    final Engine engine = format.getEngine();
    final voInkStrokeBuilderInitializer initializer = new voInkStrokeBuilderInitializer();
    // The initializer carries only the format's native reference, and the engine reference is
    // passed to createObject separately.
    initializer.format.set(format.getNativeReference());
    // The type code from VO_INK_T chooses the kind of native object, and the Pointer wraps the
    // initializer for the native side; the Java wrapper is built only after this call returns a
    // reference.
    final long nativeReference = 
      Library.createObject(engine.getNativeReference(), VO_INK_T.VO_InkStrokeBuilder.getValue(), 
        new Pointer(initializer));
    return new InkStrokeBuilder(engine, nativeReference);
  }
  
  public void addSample(final float[] sample)
  {
    // The sample array is passed unchanged to the builder invoker, and the Object[] overload below
    // passes its array the same way.
    iInkStrokeBuilderInvoker.addSample(this, sample);
  }
  
  public void addSample(final Object[] sample)
  {
    iInkStrokeBuilderInvoker.addSample(this, sample);
  }
  
  public void clear()
  {
    iInkStrokeBuilderInvoker.clear(this);
  }

  public InkStroke createStroke()
  {
    // Each call wraps a newly returned native reference in a new InkStroke on the builder's
    // engine; this method does not call clear, so resetting the builder is a separate step.
    return new InkStroke(getEngine(), iInkStrokeBuilderInvoker.createStroke(this));
  }
  
  @Override
  public InkStrokeFormat getFormat()
  {
    return new InkStrokeFormat(getEngine(), iInkStrokeInvoker.getFormat(this));
  }

  @Override
  public void getPoints(final int firstSampleIndex, final int sampleCount, final float[] dstX, 
    final int dstXFirstValueIndex, final int dstXValueIndexStep, final float[] dstY, 
    final int dstYFirstValueIndex, final int dstYValueIndexStep)
  {
    iInkStrokeInvoker.getPoints(this, firstSampleIndex, sampleCount, dstX, dstXFirstValueIndex, 
      dstXValueIndexStep, dstY, dstYFirstValueIndex, dstYValueIndexStep);
  }

  @Override
  public void getPoints(final int firstSampleIndex, final int sampleCount, final Point[] dst)
  {
    iInkStrokeInvoker.getPoints(this, firstSampleIndex, sampleCount, dst);
  }
  
  @Override
  public Point[] getPoints()
  {
    final int sampleCount = iInkStrokeInvoker.getSampleCount(InkStrokeBuilder.this);
    // The array is sized from the sample count read just before the copy, so with no samples added
    // the result is an empty array.
    final Point[] result = new Point[sampleCount];
    iInkStrokeInvoker.getPoints(InkStrokeBuilder.this, 0, sampleCount, result);
    return result;
  }
  
  @Override
  public int getSampleCount()
  {
    return iInkStrokeInvoker.getSampleCount(InkStrokeBuilder.this);
  }
  
  @Override
  public long getTimestamp()
  {
    return iInkStrokeInvoker.getTimestamp(InkStrokeBuilder.this);
  }

  @Override
  public void getValuesAsFloat(final int channelIndex, final int firstSampleIndex, final int sampleCount, 
    final float[] dst, final int dstFirstValueIndex, final int dstValueIndexStep)
  {
    iInkStrokeInvoker.getValuesAsFloat(this, channelIndex, firstSampleIndex, sampleCount, dst, dstFirstValueIndex,
      dstValueIndexStep);
  }
  
  @Override
  public float[] getValuesAsFloat(final int channelIndex)
  {
    final int sampleCount = iInkStrokeInvoker.getSampleCount(InkStrokeBuilder.this);
    final float[] result = new float[sampleCount];
    // Offset 0 and step 1 give a dense copy in which the value of sample i lands at result[i].
    iInkStrokeInvoker.getValuesAsFloat(this, channelIndex, 0, sampleCount, result, 0, 1);
    return result;
  }

  @Override
  public void getValuesAsInt(final int channelIndex, final int firstSampleIndex, final int sampleCount, 
    final int[] dst, final int dstFirstValueIndex, final int dstValueIndexStep)
  {
    iInkStrokeInvoker.getValuesAsInt32(this, channelIndex, firstSampleIndex, sampleCount, dst, dstFirstValueIndex,
      dstValueIndexStep);
  }
  
  @Override
  public int[] getValuesAsInt(final int channelIndex)
  {
    final int sampleCount = iInkStrokeInvoker.getSampleCount(InkStrokeBuilder.this);
    final int[] result = new int[sampleCount];
    iInkStrokeInvoker.getValuesAsInt32(this, channelIndex, 0, sampleCount, result, 0, 1);
    return result;
  }

  @Override
  public void getValuesAsLong(final int channelIndex, final int firstSampleIndex, final int sampleCount, 
    final long[] dst, final int dstFirstValueIndex, final int dstValueIndexStep)
  {
    iInkStrokeInvoker.getValuesAsInt64(this, channelIndex, firstSampleIndex, sampleCount, dst, dstFirstValueIndex,
      dstValueIndexStep);
  }
  
  @Override
  public long[] getValuesAsLong(final int channelIndex)
  {
    final int sampleCount = iInkStrokeInvoker.getSampleCount(InkStrokeBuilder.this);
    final long[] result = new long[sampleCount];
    iInkStrokeInvoker.getValuesAsInt64(this, channelIndex, 0, sampleCount, result, 0, 1);
    return result;
  }

  @Override
  public boolean isFirstPointIncluded()
  {
    return iInkStrokeInvoker.isFirstPointIncluded(this);
  }

  @Override
  public boolean isFirstPointPenDown()
  {
    return iInkStrokeInvoker.isFirstPointPenDown(this);
  }
  
  @Override
  public boolean isLastPointIncluded()
  {
    return iInkStrokeInvoker.isLastPointIncluded(this);
  }

  @Override
  public boolean isLastPointPenUp()
  {
    return iInkStrokeInvoker.isLastPointPenUp(this);
  }
}
