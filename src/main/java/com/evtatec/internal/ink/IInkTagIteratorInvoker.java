/*
 * Calls the VO_IInkTagIterator functions of a native tag iterator through Library to read the
 * current tag's id, name, segment and attached data, to replace that data, and to remove the tag.
 * Every method gets the engine and target references from the EngineObject, looks up the interface
 * pointer, fills a fresh parameter list and invokes one function by its index. It calls
 * Library.getError when the result equals its failure value. The name takes two calls to the same
 * function: the first reports the length in bytes, and the second fills a buffer of that size,
 * which is then decoded as UTF-8.
 */
package com.evtatec.internal.ink;

import com.evtatec.engine.EngineObject;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.voString;

import java.io.UnsupportedEncodingException;

/**
 * Invoker class for {@link VO_INK_I#VO_IInkTagIterator}.<br/>
 * Each method {@code xxx} of this class invokes the method {@link IInkTagIterator#xxx} for a given
 * engine and target.<br/>
 * The methods of this class assume that :
 * <ul>
 * <li>all strong references given as parameters remains valid for the whole duration of the
 * invoked method,</li>
 * <li>the parameters are valid (especially non-null pointers and strings, valid indexes),
 * but might not perform some user-oriented checks (such as non-nullity or indexes control)
 * depending on the method.</li>
 * </ul>
 *
 */
public final class IInkTagIteratorInvoker
{
  /**
   * Identifier of the VO_IInkTagIterator interface, passed to Library.getInterface by every
   * method.
   */
  private final static int IFACE = VO_INK_I.VO_IInkTagIterator.getValue();

  private final static int GET_ID = 4;
  /**
   * Returns the tag id as a long; -1 is handled as failure and any other value is returned
   * unchanged.
   */
  public final long getId(EngineObject engineObject)
  {
    final long enginePtr = engineObject.getEngine().getNativeReference();
    final long thisPtr = engineObject.getNativeReference();
    final long interfacePtr = Library.getInterface(enginePtr, thisPtr, IFACE);
    DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(thisPtr);
    final long count = Library.invokeLongInterfaceFunction(enginePtr, interfacePtr, GET_ID, parameters);
    if(count == -1)
    {
      Library.getError(enginePtr);
    }
    return count;
  }

  private final static int GET_NAME = 5;
  /**
   * Returns the tag name as a Java string; an empty name comes back as "".
   */
  public final String getName(EngineObject engineObject)
  {
    final long enginePtr = engineObject.getEngine().getNativeReference();
    final long thisPtr = engineObject.getNativeReference();
    final long interfacePtr = Library.getInterface(enginePtr, thisPtr, IFACE);
    final voString name = new voString();
    // byteCount starts at 0 and name.bytes is not set yet, so after the first call byteCount is
    // read as the size of the buffer to allocate.
    name.byteCount.set(0);
    GetNameParameters parameters = new GetNameParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(thisPtr);
    parameters.name.set(name);
    parameters.charset.set(0);
    boolean result = Library.invokeBooleanInterfaceFunction(enginePtr, interfacePtr, GET_NAME, parameters);
    if(!result)
    {
      Library.getError(enginePtr);
    }
    final int byteCount = (int) name.byteCount.get();
    // A zero length returns "" without a second native call or any buffer.
    if(byteCount == 0)
    {
      return "";
    }
    else
    {
      // Allocates exactly byteCount Int8 elements and points name.bytes at the first one. Because
      // parameters still references the same name object, the second call fills this buffer; for
      // example, byteCount 5 gives a 5-byte buffer decoded into a string.
      com.evtatec.internal.engine.Int8[] byteArray = com.evtatec.internal.engine.Int8.newArray(byteCount);
      name.bytes.set(byteArray[0]);
      result = Library.invokeBooleanInterfaceFunction(enginePtr, interfacePtr, GET_NAME, parameters);
      if(!result)
      {
        Library.getError(enginePtr);
      }
      try
      {
        return new String(com.evtatec.internal.engine.Int8.toByteArray(byteArray), "UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
        // Every Java platform must support UTF-8, so this branch is not expected to run.
        throw new AssertionError("Non comforming JVM");
      }
    }
  }

  private final static int GET_SEGMENT = 6;
  /**
   * Returns the tag's segment as a native pointer; 0 is the failure value.
   */
  public final long getSegment(EngineObject engineObject)
  {
    final long enginePtr = engineObject.getEngine().getNativeReference();
    final long thisPtr = engineObject.getNativeReference();
    final long interfacePtr = Library.getInterface(enginePtr, thisPtr, IFACE);
    DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(thisPtr);
    final long voIInkSegment = Library.invokePointerInterfaceFunction(enginePtr, interfacePtr, GET_SEGMENT, parameters);
    if(voIInkSegment == 0)
    {
      Library.getError(enginePtr);
    }
    return voIInkSegment;
  }

  private final static int GET_DATA = 7;
  /**
   * Returns the attached data as a native pointer; unlike the other pointer getters, this one
   * compares the result with -1 rather than 0.
   */
  public final long getData(EngineObject engineObject)
  {
    final long enginePtr = engineObject.getEngine().getNativeReference();
    final long thisPtr = engineObject.getNativeReference();
    final long interfacePtr = Library.getInterface(enginePtr, thisPtr, IFACE);
    DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(thisPtr);
    final long voIEngineObject = Library.invokePointerInterfaceFunction(enginePtr, interfacePtr, GET_DATA, parameters);
    if(voIEngineObject == -1)
    {
      Library.getError(enginePtr);
    }
    return voIEngineObject;
  }

  private final static int SET_DATA = 8;
  /**
   * Attaches data to the tag; a null data argument is sent as a 0 pointer.
   */
  public final void setData(EngineObject engineObject, EngineObject data)
  {
    final long enginePtr = engineObject.getEngine().getNativeReference();
    final long thisPtr = engineObject.getNativeReference();
    final long voIEngineObjectData = data == null ? 0 : data.getNativeReference();
    final long interfacePtr = Library.getInterface(enginePtr, thisPtr, IFACE);
    SetDataParameters parameters = new SetDataParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(thisPtr);
    parameters.data.set(voIEngineObjectData);
    final boolean result = Library.invokeBooleanInterfaceFunction(enginePtr, interfacePtr, SET_DATA, parameters);
    if(!result)
    {
      Library.getError(enginePtr);
    }
  }

  private final static int REMOVE = 3;
  /**
   * Removes the tag through the iterator; a false result leads to Library.getError.
   */
  public final void remove(EngineObject engineObject)
  {
    final long enginePtr = engineObject.getEngine().getNativeReference();
    final long thisPtr = engineObject.getNativeReference();
    final long interfacePtr = Library.getInterface(enginePtr, thisPtr, IFACE);
    DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(thisPtr);
    final boolean result = Library.invokeBooleanInterfaceFunction(enginePtr, interfacePtr, REMOVE, parameters);
    if(!result)
    {
      Library.getError(enginePtr);
    }
  }

  /**
   * Parameter list for functions that take only the engine and target pointers.
   */
  private static final class DefaultParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
  }

  /**
   * Parameter list for getName; name points to the voString that receives the length and, on the
   * second call, the bytes.
   */
  private static final class GetNameParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer charset = new OpaquePointer();
    final Pointer name = new Pointer();
  }

  /**
   * Parameter list for setData; data holds the native reference of the new data, or 0.
   */
  private static final class SetDataParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer data = new OpaquePointer();
  }
}
