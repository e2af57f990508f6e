/*
 * Describes how a stroke's samples are laid out: a list of named channels, each with a unit,
 * minimum, maximum and quantization, plus a sample rate and whether that rate is uniform. Every
 * getter asks the native engine through one static invoker and passes this object. Equality
 * compares the native objects through the inherited isSame.
 */
package com.evtatec.ink;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.internal.ink.IInkStrokeFormatInvoker;

public final class InkStrokeFormat extends EngineObject implements IInkStrokeFormat
{
  private static final IInkStrokeFormatInvoker iInkStrokeFormatInvoker = new IInkStrokeFormatInvoker();
  
  InkStrokeFormat(final Engine engine, long nativeReference) 
    throws NullPointerException, IllegalArgumentException
  {
    super(engine, nativeReference);
  }
  
  @Override
  public boolean equals(final Object object)
  {
    // A null argument gives false and the same reference gives true; only an object of exactly
    // this class reaches isSame, so a subclass instance never compares equal.
    boolean result = false;
    if (object != null)
    {
      if (this == object)
      {
        result = true;
      }
      else if (getClass() == object.getClass())
      {
        result = isSame((InkStrokeFormat)object);
      }
    }
    return result;
  }
  
  @Override
  public int getChannelCount()
  {
    return iInkStrokeFormatInvoker.getChannelCount(InkStrokeFormat.this);
  }

  /**
   * The indexed accessors declare IndexOutOfBoundsException for an index outside the channel
   * range, while lookupChannel takes a channel name instead of an index.
   */
  @Override
  public float getChannelMaxAt(int channelIndex) throws IndexOutOfBoundsException
  {
    return iInkStrokeFormatInvoker.getChannelMaxAt(InkStrokeFormat.this, channelIndex);
  }

  @Override
  public float getChannelMinAt(int channelIndex) throws IndexOutOfBoundsException
  {
    return iInkStrokeFormatInvoker.getChannelMinAt(InkStrokeFormat.this, channelIndex);
  }
  
  @Override
  public String getChannelNameAt(int channelIndex) throws IndexOutOfBoundsException
  {
    return iInkStrokeFormatInvoker.getChannelNameAt(InkStrokeFormat.this, channelIndex);
  }
  
  @Override
  public float getChannelQuantizationAt(int channelIndex) throws IndexOutOfBoundsException
  {
    return iInkStrokeFormatInvoker.getChannelQuantizationAt(InkStrokeFormat.this, channelIndex);
  }
  
  @Override
  public String getChannelUnitAt(int channelIndex) throws IndexOutOfBoundsException
  {
    return iInkStrokeFormatInvoker.getChannelUnitAt(InkStrokeFormat.this, channelIndex);
  }
  
  @Override
  public float getSampleRate()
  {
    return iInkStrokeFormatInvoker.getSampleRate(InkStrokeFormat.this);
  }
  
  @Override
  public boolean isSampleRateUniform()
  {
    return iInkStrokeFormatInvoker.isSampleRateUniform(InkStrokeFormat.this);
  }
  
  @Override
  public int lookupChannel(final String channelName)
  {
    return iInkStrokeFormatInvoker.lookupChannel(InkStrokeFormat.this, channelName);
  }
}
