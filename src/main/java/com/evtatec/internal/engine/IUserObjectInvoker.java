package com.evtatec.internal.engine;

import com.evtatec.engine.UserObject;

/**
 * Invoker class for {@link VO_ENGINE_I#VO_IUserObject}: gives a user object the functions of an
 * interface it implements.
 */
public final class IUserObjectInvoker
{
  private static final int IFACE = VO_ENGINE_I.VO_IUserObject.getValue();

  private static final int REGISTER_INTERFACE = 0;

  private IUserObjectInvoker()
  {
    // hidden
  }

  /**
   * Registers functions, the addresses of initialized native callbacks in the order of the
   * interface's table, as the implementation of interfaceId by target.
   *
   * @throws NullPointerException     if target or functions is null.
   * @throws IllegalArgumentException if functions is empty.
   */
  public static final void registerInterface(UserObject target, int interfaceId, OpaquePointer[] functions) throws NullPointerException, IllegalArgumentException, IllegalStateException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    if (functions.length == 0)
      throw new IllegalArgumentException("invalid functions: at least one is required");
    final long enginePtr = target.getEngine().getNativeReference();
    final long targetPtr = target.getNativeReference();
    final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
    final RegisterInterfaceParameters parameters = new RegisterInterfaceParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(targetPtr);
    parameters.interfaceId.set(interfaceId);
    parameters.functions.set(functions[0]);
    parameters.functionCount.set(functions.length);
    if (!Library.invokeBooleanInterfaceFunction(enginePtr, iface, REGISTER_INTERFACE, parameters))
      Library.getError(enginePtr);
  }

  private static final class RegisterInterfaceParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Int32 interfaceId = new Int32();
    final Pointer functions = new Pointer();
    final Int32 functionCount = new Int32();
  }
}
