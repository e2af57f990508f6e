/*
 * Reads channel and sample-rate properties of a native stroke format through numbered functions of
 * a single native interface. Each method takes the engine and format references from an
 * EngineObject and looks up the interface. It sends a ParameterList subclass and reads the result
 * either from the return value or from an out-parameter the native side writes into. The string
 * getters call the native function twice: once to learn the byte count, then again into a buffer
 * of that size. Each function's failure sentinel is passed to Library.getError, except in
 * lookupChannel.
 */
package com.evtatec.internal.ink;

import com.evtatec.engine.EngineObject;
import com.evtatec.internal.engine.Float32;
import com.evtatec.internal.engine.Int8;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.voString;

public class IInkStrokeFormatInvoker
{
  /**
   * Native interface id for the stroke format, read once at class load and passed to every
   * Library.getInterface call here.
   */
  private final static int IFACE;
  /**
   * Function indices 0 to 8 within the format interface, matched one-to-one by the public methods.
   */
  private final static int GET_CHANNEL_COUNT = 0;
  private final static int GET_CHANNEL_NAME_AT = 1;
  private final static int GET_CHANNEL_UNIT_AT = 2;
  private final static int GET_CHANNEL_QUANTIZATION_AT = 3;
  private final static int GET_CHANNEL_MIN_AT = 4;
  private final static int GET_CHANNEL_MAX_AT = 5;
  private final static int GET_SAMPLE_RATE = 6;
  private final static int IS_SAMPLE_RATE_UNIFORM = 7;
  private final static int LOOKUP_CHANNEL = 8;
  static
  {
    IFACE = VO_INK_I.VO_IInkStrokeFormat.getValue();
  }
  
  /**
   * Returns the number of channels as reported by the native side; -1 is the failure sentinel.
   */
  public final int getChannelCount(EngineObject object)
  {
    final long engineP = object.getEngine().getNativeReference(); //EngineP
    final long targetP = object.getNativeReference(); //FormatP
    final long interfaceP = Library.getInterface(engineP, targetP, IFACE); //FormatIP
    final DefaultParameters params = new DefaultParameters();
    params.engine.set(engineP);
    params.target.set(targetP);
    final int _result = Library.invokeIntInterfaceFunction(engineP, interfaceP, GET_CHANNEL_COUNT, params);
    // The -1 is still returned to the caller after Library.getError is invoked.
    if (_result == -1)
      Library.getError(engineP);
    return _result;
  }
  
  /**
   * Reads a channel's maximum by index. The native side writes the float into pMaximum through the
   * value pointer, and the method returns what pMaximum holds after the call.
   */
  public final float getChannelMaxAt(EngineObject object, int channel)
  {
    final long engineP = object.getEngine().getNativeReference(); //EngineP
    final long targetP = object.getNativeReference(); //FormatP
    final long interfaceP = Library.getInterface(engineP, targetP, IFACE); //FormatIP
    final GetChannelFloatAtParameters params = new GetChannelFloatAtParameters();
    params.engine.set(engineP);
    params.target.set(targetP);
    params.integer.set(channel);
    params.charset.set(0L);
    // This Float32 is the out-parameter; its value is read only after the invoke returns.
    final Float32 pMaximum = new Float32();
    params.value.set(pMaximum);
    final boolean _result = Library.invokeBooleanInterfaceFunction(engineP, interfaceP, GET_CHANNEL_MAX_AT, params);
    if (!_result)
      Library.getError(engineP);
    return pMaximum.get();
  }
  
  /**
   * Same out-parameter pattern as getChannelMaxAt, sent with the GET_CHANNEL_MIN_AT index.
   */
  public final float getChannelMinAt(EngineObject object, int channel)
  {
    final long engineP = object.getEngine().getNativeReference(); //EngineP
    final long targetP = object.getNativeReference(); //FormatP
    final long interfaceP = Library.getInterface(engineP, targetP, IFACE); //FormatIP
    final GetChannelFloatAtParameters params = new GetChannelFloatAtParameters();
    params.engine.set(engineP);
    params.target.set(targetP);
    params.integer.set(channel);
    params.charset.set(0L);
    final Float32 pMinimum = new Float32();
    params.value.set(pMinimum);
    final boolean _result = Library.invokeBooleanInterfaceFunction(engineP, interfaceP, GET_CHANNEL_MIN_AT, params);
    if (!_result)
      Library.getError(engineP);
    return pMinimum.get();
  }
  
