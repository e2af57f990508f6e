/*
 * Reads an annotation's label in two native calls, both made by the private getLabel. The first
 * call runs with a byte count of 0 and no buffer, and the engine fills in the length; a buffer of
 * that length is then attached and the same call fills it. The public overloads check their
 * arguments and choose the charset: the String overload passes 0 and decodes the bytes, and the
 * byte[] overload passes the reference of a Charset that must belong to the target's engine.
 */
package com.evtatec.internal.music;

import com.evtatec.engine.Charset;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidObjectException;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.internal.engine.Int8;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.voString;

import java.io.UnsupportedEncodingException;

/**
 * Reads the label of an annotation through the native IMusicAnnotation interface.
 */
public final class IMusicAnnotationInvoker
{
  private static final int IFACE = VO_MUSIC_I.VO_IMusicAnnotation.getValue();
  private static final int GET_LABEL = 0;

  /**
   * Shared by both getLabel overloads; the charset stays 0, meaning UTF-8, in the String one.
   */
  private static final class GetLabelParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer charset = new OpaquePointer();
    final Pointer string = new Pointer();
  }

  /**
   * Returns the label decoded from the engine's UTF-8 bytes.
   */
  public final String getLabel(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    try
    {
      // Example: a label stored as 5 UTF-8 bytes comes back as a 5-byte array and is decoded here;
      // an empty label gives the empty string.
      return new String(getLabel(target, 0L), "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      // Every Java platform must support UTF-8, so this branch cannot run.
      throw new AssertionError("unreachable code");
    }
  }

  /**
   * Returns the label's bytes in charset.
   */
  public final byte[] getLabel(EngineObject target, Charset charset) throws NullPointerException, IllegalStateException, InvalidObjectException, InvalidOperationException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    if (charset == null)
      throw new NullPointerException("invalid charset: null is not allowed");
    // Stops a charset from another engine before its reference is passed to this engine.
    Library.checkEngine(target, charset);
    return getLabel(target, charset.getNativeReference());
  }

  private byte[] getLabel(EngineObject target, long charset)
  {
    long engine = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long vtbl = Library.getInterface(engine, targetRef, IFACE);
    GetLabelParameters parameters = new GetLabelParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetRef);
    parameters.charset.set(charset);
    voString string = new voString();
    // Starting at 0 with no bytes attached is what makes the first call only a length query.
    string.byteCount.set(0L);
    parameters.string.set(string);
    // first call only reports the byte count, second call fills the bytes
    if (!Library.invokeBooleanInterfaceFunction(engine, vtbl, GET_LABEL, parameters))
      Library.getError(engine);
    // The count is held in a wider native field and is cast down to size a Java array.
    int length = (int) string.byteCount.get();
    // An empty label needs no buffer and no second call.
    if (length == 0)
      return new byte[0];
    // The buffer holds exactly the reported count, and the address of its first element goes into
    // the same voString, so the second call reuses the parameters with only the bytes pointer
    // changed.
    Int8[] bytes = Int8.newArray(length);
    string.bytes.set(bytes[0]);
    if (!Library.invokeBooleanInterfaceFunction(engine, vtbl, GET_LABEL, parameters))
      Library.getError(engine);
    // Copies the native bytes into a Java array of the same length, for example 12 bytes for a
    // 12-byte label.
    return Int8.toByteArray(bytes);
  }
}
