/*
 * Assembles a stroke format in the native engine and produces InkStrokeFormat objects from it.
 * create makes a VO_InkStrokeFormatBuilder object on the given engine. Channels are added by name;
 * their minimum, maximum, quantization and unit are set by name; the sample rate is set together
 * with its uniform flag. createStrokeFormat then yields a format that can be handed to
 * InkStrokeBuilder.create, while parseInkStrokeFormat builds a format directly from a string. The
 * IInkStrokeFormat getters read the builder through the same invoker type that InkStrokeFormat
 * uses, and the static block runs ServiceInitializer.initialize on class initialization.
 */
package com.evtatec.ink;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.engine.OutOfMemoryException;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.ink.IInkStrokeFormatBuilderInvoker;
import com.evtatec.internal.ink.IInkStrokeFormatInvoker;
import com.evtatec.internal.ink.ServiceInitializer;
import com.evtatec.internal.ink.VO_INK_T;

public final class InkStrokeFormatBuilder extends EngineObject implements IInkStrokeFormat
{
  private static final IInkStrokeFormatInvoker iInkStrokeFormatInvoker = new IInkStrokeFormatInvoker();
  private static final IInkStrokeFormatBuilderInvoker iInkStrokeFormatBuilderInvoker = 
    new IInkStrokeFormatBuilderInvoker();
  
  static
  {
    ServiceInitializer.initialize();
  }

  InkStrokeFormatBuilder(final Engine engine, long nativeReference)
    throws NullPointerException, IllegalArgumentException
  {
    super(engine, nativeReference);
  }
  
  public static final InkStrokeFormatBuilder create(final Engine engine) 
    throws NullPointerException, IllegalStateException, LimitExceededException, OutOfMemoryException
  {
    // Only create checks for a null engine; parseInkStrokeFormat passes its engine straight to the
    // invoker.
    if (engine == null)
    {
      throw new NullPointerException("invalid parent engine: null is not allowed");
    }
    // Unlike InkStrokeBuilder.create, this passes no initializer, so the builder is created from
    // just the engine and the type code.
    final long nativeReference =
      Library.createObject(engine.getNativeReference(), VO_INK_T.VO_InkStrokeFormatBuilder.getValue());
    return new InkStrokeFormatBuilder(engine, nativeReference);
  }
  
  public static final InkStrokeFormat parseInkStrokeFormat(final Engine engine, final String input) 
    throws NullPointerException, IllegalStateException, IllegalArgumentException
  {
    // The method is static, so it needs no builder, and the returned reference is wrapped with the
    // engine the caller supplied.
    return new InkStrokeFormat(engine, iInkStrokeFormatBuilderInvoker.parseStrokeFormat(engine, input));
  }

  public void addChannel(final String channelName)
  {
    // Channels are added by name, and the setters below also address channels by name, while the
    // read accessors use an index.
    iInkStrokeFormatBuilderInvoker.addChannel(this, channelName);
  }
  
  public void clear()
  {
    iInkStrokeFormatBuilderInvoker.clear(this);
  }
  
  public InkStrokeFormat createStrokeFormat()
  {
    // Each call returns a new InkStrokeFormat on this builder's engine, and a stroke builder
    // created from that format will run on the same engine.
    return new InkStrokeFormat(getEngine(), iInkStrokeFormatBuilderInvoker.createStrokeFormat(this));
  }
  
  @Override
  public int getChannelCount()
  {
    return iInkStrokeFormatInvoker.getChannelCount(InkStrokeFormatBuilder.this);
  }

  @Override
  public float getChannelMaxAt(int channelIndex) throws IndexOutOfBoundsException
  {
    return iInkStrokeFormatInvoker.getChannelMaxAt(InkStrokeFormatBuilder.this, channelIndex);
  }

  @Override
  public float getChannelMinAt(int channelIndex) throws IndexOutOfBoundsException
  {
    return iInkStrokeFormatInvoker.getChannelMinAt(InkStrokeFormatBuilder.this, channelIndex);
  }
  
  @Override
  public String getChannelNameAt(int channelIndex) throws IndexOutOfBoundsException
  {
    return iInkStrokeFormatInvoker.getChannelNameAt(InkStrokeFormatBuilder.this, channelIndex);
  }
  
  @Override
  public float getChannelQuantizationAt(int channelIndex) throws IndexOutOfBoundsException
  {
    return iInkStrokeFormatInvoker.getChannelQuantizationAt(InkStrokeFormatBuilder.this, channelIndex);
  }
  
  @Override
  public String getChannelUnitAt(int channelIndex) throws IndexOutOfBoundsException
  {
    return iInkStrokeFormatInvoker.getChannelUnitAt(InkStrokeFormatBuilder.this, channelIndex);
  }
  
  @Override
  public float getSampleRate()
  {
    return iInkStrokeFormatInvoker.getSampleRate(InkStrokeFormatBuilder.this);
  }
  
  @Override
  public boolean isSampleRateUniform()
  {
    return iInkStrokeFormatInvoker.isSampleRateUniform(InkStrokeFormatBuilder.this);
  }
  
  @Override
  public int lookupChannel(final String channelName)
  {
    return iInkStrokeFormatInvoker.lookupChannel(InkStrokeFormatBuilder.this, channelName);
  }
  
  public void setChannelMax(final String channelName, float value)
  {
    iInkStrokeFormatBuilderInvoker.setChannelMax(this, channelName, value);
  }
  
  public void setChannelMin(final String channelName, float value)
  {
    iInkStrokeFormatBuilderInvoker.setChannelMin(this, channelName, value);
  }
  
  public void setChannelQuantization(final String channelName, float value)
  {
    iInkStrokeFormatBuilderInvoker.setChannelQuantization(this, channelName, value);
  }
  
  public void setChannelUnit(final String channelName, final String value)
  {
    iInkStrokeFormatBuilderInvoker.setChannelUnit(this, channelName, value);
  }
  
  public void setSampleRate(float value, boolean uniform)
  {
    // The rate and the uniform flag are set in one call, and getSampleRate and isSampleRateUniform
    // read them back as separate values.
    iInkStrokeFormatBuilderInvoker.setSampleRate(this, value, uniform);
  }
}