  /**
   * Fetches a channel name by index in two native calls. The same params and voString are reused,
   * so the second call sees the byte count reported by the first along with a buffer of that size.
   */
  public final java.lang.String getChannelNameAt(EngineObject object, int channel)
  {
    final long engineP = object.getEngine().getNativeReference(); //EngineP
    final long targetP = object.getNativeReference(); //FormatP
    final long interfaceP = Library.getInterface(engineP, targetP, IFACE); //FormatIP
    final voString voString1 = new voString();
    // A byte count of 0 with no buffer is the query form that asks the native side only for the
    // length.
    voString1.byteCount.set(0L);
    final GetChannelStringAtParameters params = new GetChannelStringAtParameters();
    params.engine.set(engineP);
    params.target.set(targetP);
    params.integer.set(channel);
    params.charset.set(0L);
    params.value.set(voString1);
    // first call only retrieves the byte count
    boolean _result = Library.invokeBooleanInterfaceFunction(engineP, interfaceP, GET_CHANNEL_NAME_AT, params);
    if (!_result)
      Library.getError(engineP);
    // The count arrives as a long and is narrowed to int to size the Java-side buffer.
    final int byteCount = (int)voString1.byteCount.get();
    final java.lang.String pChannelUtf8;
    // A zero-length name skips the second call entirely and yields an empty string.
    if (byteCount != 0)
    {
      // For a byteCount of 5, a five-element Int8 array is allocated and the voString's bytes
      // pointer is aimed at its first element before the name is fetched into it.
      final Int8[] bytes = Int8.newArray(byteCount);
      voString1.bytes.set(bytes[0]);
      _result = Library.invokeBooleanInterfaceFunction(engineP, interfaceP, GET_CHANNEL_NAME_AT, params);
      if (!_result)
        Library.getError(engineP);
      byte[] byteArray;
      try
      {
        // The filled Int8 elements are copied into a plain byte array and decoded as UTF-8, so 5
        // bytes may become fewer than 5 chars.
        byteArray = Int8.toByteArray(bytes);
        pChannelUtf8 = new java.lang.String(byteArray, "UTF-8");
      }
      catch (final java.io.UnsupportedEncodingException unsupportedEncodingException)
      {
        throw new java.lang.AssertionError("Non comforming JVM");
      }
    }
    else
      pChannelUtf8 = "";
    return pChannelUtf8;
  }
  
  /**
   * Same out-parameter pattern as getChannelMaxAt, sent with the GET_CHANNEL_QUANTIZATION_AT
   * index.
   */
  public final float getChannelQuantizationAt(EngineObject object, int channel)
  {
    final long engineP = object.getEngine().getNativeReference(); //EngineP
    final long targetP = object.getNativeReference(); //FormatP
    final long interfaceP = Library.getInterface(engineP, targetP, IFACE); //FormatIP
    final GetChannelFloatAtParameters params = new GetChannelFloatAtParameters();
    params.engine.set(engineP);
    params.target.set(targetP);
    params.integer.set(channel);
    params.charset.set(0L);
    final Float32 pQuantization = new Float32();
    params.value.set(pQuantization);
    final boolean _result = Library.invokeBooleanInterfaceFunction(engineP, interfaceP, GET_CHANNEL_QUANTIZATION_AT, params);
    if (!_result)
      Library.getError(engineP);
    return pQuantization.get();
  }
  
  /**
   * Fetches a channel's unit string with the same two-call protocol as getChannelNameAt, using the
   * GET_CHANNEL_UNIT_AT index.
   */
  public final java.lang.String getChannelUnitAt(EngineObject object, int channel)
  {
    final long engineP = object.getEngine().getNativeReference(); //EngineP
    final long targetP = object.getNativeReference(); //FormatP
    final long interfaceP = Library.getInterface(engineP, targetP, IFACE); //FormatIP
    final voString voString1 = new voString();
    voString1.byteCount.set(0L);
    final GetChannelStringAtParameters params = new GetChannelStringAtParameters();
    params.engine.set(engineP);
    params.target.set(targetP);
    params.integer.set(channel);
    params.charset.set(0L);
    params.value.set(voString1);
    // first call only retrieves the byte count
    boolean _result = Library.invokeBooleanInterfaceFunction(engineP, interfaceP, GET_CHANNEL_UNIT_AT, params);
    if (!_result)
      Library.getError(engineP);
    // This is the length reported by the first call; 0 leads to an empty unit string.
    final int byteCount = (int)voString1.byteCount.get();
    final java.lang.String pUnitUtf8;
    if (byteCount != 0)
    {
      final Int8[] bytes = Int8.newArray(byteCount);
      voString1.bytes.set(bytes[0]);
      _result = Library.invokeBooleanInterfaceFunction(engineP, interfaceP, GET_CHANNEL_UNIT_AT, params);
      if (!_result)
        Library.getError(engineP);
      byte[] byteArray;
      try
      {
        byteArray = Int8.toByteArray(bytes);
        pUnitUtf8 = new java.lang.String(byteArray, "UTF-8");
      }
      catch (final java.io.UnsupportedEncodingException unsupportedEncodingException)
      {
        throw new java.lang.AssertionError("Non comforming JVM");
      }
    }
    else
      pUnitUtf8 = "";
    return pUnitUtf8;
  }
  
