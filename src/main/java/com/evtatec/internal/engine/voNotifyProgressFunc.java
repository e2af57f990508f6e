package com.evtatec.internal.engine;

import com.evtatec.engine.IProgress;

/**
 * The progress function the engine calls during a long operation. It hands the progress to an
 * {@link IProgress} and returns its answer: 0 cancels the operation.
 */
public final class voNotifyProgressFunc extends NativeCallback {

  private final IProgress target;

  private final CallInterface callInterface = new CallInterface();

  public voNotifyProgressFunc(IProgress target) throws NullPointerException {
    if (target == null) {
      throw new NullPointerException("invalid progress: null is not allowed");
    }
    this.target = target;
  }

  @Override
  protected NativeFunctionCallInterface getCallInterface() {
    return callInterface;
  }

  @Override
  protected void invoke() {
    boolean goOn = target.notifyProgress(callInterface.amountDone.get(), callInterface.amountTodo.get());
    callInterface.retval.set(goOn ? 1 : 0);
  }

  private static final class CallInterface extends NativeFunctionCallInterface {
    final UInt8 retval = new UInt8();
    final Int32 amountDone = new Int32();
    final Int32 amountTodo = new Int32();
    final OpaquePointer userParam = new OpaquePointer();
  }
}
