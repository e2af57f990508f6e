/*
 * Forwards stroke-format builder operations from Java to a native ink engine through a fixed
 * interface id and numbered functions. Each public method reads the engine's and the builder's
 * native references from the EngineObject it is given, looks up the builder interface, and fills a
 * small ParameterList subclass with those references and the call's arguments. It then invokes the
 * operation by index and passes any failure result to Library.getError. The setters configure
 * channels and the sample rate on a native builder, and createStrokeFormat produces a native
 * format pointer from that builder. parseStrokeFormat works from an Engine alone, with no builder
 * object.
 */
package com.evtatec.internal.ink;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.internal.engine.Int8;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.voString;

public class IInkStrokeFormatBuilderInvoker
{
  /**
   * Native interface id for the builder, read once from the VO_INK_I enum when the class loads;
   * every lookup in this class passes it to Library.getInterface.
   */
  private final static int IFACE;
  /**
   * CLEAR through PARSE_STROKE_FORMAT are function indices within that interface, 0 to 8, passed
   * as the function argument of each invoke call; changing one makes its method call a different
   * native operation.
   */
  private final static int CLEAR = 0;
  private final static int ADD_CHANNEL = 1;
  private final static int SET_CHANNEL_UNIT = 2;
  private final static int SET_CHANNEL_QUANTIZATION = 3;
  private final static int SET_CHANNEL_MIN = 4;
  private final static int SET_CHANNEL_MAX = 5;
  private final static int SET_SAMPLE_RATE = 6;
  private final static int CREATE_STROKE_FORMAT = 7;
  private final static int PARSE_STROKE_FORMAT = 8;
  static
  {
    IFACE = VO_INK_I.VO_IInkStrokeFormatBuilder.getValue();
  }
  
  /**
   * Registers a named channel on the builder. The name is sent as a UTF-8 voString and a false
   * result goes to Library.getError.
   */
  public final void addChannel(EngineObject object, java.lang.String channel)
  {
    final long engineP = object.getEngine().getNativeReference(); //EngineP
    final long targetP = object.getNativeReference(); //BuilderP
    // The interface pointer is looked up again on every call rather than cached, so each method
    // depends only on the object passed in.
    final long interfaceP = Library.getInterface(engineP, targetP, IFACE); //BuilderIP
    final voString voString1 = new voString();
    try
    {
      final java.lang.String utf8String = channel;
      // The voString carries a byte count, not a character count: "é" has one Java char but two
      // UTF-8 bytes, so byteCount becomes 2.
      final byte[] utf8Bytes = utf8String.getBytes("UTF-8");
      final Int8[] jByteArray = Int8.newArray(utf8Bytes);
      // For an empty name no element exists, so the bytes pointer is left unset and only byteCount
      // 0 is passed.
      if (utf8Bytes.length > 0)
        voString1.bytes.set(jByteArray[0]);
      voString1.byteCount.set(utf8Bytes.length); 
    }
    catch (final java.io.UnsupportedEncodingException unsupportedEncodingException)
    {
      // UTF-8 support is required of every Java runtime, so this exception marks a broken JVM
      // rather than bad input.
      throw new java.lang.AssertionError("Non conforming JVM");
    } 
    final AddChannelParameters params = new AddChannelParameters();
    params.engine.set(engineP);
    params.target.set(targetP);
    // The charset slot is always passed as 0 here; the voString bytes are UTF-8 in every case.
    params.charset.set(0L);
    params.name.set(voString1);
    // The boolean path reports success as true; false is handed to Library.getError on the engine
    // handle.
    final boolean _result = Library.invokeBooleanInterfaceFunction(engineP, interfaceP, ADD_CHANNEL, params);
    if (!_result)
      Library.getError(engineP);
  }
  
