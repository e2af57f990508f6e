/*
 * Read-only Java view of an ink stroke that the native engine holds under the reference given at
 * construction. Every accessor forwards to one static IInkStrokeInvoker and passes this object as
 * the first argument, and this class adds no fields of its own. The whole-array getters read the
 * sample count first, allocate an array of exactly that length, then request samples from index 0
 * with a step of 1. The constructor is package-private, so strokes come from inside this package,
 * for example from InkStrokeBuilder.createStroke.
 */
package com.evtatec.ink;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.geometry.Point;
import com.evtatec.internal.ink.IInkStrokeInvoker;

public class InkStroke extends EngineObject implements IInkStroke
{
  /**
   * A single invoker serves every instance, and the stroke to act on is supplied as an argument on
   * each call.
   */
  private static final IInkStrokeInvoker iInkStrokeInvoker = new IInkStrokeInvoker();
  
  InkStroke(final Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(engine, nativeReference);
  }
  
  @Override
  public InkStrokeFormat getFormat()
  {
    // Each call wraps the returned native reference in a new InkStrokeFormat, so compare results
    // with equals, which InkStrokeFormat bases on isSame rather than on object identity.
    return new InkStrokeFormat(getEngine(), iInkStrokeInvoker.getFormat(this));
  }

  @Override
  public void getPoints(final int firstSampleIndex, final int sampleCount, final float[] dstX, 
    final int dstXFirstValueIndex, final int dstXValueIndexStep, final float[] dstY, 
    final int dstYFirstValueIndex, final int dstYValueIndexStep)
  {
    // Each destination array has its own first index and step, and the whole-array value getters
    // below use first index 0 and step 1 for a dense fill.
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
    final int sampleCount = iInkStrokeInvoker.getSampleCount(InkStroke.this);
    // The array is sized from the count just read, so an empty stroke gives a zero-length array
    // and the copy spans samples 0 to count - 1.
    final Point[] result = new Point[sampleCount];
    iInkStrokeInvoker.getPoints(InkStroke.this, 0, sampleCount, result);
    return result;
  }
  
  @Override
  public int getSampleCount()
  {
    return iInkStrokeInvoker.getSampleCount(InkStroke.this);
  }
  
  @Override
  public long getTimestamp()
  {
    return iInkStrokeInvoker.getTimestamp(InkStroke.this);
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
    final int sampleCount = iInkStrokeInvoker.getSampleCount(InkStroke.this);
    final float[] result = new float[sampleCount];
    // Offset 0 and step 1 place the value of sample i at result[i], so with 5 samples the copy
    // fills result[0] to result[4].
    iInkStrokeInvoker.getValuesAsFloat(this, channelIndex, 0, sampleCount, result, 0, 1);
    return result;
  }

  @Override
  public void getValuesAsInt(final int channelIndex, final int firstSampleIndex, final int sampleCount, 
    final int[] dst, final int dstFirstValueIndex, final int dstValueIndexStep)
  {
    // The int overloads map to the invoker's Int32 calls, and the long overloads map to its Int64
    // calls.
    iInkStrokeInvoker.getValuesAsInt32(this, channelIndex, firstSampleIndex, sampleCount, dst, dstFirstValueIndex,
      dstValueIndexStep);
  }
  
  @Override
  public int[] getValuesAsInt(final int channelIndex)
  {
    final int sampleCount = iInkStrokeInvoker.getSampleCount(InkStroke.this);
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
    final int sampleCount = iInkStrokeInvoker.getSampleCount(InkStroke.this);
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
