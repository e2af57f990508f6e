package com.evtatec.internal.math;

import com.evtatec.engine.Charset;
import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Int8;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.Structure;
import com.evtatec.internal.engine.voString;
import com.evtatec.math.MathNode;

import java.io.UnsupportedEncodingException;

/**
 * The calls shared by the invokers of the parse tree node interfaces: each function takes the
 * engine, the node, and where needed an index, a charset, or the place of its result.
 */
abstract class MathNodeInvoker
{
  private final int iface;

  MathNodeInvoker(int iface)
  {
    this.iface = iface;
  }

  static final class Parameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Int32 index = new Int32();
    final OpaquePointer charset = new OpaquePointer();
    final Pointer result = new Pointer();
  }

  private Parameters parameters(EngineObject target, int index)
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    if (index < 0)
      throw new IndexOutOfBoundsException("invalid index: must be >= 0");
    final Parameters parameters = new Parameters();
    parameters.engine.set(target.getEngine().getNativeReference());
    parameters.target.set(target.getNativeReference());
    parameters.index.set(index);
    return parameters;
  }

  private long getInterface(EngineObject target)
  {
    return Library.getInterface(target.getEngine().getNativeReference(), target.getNativeReference(), iface);
  }

  /**
   * -1 is the failure value.
   */
  final int getInt(EngineObject target, int function, int index)
  {
    final Parameters parameters = parameters(target, index);
    final long engine = target.getEngine().getNativeReference();
    final int result = Library.invokeIntInterfaceFunction(engine, getInterface(target), function, parameters);
    if (result == -1)
      Library.getError(engine);
    return result;
  }

  /**
   * Returns a new wrapper of the node the function gives, of the class of its type.
   */
  final MathNode getNode(EngineObject target, int function, int index)
  {
    final Parameters parameters = parameters(target, index);
    final Engine engine = target.getEngine();
    final long enginePtr = engine.getNativeReference();
    final long result = Library.invokePointerInterfaceFunction(enginePtr, getInterface(target), function, parameters);
    if (result == 0)
      Library.getError(enginePtr);
    return (MathNode) EngineObjectFactory.create(engine, result);
  }

  /**
   * Has the function fill data.
   */
  final void getData(EngineObject target, int function, Structure data)
  {
    final Parameters parameters = parameters(target, 0);
    parameters.result.set(data);
    final long engine = target.getEngine().getNativeReference();
    if (!Library.invokeBooleanInterfaceFunction(engine, getInterface(target), function, parameters))
      Library.getError(engine);
  }

  /**
   * Returns the string the function gives, decoded from UTF-8.
   */
  final String getString(EngineObject target, int function, int index)
  {
    try
    {
      return new String(getBytes(target, function, index, 0L), "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      throw new AssertionError("unreachable code");
    }
  }

  /**
   * Returns the bytes of the string the function gives, in charset.
   */
  final byte[] getBytes(EngineObject target, int function, int index, Charset charset)
  {
    if (charset == null)
      throw new NullPointerException("invalid charset: null is not allowed");
    Library.checkEngine(target, charset);
    return getBytes(target, function, index, charset.getNativeReference());
  }

  /**
   * The first call reports the size of the string, the second fills a buffer of that size.
   */
  private byte[] getBytes(EngineObject target, int function, int index, long charset)
  {
    final Parameters parameters = parameters(target, index);
    parameters.charset.set(charset);
    final voString string = new voString();
    string.byteCount.set(0L);
    parameters.result.set(string);
    final long engine = target.getEngine().getNativeReference();
    final long vtbl = getInterface(target);
    if (!Library.invokeBooleanInterfaceFunction(engine, vtbl, function, parameters))
      Library.getError(engine);
    final int length = (int) string.byteCount.get();
    if (length == 0)
      return new byte[0];
    final Int8[] bytes = Int8.newArray(length);
    string.bytes.set(bytes[0]);
    if (!Library.invokeBooleanInterfaceFunction(engine, vtbl, function, parameters))
      Library.getError(engine);
    return Int8.toByteArray(bytes);
  }
}
