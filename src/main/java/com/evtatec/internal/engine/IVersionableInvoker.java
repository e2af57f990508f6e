/*
 * Calls the engine's versionable interface on an object to fetch its history manager, lock it or
 * unlock it. Each call takes the native references of the engine and of the target, looks up the
 * interface with Library.getInterface, fills a parameter list with engine then target, and invokes
 * one function by its index. When the call reports failure, it is passed to Library.getError.
 */
package com.evtatec.internal.engine;

import com.evtatec.engine.EngineObject;

/**
 * Invoker class for {@link VO_ENGINE_I#VO_IVersionable}.
 */
public final class IVersionableInvoker
{
  private static final int IFACE = VO_ENGINE_I.VO_IVersionable.getValue();

  /**
   * Indexes of the interface's functions, passed as the function argument of the Library invoke
   * calls.
   */
  private static final int GET_HISTORY_MANAGER = 0;

  private static final int LOCK = 1;

  private static final int UNLOCK = 2;

  /**
   * Returns the reference of the history manager of target, 0 if it has none.
   */
  public final long getHistoryManager(EngineObject target) throws NullPointerException, IllegalStateException
  {
    final long enginePtr = target.getEngine().getNativeReference();
    final long targetPtr = target.getNativeReference();
    final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
    final DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(targetPtr);
    final long result = Library.invokePointerInterfaceFunction(enginePtr, iface, GET_HISTORY_MANAGER, parameters);
    // A zero reference counts as failure and goes to Library.getError before the zero is returned.
    if (result == 0)
      Library.getError(enginePtr);
    return result;
  }

  public final void lock(EngineObject target) throws NullPointerException, IllegalStateException
  {
    invoke(target, LOCK);
  }

  public final void unlock(EngineObject target) throws NullPointerException, IllegalStateException
  {
    invoke(target, UNLOCK);
  }

  /**
   * Shared by lock and unlock, which differ only in the function index they pass.
   */
  private void invoke(EngineObject target, int function)
  {
    final long enginePtr = target.getEngine().getNativeReference();
    final long targetPtr = target.getNativeReference();
    final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
    final DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(targetPtr);
    if (!Library.invokeBooleanInterfaceFunction(enginePtr, iface, function, parameters))
      Library.getError(enginePtr);
  }

  /**
   * Engine first, then target, each in an eight-byte slot of the parameter list.
   */
  private static final class DefaultParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
  }
}
