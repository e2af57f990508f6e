package com.evtatec.internal.configurationmanager;

import com.evtatec.engine.EngineObject;
import com.evtatec.internal.engine.Int8;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.voString;

import java.io.UnsupportedEncodingException;

/**
 * The string calls shared by the invokers of this package. Strings go to the engine as UTF-8
 * voStrings; a string result is read in two calls, the first reporting its size.
 */
final class Strings
{
  private Strings()
  {
    // hidden
  }

  /**
   * Arguments of a function taking up to two strings and an optional index or object, and
   * giving back a string.
   */
  static final class Parameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Pointer string1 = new Pointer();
    final Pointer string2 = new Pointer();
    final OpaquePointer other = new OpaquePointer();
    final Pointer result = new Pointer();

    Parameters(EngineObject target, String string1, String string2)
    {
      this.engine.set(target.getEngine().getNativeReference());
      this.target.set(target.getNativeReference());
      if (string1 != null)
        this.string1.set(voString.valueOf(string1));
      if (string2 != null)
        this.string2.set(voString.valueOf(string2));
    }
  }

  static void invoke(EngineObject target, int iface, int function, Parameters parameters)
  {
    final long engine = target.getEngine().getNativeReference();
    final long vtbl = Library.getInterface(engine, target.getNativeReference(), iface);
    if (!Library.invokeBooleanInterfaceFunction(engine, vtbl, function, parameters))
      Library.getError(engine);
  }

  /**
   * Calls function twice, the first time to learn the size of the result, and returns the
   * result.
   */
  static String get(EngineObject target, int iface, int function, Parameters parameters)
  {
    final voString result = new voString();
    result.byteCount.set(0L);
    parameters.result.set(result);
    invoke(target, iface, function, parameters);
    final int length = (int) result.byteCount.get();
    if (length == 0)
      return "";
    final Int8[] bytes = Int8.newArray(length);
    result.bytes.set(bytes[0]);
    invoke(target, iface, function, parameters);
    try
    {
      return new String(Int8.toByteArray(bytes), "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      throw new AssertionError("unreachable code");
    }
  }

  static int getInt(EngineObject target, int iface, int function, Parameters parameters)
  {
    final long engine = target.getEngine().getNativeReference();
    final long vtbl = Library.getInterface(engine, target.getNativeReference(), iface);
    final int result = Library.invokeIntInterfaceFunction(engine, vtbl, function, parameters);
    if (result == -1)
      Library.getError(engine);
    return result;
  }

  static long getPointer(EngineObject target, int iface, int function, Parameters parameters)
  {
    final long engine = target.getEngine().getNativeReference();
    final long vtbl = Library.getInterface(engine, target.getNativeReference(), iface);
    final long result = Library.invokePointerInterfaceFunction(engine, vtbl, function, parameters);
    if (result == 0)
      Library.getError(engine);
    return result;
  }
}