  /**
   * Sends the builder's clear operation with only the engine and builder handles; failure is
   * reported the same way as in addChannel.
   */
  public final void clear(EngineObject object)
  {
    final long engineP = object.getEngine().getNativeReference(); //EngineP
    final long targetP = object.getNativeReference(); //BuilderP
    final long interfaceP = Library.getInterface(engineP, targetP, IFACE); //BuilderIP
    final DefaultParameters params = new DefaultParameters();
    params.engine.set(engineP);
    params.target.set(targetP);
    final boolean _result = Library.invokeBooleanInterfaceFunction(engineP, interfaceP, CLEAR, params);
    if (!_result)
      Library.getError(engineP);
  }
  
  /**
   * Returns the native pointer produced by the builder. A result of 0 is the failure signal and
   * triggers Library.getError, and the same value is still returned to the caller.
   */
  public final long createStrokeFormat(EngineObject object)
  {
    final long engineP = object.getEngine().getNativeReference(); //EngineP
    final long targetP = object.getNativeReference(); //BuilderP
    final long interfaceP = Library.getInterface(engineP, targetP, IFACE); //BuilderIP
    final DefaultParameters params = new DefaultParameters();
    params.engine.set(engineP);
    params.target.set(targetP);
    final long _result = Library.invokePointerInterfaceFunction(engineP, interfaceP, CREATE_STROKE_FORMAT, params);
    if (_result == 0)
      Library.getError(engineP);
    return _result;
  }
  
  /**
   * Parses a stroke format from a string using only the engine. No builder instance is involved,
   * so the caller passes an Engine rather than an EngineObject.
   */
  public final long parseStrokeFormat(Engine engineObject, java.lang.String str8)
  {
    final long engineP = engineObject.getNativeReference(); //EngineP
    // This overload looks up the interface from the engine handle alone, matching the parameter
    // list below that has no target slot.
    final long interfaceP = Library.getInterface(engineP, IFACE); //BuilderIP
    final voString voString1 = new voString();
    try
    {
      final java.lang.String utf8String = str8;
      final byte[] utf8Bytes = utf8String.getBytes("UTF-8");
      final Int8[] jByteArray = Int8.newArray(utf8Bytes);
      if (utf8Bytes.length > 0)
        voString1.bytes.set(jByteArray[0]);
      voString1.byteCount.set(utf8Bytes.length); 
    }
    catch (final java.io.UnsupportedEncodingException unsupportedEncodingException)
    {
      throw new java.lang.AssertionError("Non conforming JVM");
    } 
    // ParseStrokeFormatParameters has no target field; the string is the only input besides the
    // engine and the charset slot.
    final ParseStrokeFormatParameters params = new ParseStrokeFormatParameters();
    params.engine.set(engineP);
    params.charset.set(0L);
    params.string.set(voString1);
    // A returned pointer of 0 means parsing failed.
    final long _result = Library.invokePointerInterfaceFunction(engineP, interfaceP, PARSE_STROKE_FORMAT, params);
    if (_result == 0)
      Library.getError(engineP);
    return _result;
  }
  
  /**
   * Sets a channel's upper bound. The channel is named by string, and the float travels in the
   * Float32 value slot shared with setChannelMin and setChannelQuantization.
   */
  public final void setChannelMax(EngineObject object, java.lang.String channel, float maximum)
  {
    final long engineP = object.getEngine().getNativeReference(); //EngineP
    final long targetP = object.getNativeReference(); //BuilderP
    final long interfaceP = Library.getInterface(engineP, targetP, IFACE); //BuilderIP
    final voString voString1 = new voString();
    try
    {
      final java.lang.String utf8String = channel;
      final byte[] utf8Bytes = utf8String.getBytes("UTF-8");
      final Int8[] jByteArray = Int8.newArray(utf8Bytes);
      if (utf8Bytes.length > 0)
        voString1.bytes.set(jByteArray[0]);
      voString1.byteCount.set(utf8Bytes.length); 
    }
    catch (final java.io.UnsupportedEncodingException unsupportedEncodingException)
    {
      throw new java.lang.AssertionError("Non conforming JVM");
    } 
    final SetChannelFloatParameters params = new SetChannelFloatParameters();
    params.engine.set(engineP);
    params.target.set(targetP);
    params.charset.set(0L);
    params.name.set(voString1);
    params.value.set(maximum);
    final boolean _result = Library.invokeBooleanInterfaceFunction(engineP, interfaceP, SET_CHANNEL_MAX, params);
    if (!_result)
      Library.getError(engineP);
  }
  
