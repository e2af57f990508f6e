/*
 * Attaches and detaches engine objects on a target and lists the objects attached to it, through
 * four slots of the attach-target interface. Attach and detach share one private path that
 * null-checks both objects, checks that they share an engine and passes the object's reference.
 * The count and index lookups take only the target. Each call asks Library.getInterface for the
 * function table anew and hands a failure (false, -1 or a zero pointer) to Library.getError.
 */
package com.evtatec.internal.engine;

import com.evtatec.engine.EngineObject;
import com.evtatec.engine.LimitExceededException;

/**
 * Invoker class for {@link VO_ENGINE_I#VO_IAttachTarget}.
 */
public final class IAttachTargetInvoker
{
  /**
   * Looked up on every call; no function table is kept between calls.
   */
  private static final int IFACE = VO_ENGINE_I.VO_IAttachTarget.getValue();

  /**
   * Slot numbers in the native function table, passed as the function index.
   */
  private static final int ATTACH = 0;

  private static final int DETACH = 1;

  private static final int GET_ATTACHED_COUNT = 2;

  private static final int GET_ATTACHED_AT = 3;

  public final void attach(EngineObject target, EngineObject object) throws NullPointerException, IllegalStateException
  {
    invoke(target, object, ATTACH);
  }

  public final void detach(EngineObject target, EngineObject object) throws NullPointerException, IllegalStateException
  {
    invoke(target, object, DETACH);
  }

  /**
   * Both objects are checked to belong to one engine before their references are read.
   */
  private void invoke(EngineObject target, EngineObject object, int function)
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    if (object == null)
      throw new NullPointerException("invalid object: null is not allowed");
    Library.checkEngine(target, object);
    final long enginePtr = target.getEngine().getNativeReference();
    final long targetPtr = target.getNativeReference();
    final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
    final ObjectParameters parameters = new ObjectParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(targetPtr);
    // The object travels as a raw native reference; the only engine passed is the target's, which
    // checkEngine has matched to the object's.
    parameters.object.set(object.getNativeReference());
    if (!Library.invokeBooleanInterfaceFunction(enginePtr, iface, function, parameters))
      Library.getError(enginePtr);
  }

  /**
   * -1 is the failure value.
   */
  public final int getAttachedCount(EngineObject target) throws NullPointerException, IllegalStateException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    final long enginePtr = target.getEngine().getNativeReference();
    final long targetPtr = target.getNativeReference();
    final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
    final DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(targetPtr);
    final int count = Library.invokeIntInterfaceFunction(enginePtr, iface, GET_ATTACHED_COUNT, parameters);
    // A count of 0 is a valid empty result; only -1 goes to getError.
    if (count == -1)
      Library.getError(enginePtr);
    return count;
  }

  /**
   * Returns a new wrapper of the object attached at index, of the class of its native type.
   */
  public final EngineObject getAttachedAt(EngineObject target, int index) throws NullPointerException, IllegalStateException, IndexOutOfBoundsException, LimitExceededException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    // Only negative indices are refused here; an index at or past the attached count is checked
    // only by the native function.
    if (index < 0)
      throw new IndexOutOfBoundsException("invalid index: must be >= 0");
    final long enginePtr = target.getEngine().getNativeReference();
    final long targetPtr = target.getNativeReference();
    final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
    final IndexParameters parameters = new IndexParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(targetPtr);
    parameters.index.set(index);
    final long result = Library.invokePointerInterfaceFunction(enginePtr, iface, GET_ATTACHED_AT, parameters);
    // A zero pointer is the failure value, so no attached object is ever reported as 0.
    if (result == 0)
      Library.getError(enginePtr);
    // The engine reports the object's native type and the factory picks the class registered for
    // it, else a plain EngineObject; each call yields a new wrapper, even for the same index.
    return EngineObjectFactory.create(target.getEngine(), result);
  }

  /**
   * One parameter list per call shape: the count call, attach and detach, and the index lookup.
   */
  private static final class DefaultParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
  }

  private static final class ObjectParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer object = new OpaquePointer();
  }

  private static final class IndexParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    /**
     * Sent as a 32-bit int, matching the Java int index.
     */
    final Int32 index = new Int32();
  }
}
