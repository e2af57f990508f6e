package com.evtatec.ink;

import com.evtatec.engine.IEngineObject;

/**
 * Channel indices run from 0 to getChannelCount() - 1, and every *At accessor declares
 * IndexOutOfBoundsException outside that range. Quantization converts to steps as 1 /
 * quantization, so a quantization of 0.25 gives 4 steps per unit. getSampleRate carries meaning
 * only when isSampleRateUniform returns true. Otherwise timing comes from the "t" channel, which
 * lookupChannel can locate by name.
 */
public interface IInkStrokeFormat extends IEngineObject
{    
  /**
   * Indicates if the sample rate is uniform or variates from one sample to another.
   * @return true if the sample rate is uniform, false otherwise.
   * @see getSampleRate
   */
  boolean isSampleRateUniform();

  /**
   * Returns the number of channels for the given ink stroke format.
   * @return Returns the number of channels.
   * @see getChannelNameAt, getChannelQuantizationAt, getChannelMinAt, getChannelMaxAt, getChannelUnitAt
   */
  int getChannelCount();

  /**
   * Looks up a channel by its name.
   * @param channelName the name of the channel
   * @return the index of the channel
   */
  int lookupChannel(String channelName);

  /**
   * Returns the channel name (x, y, t, ...) of a channel.
   * @param channelIndex the index of the channel.
   * @return the channel's name
   * @see getChannelCount
   */
  String getChannelNameAt(int channelIndex) throws IndexOutOfBoundsException;

  /**
   * Returns the quantization step of a channel. The number of quantization steps per increment value is given 
   * by 1/quantization(i) where i is an index in the range [0, count[.
   * @param channelIndex the index of the channel.
   * @return the channel's quantization
   * @see getChannelCount
   */  
  float getChannelQuantizationAt(int channelIndex) throws IndexOutOfBoundsException;

  /**
   * Returns the minimum possible sample value of the a given channel.
   * @param channelIndex the index of the channel.
   * @return the channel's minimum value
   * @see getChannelCount
   */
  float getChannelMinAt(int channelIndex) throws IndexOutOfBoundsException;

  /**
   * Returns the maximum possible sample value of the a given channel.
   * @param channelIndex the index of the channel.
   * @return the channel's maximum value
   * @see getChannelCount
   */ 
  float getChannelMaxAt(int channelIndex) throws IndexOutOfBoundsException;

  /**
   * Returns the channel's unit.
   * @param channelIndex the index of the channel.
   * @return the channel's unit
   * @see getChannelCount
   */ 
  String getChannelUnitAt(int channelIndex) throws IndexOutOfBoundsException;

  /**
   * Returns the sample rate, only valid if isSampleRateUniform() returned true.
   * @return the sample rate
   * @see isSampleRateUniform
   */ 
  float getSampleRate();
}
