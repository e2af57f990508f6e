/*
 * Reads the current word of a word iterator engine object through its native interface, either
 * decoded as a Java string or as raw bytes in a charset the caller chooses. Both overloads fill
 * the same GetParameters layout and use the same two-pass protocol. A first call with a zero byte
 * count learns the size, then a second call on the same parameters writes into a buffer of that
 * size. The string overload leaves the charset slot unset and decodes the result as UTF-8.
 */
package com.evtatec.internal.text;

import com.evtatec.engine.Charset;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidObjectException;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.internal.engine.IIteratorInvoker;
import com.evtatec.internal.engine.Int8;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.voString;

import java.io.UnsupportedEncodingException;

public final class IWordIteratorInvoker extends IIteratorInvoker {
  private static final int GET = 3;
  
  private static final int IFACE = VO_TEXT_I.VO_IWordIterator.getValue();
  
  public final String get(EngineObject object) throws NullPointerException, IllegalStateException, InvalidOperationException {
    if (object == null)
      throw new NullPointerException("invalid target: null is not allowed"); 
    long engineReference = object.getEngine().getNativeReference();
    long targetReference = object.getNativeReference();
    long iface = Library.getInterface(engineReference, targetReference, IFACE);
    GetParameters getParameters = new GetParameters();
    getParameters.engine.set(engineReference);
    getParameters.target.set(targetReference);
    voString string = new voString();
    string.byteCount.set(0L);
    getParameters.string.set(string);
    // first call only reports the byte count, second call fills the bytes
    if (!Library.invokeBooleanInterfaceFunction(engineReference, iface, GET, getParameters))
      Library.getError(engineReference); 
    // The buffer size comes from the byte count written by the first call. The first element is
    // linked as the buffer start so that the second call fills the whole array.
    Int8[] bytes = Int8.newArray((int)string.byteCount.get());
    string.bytes.set(bytes[0]);
    if (!Library.invokeBooleanInterfaceFunction(engineReference, iface, GET, getParameters))
      Library.getError(engineReference); 
    try {
      // Every Java platform must support UTF-8, so the catch below cannot be reached in practice.
      return new String(Int8.toByteArray(bytes), "UTF-8");
    } catch (UnsupportedEncodingException unsupportedEncodingException) {
      throw new AssertionError("i hate Java checked exceptions !");
    } 
  }
  
  public final byte[] get(EngineObject object, Charset charset) throws NullPointerException, IllegalStateException, InvalidObjectException, InvalidOperationException {
    if (object == null)
      throw new NullPointerException("invalid target: null is not allowed"); 
    if (charset == null)
      throw new NullPointerException("invalid charset: null is not allowed"); 
    // This check runs before any native reference is read, so a rejected object and charset pair
    // never reaches the native interface.
    Library.checkEngine(object, charset);
    long engineReference = object.getEngine().getNativeReference();
    long targetReference = object.getNativeReference();
    long charsetReference = charset.getNativeReference();
    long iface = Library.getInterface(engineReference, targetReference, IFACE);
    GetParameters getParameters = new GetParameters();
    getParameters.engine.set(engineReference);
    getParameters.target.set(targetReference);
    getParameters.charset.set(charsetReference);
    voString string = new voString();
    string.byteCount.set(0L);
    getParameters.string.set(string);
    if (!Library.invokeBooleanInterfaceFunction(engineReference, iface, GET, getParameters))
      Library.getError(engineReference); 
    Int8[] bytes = Int8.newArray((int)string.byteCount.get());
    string.bytes.set(bytes[0]);
    if (!Library.invokeBooleanInterfaceFunction(engineReference, iface, GET, getParameters))
      Library.getError(engineReference); 
    // The bytes are returned as they are, with no decoding, unlike the single-argument overload.
    return Int8.toByteArray(bytes);
  }
  
  /**
   * One layout serves both overloads, and the charset slot stays empty when get is called without
   * a charset.
   */
  private static final class GetParameters extends ParameterList {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    
    final ParameterList.OpaquePointer charset = new ParameterList.OpaquePointer();
    
    final ParameterList.Pointer string = new ParameterList.Pointer();
  }
}