  /**
   * Same parameter shape as setChannelMax; only the function index SET_CHANNEL_MIN differs.
   */
  public final void setChannelMin(EngineObject object, java.lang.String channel, float minimum)
  {
    final long engineP = object.getEngine().getNativeReference(); //EngineP
    final long targetP = object.getNativeReference(); //BuilderP
    final long interfaceP = Library.getInterface(engineP, targetP, IFACE); //BuilderIP
    final voString voString1 = new voString();
    try
    {
      final java.lang.String utf8String = channel;
      final byte[] utf8Bytes = utf8String.getBytes("UTF-8");
      final Int8[] jByteArray = Int8.newArray(utf8Bytes);
      if (utf8Bytes.length > 0)
        voString1.bytes.set(jByteArray[0]);
      voString1.byteCount.set(utf8Bytes.length); 
    }
    catch (final java.io.UnsupportedEncodingException unsupportedEncodingException)
    {
      throw new java.lang.AssertionError("Non conforming JVM");
    } 
    final SetChannelFloatParameters params = new SetChannelFloatParameters();
    params.engine.set(engineP);
    params.target.set(targetP);
    params.charset.set(0L);
    params.name.set(voString1);
    params.value.set(minimum);
    final boolean _result = Library.invokeBooleanInterfaceFunction(engineP, interfaceP, SET_CHANNEL_MIN, params);
    if (!_result)
      Library.getError(engineP);
  }
  
  /**
   * Same parameter shape as setChannelMax, sent with the SET_CHANNEL_QUANTIZATION index.
   */
  public final void setChannelQuantization(EngineObject object, java.lang.String channel, float quantization)
  {
    final long engineP = object.getEngine().getNativeReference(); //EngineP
    final long targetP = object.getNativeReference(); //BuilderP
    final long interfaceP = Library.getInterface(engineP, targetP, IFACE); //BuilderIP
    final voString voString1 = new voString();
    try
    {
      final java.lang.String utf8String = channel;
      final byte[] utf8Bytes = utf8String.getBytes("UTF-8");
      final Int8[] jByteArray = Int8.newArray(utf8Bytes);
      if (utf8Bytes.length > 0)
        voString1.bytes.set(jByteArray[0]);
      voString1.byteCount.set(utf8Bytes.length); 
    }
    catch (final java.io.UnsupportedEncodingException unsupportedEncodingException)
    {
      throw new java.lang.AssertionError("Non conforming JVM");
    } 
    final SetChannelFloatParameters params = new SetChannelFloatParameters();
    params.engine.set(engineP);
    params.target.set(targetP);
    params.charset.set(0L);
    params.name.set(voString1);
    params.value.set(quantization);
    final boolean _result = Library.invokeBooleanInterfaceFunction(engineP, interfaceP, SET_CHANNEL_QUANTIZATION, params);
    if (!_result)
      Library.getError(engineP);
  }
  