  /**
   * Returns the sample rate directly as the call's float result.
   */
  public final float getSampleRate(EngineObject object)
  {
    final long engineP = object.getEngine().getNativeReference(); //EngineP
    final long targetP = object.getNativeReference(); //FormatP
    final long interfaceP = Library.getInterface(engineP, targetP, IFACE); //FormatIP
    final DefaultParameters params = new DefaultParameters();
    params.engine.set(engineP);
    params.target.set(targetP);
    final float _result = Library.invokeFloatInterfaceFunction(engineP, interfaceP, GET_SAMPLE_RATE, params);
    // Any negative rate is treated as the failure signal.
    if (_result < 0)
      Library.getError(engineP);
    return _result;
  }
  
  /**
   * The native call returns an int: -1 signals failure, and only 1 maps to true.
   */
  public final boolean isSampleRateUniform(EngineObject object)
  {
    final long engineP = object.getEngine().getNativeReference(); //EngineP
    final long targetP = object.getNativeReference(); //FormatP
    final long interfaceP = Library.getInterface(engineP, targetP, IFACE); //FormatIP
    final DefaultParameters params = new DefaultParameters();
    params.engine.set(engineP);
    params.target.set(targetP);
    final int _result = Library.invokeIntInterfaceFunction(engineP, interfaceP, IS_SAMPLE_RATE_UNIFORM, params);
    if (_result == -1)
      Library.getError(engineP);
    // Every result other than 1, including 0 and -1, becomes false.
    return (_result == 1);
  }
  
  /**
   * Finds a channel's index from its name, sent as a UTF-8 voString.
   */
  public final int lookupChannel(EngineObject object, java.lang.String channel)
  {
    final long engineP = object.getEngine().getNativeReference(); //EngineP
    final long targetP = object.getNativeReference(); //FormatP
    final long interfaceP = Library.getInterface(engineP, targetP, IFACE); //FormatIP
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
    final LookupChannelParameters params = new LookupChannelParameters();
    params.engine.set(engineP);
    params.target.set(targetP);
    params.charset.set(0L);
    params.name.set(voString1);
    // The native int is returned unchanged, without a sentinel check or a call to
    // Library.getError.
    return Library.invokeIntInterfaceFunction(engineP, interfaceP, LOOKUP_CHANNEL, params);
  }
  
  /**
   * Arguments for calls that need only the engine and the format handle: channel count, sample
   * rate and uniformity.
   */
  private final static class DefaultParameters
    extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
  }
  
  /**
   * Arguments for the float getters: a channel index in integer, and value pointing at the Float32
   * the native side fills.
   */
  private final static class GetChannelFloatAtParameters
    extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.Int32 integer = new ParameterList.Int32();
    final ParameterList.OpaquePointer charset = new ParameterList.OpaquePointer();
    final ParameterList.Pointer value = new ParameterList.Pointer();
  }
  
  /**
   * Same slots as the float variant, but value points at a voString whose byteCount and bytes are
   * filled across the two calls.
   */
  private final static class GetChannelStringAtParameters
    extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.Int32 integer = new ParameterList.Int32();
    final ParameterList.OpaquePointer charset = new ParameterList.OpaquePointer();
    final ParameterList.Pointer value = new ParameterList.Pointer();
  }
  
  /**
   * Arguments for LOOKUP_CHANNEL: the channel name voString and no index.
   */
  private final static class LookupChannelParameters
    extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer charset = new ParameterList.OpaquePointer();
    final ParameterList.Pointer name = new ParameterList.Pointer();
  }
}
