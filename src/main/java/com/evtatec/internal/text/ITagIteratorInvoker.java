/*
 * Connects a tag iterator engine object to native calls. Each method resolves the engine and
 * target native references, looks up the tag iterator interface on the target, packs the
 * references into a parameter list and invokes a numbered function of that interface.
 * getInputRange reads a variable-length array through two calls that share one parameter list.
 * getType maps the returned integer onto a TagType constant. When a native call fails, the engine
 * reference is passed to Library.getError.
 */
package com.evtatec.internal.text;

import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.internal.engine.IIteratorInvoker;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.TypeSafeEnum;
import com.evtatec.text.TagType;

import java.util.NoSuchElementException;

public final class ITagIteratorInvoker extends IIteratorInvoker {
  private static final int GET_INPUT_RANGE;
  private static final int GET_TYPE;
  private static final int IFACE;
  private static Class tagTypeClass;
  
  /**
   * Resolves the interface identifier once, at class initialization, together with function slots
   * 3 and 4, which getType and getInputRange invoke.
   */
  static
  {
    IFACE = VO_TEXT_I.VO_ITagIterator.getValue();
    GET_TYPE = 3;
    GET_INPUT_RANGE = 4;
  }
  
  public final voInputRangeElement[] getInputRange(EngineObject object) throws NullPointerException, IllegalStateException, InvalidOperationException, NoSuchElementException
  {
    if (object == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    long engineReference = object.getEngine().getNativeReference();
    long targetReference = object.getNativeReference();
    GetInputRangeParameters parameters = new GetInputRangeParameters();
    parameters.engine.set(engineReference);
    parameters.target.set(targetReference);
    voInputRange range = new voInputRange();
    // Starting the count at zero means that if the first call leaves the count untouched, the
    // result is an empty array and the second call is skipped.
    range.count.set(0L);
    long iface = Library.getInterface(engineReference, targetReference, IFACE);
    parameters.range.set(range);
    // first call only reports the element count, second call fills the elements
    if (!Library.invokeBooleanInterfaceFunction(engineReference, iface, 4, parameters)) {
      Library.getError(engineReference);
    }
    // The array is sized from the count written by the first call. For example, a count of 3 gives
    // three elements, and the first of them becomes the buffer start that the second call fills.
    voInputRangeElement[] elements = voInputRangeElement.newArray((int)range.count.get());
    if (elements.length > 0)
    {
      range.elements.set(elements[0]);
      if (!Library.invokeBooleanInterfaceFunction(engineReference, iface, 4, parameters)) {
        Library.getError(engineReference);
      }
    }
    return elements;
  }
  
  public final TagType getType(EngineObject object)
    throws NullPointerException, IllegalStateException, InvalidOperationException, NoSuchElementException
  {
    if (object == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    long engineReference = object.getEngine().getNativeReference();
    long targetReference = object.getNativeReference();
    GetParameters parameters = new GetParameters();
    parameters.engine.set(engineReference);
    parameters.target.set(targetReference);
    long iface = Library.getInterface(engineReference, targetReference, IFACE);
    int type = Library.invokeIntInterfaceFunction(engineReference, iface, 3, parameters);
    // A result of -1 signals failure, and the engine's error is then handed to Library.getError.
    if (type == -1) {
      Library.getError(engineReference);
    }
    // The TagType class is loaded on first use and cached in a static field that every caller
    // shares.
    if (tagTypeClass == null) {
        tagTypeClass = loadClass("com.evtatec.text.TagType");
    }
    return (TagType)(TypeSafeEnum.valueOf(tagTypeClass, type))[0];
  }
  
  private static final class GetInputRangeParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Pointer range = new Pointer();
  }
  
  private static final class GetParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
  }

    static Class loadClass(String className)
  {
    try
    {
      Class loadedClass = Class.forName(className);
      return loadedClass;
    }
    catch (ClassNotFoundException exception)
    {
      NoClassDefFoundError error = new NoClassDefFoundError();
      throw ((NoClassDefFoundError)error.initCause(exception));
    }
  }
}