  /**
   * Attaches a unit string to a named channel. Both strings are encoded separately into their own
   * voString, and both are filled before the call is made.
   */
  public final void setChannelUnit(EngineObject object, java.lang.String channel, java.lang.String unit)
  {
    final long engineP = object.getEngine().getNativeReference(); //EngineP
    final long targetP = object.getNativeReference(); //BuilderP
    final long interfaceP = Library.getInterface(engineP, targetP, IFACE); //BuilderIP
    final voString voString1 = new voString();
    final voString voString2 = new voString();
    try
    {
      final java.lang.String utf8String = channel;
      final byte[] utf8Bytes = utf8String.getBytes("UTF-8");
      final Int8[] jByteArray = Int8.newArray(utf8Bytes);
      if (utf8Bytes.length > 0)
        voString1.bytes.set(jByteArray[0]);
      voString1.byteCount.set(utf8Bytes.length); 
      // The unit gets the same treatment as the channel name: UTF-8 bytes, a pointer to the first
      // element, and a byte count; an empty unit leaves the pointer unset with a count of 0.
      final java.lang.String unitUtf8String = unit;
      final byte[] unitUtf8Bytes = unitUtf8String.getBytes("UTF-8");
      final Int8[] unitByteArray = Int8.newArray(unitUtf8Bytes);
      if (unitUtf8Bytes.length > 0)
        voString2.bytes.set(unitByteArray[0]);
      voString2.byteCount.set(unitUtf8Bytes.length); 
    }
    catch (final java.io.UnsupportedEncodingException unsupportedEncodingException)
    {
      throw new java.lang.AssertionError("Non conforming JVM");
    } 
    final SetChannelUnitParameters params = new SetChannelUnitParameters();
    params.engine.set(engineP);
    params.target.set(targetP);
    params.charset.set(0L);
    params.name.set(voString1);
    params.unit.set(voString2);
    final boolean _result = Library.invokeBooleanInterfaceFunction(engineP, interfaceP, SET_CHANNEL_UNIT, params);
    if (!_result)
      Library.getError(engineP);
  }
  
  /**
   * Sets the builder's sample rate and whether sampling is uniform, using a float slot and an
   * unsigned byte slot.
   */
  public final void setSampleRate(EngineObject object, float sampleRate, boolean uniform)
  {
    final long engineP = object.getEngine().getNativeReference(); //EngineP
    final long targetP = object.getNativeReference(); //BuilderP
    final long interfaceP = Library.getInterface(engineP, targetP, IFACE); //BuilderIP
    final SetSampleRateParameters params = new SetSampleRateParameters();
    params.engine.set(engineP);
    params.target.set(targetP);
    params.rate.set(sampleRate);
    // The boolean crosses as a UInt8: true becomes 1 and false becomes 0.
    params.uniform.set(uniform ? 1 : 0);
    final boolean _result = Library.invokeBooleanInterfaceFunction(engineP, interfaceP, SET_SAMPLE_RATE, params);
    if (!_result)
      Library.getError(engineP);
  }
  
  /**
   * Arguments for ADD_CHANNEL: the engine and builder handles, the charset slot, and a pointer to
   * the name voString.
   */
  private final static class AddChannelParameters
    extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer charset = new ParameterList.OpaquePointer();
    final ParameterList.Pointer name = new ParameterList.Pointer();
  }
  
  /**
   * Arguments for calls that need only the engine and the target handle, here CLEAR and
   * CREATE_STROKE_FORMAT.
   */
  private final static class DefaultParameters
    extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
  }
  
  /**
   * Arguments for PARSE_STROKE_FORMAT; there is no target slot because no builder instance takes
   * part.
   */
  private final static class ParseStrokeFormatParameters
    extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer charset = new ParameterList.OpaquePointer();
    final ParameterList.Pointer string = new ParameterList.Pointer();
  }
  
  /**
   * Shared by SET_CHANNEL_MIN, SET_CHANNEL_MAX and SET_CHANNEL_QUANTIZATION: a channel name plus
   * one Float32 value.
   */
  private final static class SetChannelFloatParameters
    extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer charset = new ParameterList.OpaquePointer();
    final ParameterList.Pointer name = new ParameterList.Pointer();
    final ParameterList.Float32 value = new ParameterList.Float32();
  }
  
  /**
   * Arguments for SET_CHANNEL_UNIT, with two string pointers: the channel name first, then the
   * unit.
   */
  private final static class SetChannelUnitParameters
    extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer charset = new ParameterList.OpaquePointer();
    final ParameterList.Pointer name = new ParameterList.Pointer();
    final ParameterList.Pointer unit = new ParameterList.Pointer();
  }
  
  /**
   * Arguments for SET_SAMPLE_RATE; uniform is a UInt8 and is set to 0 or 1 by setSampleRate.
   */
  private final static class SetSampleRateParameters
    extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.Float32 rate = new ParameterList.Float32();
    final ParameterList.UInt8 uniform = new ParameterList.UInt8();
  }
}
