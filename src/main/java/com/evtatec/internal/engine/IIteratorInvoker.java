package com.evtatec.internal.engine;

import com.evtatec.engine.EngineObject;

import java.util.NoSuchElementException;

/**
 * Invoker class for {@link VO_ENGINE_I#VO_IIterator}, the functions every iterator interface
 * starts with: slots 0 to 2 of the tables, so that the invokers of the derived iterator
 * interfaces number their own functions from 3. Slot 2 is not wrapped here.
 */
public class IIteratorInvoker
{
  private static final int IFACE = VO_ENGINE_I.VO_IIterator.getValue();

  private static final int IS_AT_END = 0;

  private static final int NEXT = 1;

  /**
   * The native function returns 1 at the end, 0 otherwise and -1 on failure.
   */
  public final boolean isAtEnd(EngineObject target) throws NullPointerException, IllegalStateException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    final long enginePtr = target.getEngine().getNativeReference();
    final long targetPtr = target.getNativeReference();
    final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
    final DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(targetPtr);
    final int result = Library.invokeIntInterfaceFunction(enginePtr, iface, IS_AT_END, parameters);
    if (result == -1)
      Library.getError(enginePtr);
    return result == 1;
  }

  public final void next(EngineObject target) throws NullPointerException, IllegalStateException, NoSuchElementException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    final long enginePtr = target.getEngine().getNativeReference();
    final long targetPtr = target.getNativeReference();
    final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
    final DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(targetPtr);
    if (!Library.invokeBooleanInterfaceFunction(enginePtr, iface, NEXT, parameters))
      Library.getError(enginePtr);
  }

  private static final class DefaultParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
  }
}
