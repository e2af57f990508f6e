package com.evtatec.ink;

import com.evtatec.engine.IEngineObject;
import com.evtatec.geometry.Point;

/**
 * In the strided forms, point i goes to xValues[firstX + i * xStride] and yValues[firstY + i *
 * yStride]. For example, with pointCount 3, firstX 1 and xStride 2 the x values land at indices 1,
 * 3 and 5, so xValues needs a length of at least 6. Passing one interleaved array for both x and y
 * with firstX 0, firstY 1 and both strides 2 gives x0, y0, x1, y1 in order. The getValuesAs forms
 * follow the same rule: sample k goes to values[firstValueIndex + k * valueIncrement], and the
 * array must reach the last such index. The single-argument forms return a whole channel instead
 * of filling a caller array, and getPoints() returns every point. In uniform mode the documented
 * timestamp rule gives, for a timestamp of 1000 and a sample rate of 5, sample 3 at 1015. The
 * value is only meaningful when both isFirstPointIncluded and isLastPointIncluded hold, since a
 * missing end sample makes the timestamp wrong. channelIndex values come from IInkStrokeFormat,
 * through getChannelCount or lookupChannel.
 */
public interface IInkStroke extends IEngineObject
{
  /**
   * Returns the type of format of this iInkStroke object.
   * @return the format object for the current iInkStroke object.
   */
  InkStrokeFormat getFormat();


  /**
   * Retrieves the point values of the given ink stroke.
   * @param firstPointIndex the start of point to be retrieved
   * @param pointCount the number of points to be retrieved
   * @param xValues the X coordinates to be retrieved
   * @param firstX the start of x to be retrieved
   * @param xStride the increment, in number of elements, between successive values extracted from xValues starting at firstX.
   * @param yValues the Y coordinates to be retrieved
   * @param firstY the start of y to be retrieved
   * @param yStride the increment, in number of elements, between successive values extracted from yValues starting at firstY.
   * @see getPoints
   */
  void getPoints(int firstPointIndex, int pointCount, float[] xValues, int firstX, int xStride, float[] yValues, int firstY, int yStride);

  /**
   * Retrieves the point values of the given ink stroke.
   * @param firstIndex the start of point to be retrieved
   * @param pointCount the number of points to be retrieved
   * @param points pre-allocated array of points (must be at least pointCount long)
   * @see getPoints
   */
  void getPoints(int firstIndex, int pointCount, Point[] points);
  
  /**
   * Retrieves the point values of the given ink stroke.
   * @return the point values
   * @see getPoints
   */
  Point[] getPoints();

  /**
   * Returns the number of points for the given ink stroke.
   * @return the number of sample points of the current iInkStroke object.
   */
  int getSampleCount();

  /**
   * Returns the timestamp of the given ink stroke.
   * In uniform mode, sample "i" is given by timestamp + sampleRate * i. In non-uniform mode, sample "i" is
   * given by the "t" channel.     
   * @return the timestamp value of the current iInkStroke object.
   * @see InkStrokeFormat.isSampleRateUniform()
   */
  long getTimestamp();

  /**
   * Retrieves the values stored in a channel of the current iInkStroke object, casting the 
   * values to float. 
   * @param channelIndex the index of the channel.
   * @param firstSampleIndex the start of sample to be retrieved
   * @param sampleCount the number of ink samples to be retrieved
   * @param values the values to be retrieved
   * @param firstValueIndex the start of values to be retrieved
   * @param valueIncrement the increment, in number of elements, between successive values extracted from values starting at first.
   * @see getValuesAsFloat
   */
  void getValuesAsFloat(int channelIndex, int firstSampleIndex, int sampleCount, float[] values, int firstValueIndex, int valueIncrement);

  /**
   * Returns the values stored in a channel of the current iInkStroke object, casting the values
   * to float.   
   * @param channelIndex the index of the channel.
   * @return the values stored in the current iInkStroke object.
   * @see getValuesAsFloat
   */
  float[] getValuesAsFloat(int channelIndex);

  /**
   * Get the int values contained in the channel. 
   * @param channelIndex the index of the channel.
   * @param firstSampleIndex the start of sample to be read
   * @param sampleCount the number of ink samples to be read
   * @param values the values to be retrieved
   * @param firstValueIndex the start of values to be retrieved
   * @param valueIncrement the increment, in number of elements, between successive values extracted from values starting at first.
   * @see getValuesAsInt
   */
  void getValuesAsInt(int channelIndex, int firstSampleIndex, int sampleCount, int[] values, int firstValueIndex, int valueIncrement);

  /**
   * Get the int values contained in the channel. 
   * @param channelIndex the index of the channel.
   * @return the int values stored in this channel
   * @see getValuesAsInt
   */
  int[] getValuesAsInt(int channelIndex);

  /**
   * Get the long values contained in the channel. 
   * @param channelIndex the index of the channel.
   * @param firstSampleIndex the start of sample to be read
   * @param sampleCount the number of ink samples to be read
   * @param values the values to be retrieved
   * @param firstValueIndex the start of values to be retrieved
   * @param valueIncrement the increment, in number of elements, between successive values extracted from values starting at first.
   * @see getValuesAsLong
   */
  void getValuesAsLong(int channelIndex, int firstSampleIndex, int sampleCount, long[] values, int firstValueIndex, int valueIncrement);
  
  /**
   * Get the long values contained in the channel. 
   * @param channelIndex the index of the channel.
   * @return the long values stored in this channel
   * @see getValuesAsLong
   */
  long[] getValuesAsLong(int channelIndex);
  
  /**
   * Indicates if the first ink sample provided with this stroke represents the moment where the pen 
   * touched the tablet for the first time. This information should not be missing. If it is, 
   * "isFirstPointIncluded" can help to explain the situation.
   * @return true if the first point is a pen-down event, false otherwise.
   * @see isFirstPointIncluded
   */       
  boolean isFirstPointPenDown();

  /**
   * Indicates if the last ink sample provided with this stroke represents the moment where the pen 
   * was lifted. This information should not be missing. If it is, 
   * "isLastPointIncluded" can help to explain the situation.
   * @return true if the last point is a pen-up event, false otherwise.
   * @see isLastPointIncluded
   */  
  boolean isLastPointPenUp();
  
  /**
   * Tells if the first ink sample is missing due to the compression scheme. Note that the timestamp
   * (at least) will be wrong if false is returned.
   * @return true if the first point is included, false otherwise.
   * @see isFirstPointPenDown
   */
  boolean isFirstPointIncluded();
  
  /**
   * Tells if the last ink sample is missing due to the compression scheme. Note that the timestamp
   * will be wrong if false is returned. But if isLastPointPenUp() returned false and isLastPointIncluded()
   * returned true, the stroke may be interrupted for other reasons, either physically (not due to the
   * compression scheme) or because the Ink Collection service was stopped during the capture. In this
   * case, nothing more can be done to complete the stroke.
   * @return true if the last point is included, false otherwise.
   * @see isLastPointPenUp
   */    
  boolean isLastPointIncluded();
}
