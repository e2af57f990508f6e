/*
 * Connects gesture-recognizer settings on an engine object to a native interface. Each public
 * method checks its arguments in Java, reads the engine and native references from the target, and
 * looks up the recognizer interface by IFACE. It then fills a per-call ParameterList subclass and
 * invokes one function index on that interface. Failure is detected from the return value (false,
 * a negative float or -1) and passed to Library.getError with the engine reference; for the
 * configuration manager the error check runs after every call. No state is kept between calls, and
 * the interface handle is looked up again on every call.
 */
package com.evtatec.internal.gesture;

import com.evtatec.configurationmanager.ConfigurationManager;
import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.gesture.GestureContext;
import com.evtatec.gesture.GestureGeometry;
import com.evtatec.gesture.GestureIntent;
import com.evtatec.gesture.GestureType;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;

/**
 * Holds no instance state; every method works only from its arguments and the static constants, so
 * calls do not depend on each other or on call order.
 */
public final class IGestureRecognizerInvoker {
  /**
   * Interface identifier handed to Library.getInterface together with the engine and target
   * references; it is resolved once, when the class is initialized.
   */
  private static final int IFACE = VO_GESTURE_I.VO_IGestureRecognizer.getValue();
  /**
   * Function indices on the recognizer interface, one per public method; each is passed as the
   * third argument of a Library invoke call, so changing a value changes which native function a
   * method reaches.
   */
  private static final int SET_HANDLER = 0;
  private static final int SET_DETECTION_SENSITIVITY = 1;
  private static final int GET_DETECTION_SENSITIVITY = 2;
  private static final int ENABLE_INTENT = 3;
  private static final int DISABLE_INTENT = 4;
  private static final int IS_INTENT_ENABLED = 5;
  private static final int ENABLE_TYPE = 6;
  private static final int DISABLE_TYPE = 7;
  private static final int IS_TYPE_ENABLED = 8;
  private static final int GET_CONFIGURATION_MANAGER = 9;
  private static final int SET_CONFIGURATION_MANAGER = 10;

  /**
   * Argument block for SET_HANDLER: the engine and target references plus the handler reference,
   * which is 0 when no handler is given.
   */
  private static final class SetHandlerParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer handler = new OpaquePointer();

    private SetHandlerParameters() {
    }
  }

  /**
   * Argument block for SET_DETECTION_SENSITIVITY; geometry carries the GestureGeometry's int value
   * and sensitivity carries the caller's float unchanged.
   */
  private static final class SetDetectionSensitivityParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Int32 geometry = new Int32();
    final Float32 sensitivity = new Float32();

    private SetDetectionSensitivityParameters() {
    }
  }

  /**
   * Same as the setter's block without the sensitivity, because the value comes back as the float
   * return of the invoke call.
   */
  private static final class GetDetectionSensitivityParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Int32 geometry = new Int32();

    private GetDetectionSensitivityParameters() {
    }
  }

  /**
   * Shared by enableIntent, disableIntent and isIntentEnabled, which send the same four values and
   * differ only in the function index.
   */
  private static final class EnableDisableIntentParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Int32 intent = new Int32();
    final Int32 context = new Int32();

    private EnableDisableIntentParameters() {
    }
  }

  /**
   * Shared by enableType, disableType and isTypeEnabled, which send the same four values and
   * differ only in the function index.
   */
  private static final class EnableDisableTypeParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Int32 type = new Int32();
    final Int32 context = new Int32();

    private EnableDisableTypeParameters() {
    }
  }

  /**
   * Only engine and target are sent; the manager comes back as the pointer return value.
   */
  private static final class GetConfigurationManagerParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();

    private GetConfigurationManagerParameters() {
    }
  }

  /**
   * manager holds 0 when setConfigurationManager receives a null manager.
   */
  private static final class SetConfigurationManagerParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer manager = new OpaquePointer();

    private SetConfigurationManagerParameters() {
    }
  }

  /**
   * Only pTarget must be non-null; a null pHandler is not rejected but sent as reference 0. If the
   * native call returns false, the engine reference is passed to Library.getError.
   */
  public final void setHandler(final EngineObject pTarget, final EngineObject pHandler) throws NullPointerException {
    if (pTarget == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    // The engine reference is taken from the target alone; pHandler's engine is never consulted.
    final long engineName = pTarget.getEngine().getNativeReference();
    final long target = pTarget.getNativeReference();
    final long handler = ((pHandler == null) ? 0L : pHandler.getNativeReference());
    // The interface handle is looked up for each call rather than cached, and before the parameter
    // block is built.
    final long iface = Library.getInterface(engineName, target, IFACE);
    final SetHandlerParameters parameters = new SetHandlerParameters();
    parameters.engine.set(engineName);
    parameters.target.set(target);
    parameters.handler.set(handler);
    if (!Library.invokeBooleanInterfaceFunction(engineName, iface, SET_HANDLER, parameters)) {
      Library.getError(engineName);
    }
  }

  /**
   * NaN is the only float value rejected in Java; negative, zero and infinite sensitivities are
   * packed and sent unchanged. Example: a geometry with value g and 0.5f become geometry=g,
   * sensitivity=0.5f for SET_DETECTION_SENSITIVITY.
   */
  public final void setDetectionSensitivity(final EngineObject pTarget, final GestureGeometry pGeometry, float pSensitivity)
      throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException {
    if (pTarget == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (pGeometry == null) {
      throw new NullPointerException("invalid geometry: null is not allowed");
    }
    // Float.isNaN is used because NaN compares false with every value, so an equality or range
    // test could not detect it.
    if (Float.isNaN(pSensitivity)) {
      throw new IllegalArgumentException("invalid sensitivity: NaN is not allowed");
    }

    final long engineName = pTarget.getEngine().getNativeReference();
    final long target = pTarget.getNativeReference();
    final long iface = Library.getInterface(engineName, target, IFACE);
    final SetDetectionSensitivityParameters parameters = new SetDetectionSensitivityParameters();
    parameters.engine.set(engineName);
    parameters.target.set(target);
    parameters.geometry.set(pGeometry.getValue());
    parameters.sensitivity.set(pSensitivity);
    if (!Library.invokeBooleanInterfaceFunction(engineName, iface, SET_DETECTION_SENSITIVITY, parameters)) {
      Library.getError(engineName);
    }
  }

  /**
   * The sensitivity comes back directly as the float result of GET_DETECTION_SENSITIVITY, and a
   * negative value signals failure.
   */
  public final float getDetectionSensitivity(final EngineObject pTarget, final GestureGeometry pGeometry)
      throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException {
    if (pTarget == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (pGeometry == null) {
      throw new NullPointerException("invalid geometry: null is not allowed");
    }

    final long engineName = pTarget.getEngine().getNativeReference();
    final long target = pTarget.getNativeReference();
    final long iface = Library.getInterface(engineName, target, IFACE);
    final GetDetectionSensitivityParameters parameters = new GetDetectionSensitivityParameters();
    parameters.engine.set(engineName);
    parameters.target.set(target);
    parameters.geometry.set(pGeometry.getValue());
    final float result = Library.invokeFloatInterfaceFunction(engineName, iface, GET_DETECTION_SENSITIVITY, parameters);
    // Example: a native return of -1.0f calls Library.getError, and if that call returns normally,
    // -1.0f is still returned; 0.0f counts as success and is returned as is.
    if (result < 0) {
      Library.getError(engineName);
    }
    return result;
  }

  /**
   * All three arguments must be non-null; intent and context are sent as their getValue() ints, so
   * the pair identifies the setting being enabled.
   */
  public final void enableIntent(final EngineObject pTarget, final GestureIntent pIntent, final GestureContext pContext)
      throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException {
    if (pTarget == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (pIntent == null) {
      throw new NullPointerException("invalid intent: null is not allowed");
    }
    if (pContext == null) {
      throw new NullPointerException("invalid context: null is not allowed");
    }

    final long engineName = pTarget.getEngine().getNativeReference();
    final long target = pTarget.getNativeReference();
    final long iface = Library.getInterface(engineName, target, IFACE);
    final EnableDisableIntentParameters parameters = new EnableDisableIntentParameters();
    parameters.engine.set(engineName);
    parameters.target.set(target);
    parameters.intent.set(pIntent.getValue());
    parameters.context.set(pContext.getValue());
    if (!Library.invokeBooleanInterfaceFunction(engineName, iface, ENABLE_INTENT, parameters)) {
      Library.getError(engineName);
    }
  }

  /**
   * Same checks and argument block as enableIntent; only the DISABLE_INTENT index differs, so a
   * change to one method applies equally to the other.
   */
  public final void disableIntent(final EngineObject pTarget, final GestureIntent pIntent, final GestureContext pContext)
      throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException {
    if (pTarget == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (pIntent == null) {
      throw new NullPointerException("invalid intent: null is not allowed");
    }
    if (pContext == null) {
      throw new NullPointerException("invalid context: null is not allowed");
    }

    final long engineName = pTarget.getEngine().getNativeReference();
    final long target = pTarget.getNativeReference();
    final long iface = Library.getInterface(engineName, target, IFACE);
    final EnableDisableIntentParameters parameters = new EnableDisableIntentParameters();
    parameters.engine.set(engineName);
    parameters.target.set(target);
    parameters.intent.set(pIntent.getValue());
    parameters.context.set(pContext.getValue());
    if (!Library.invokeBooleanInterfaceFunction(engineName, iface, DISABLE_INTENT, parameters)) {
      Library.getError(engineName);
    }
  }

  /**
   * The native int result has three cases: -1 marks failure and goes to Library.getError, exactly
   * 1 means enabled, and any other value reads as false.
   */
  public final boolean isIntentEnabled(final EngineObject pTarget, final GestureIntent pIntent, final GestureContext pContext)
      throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException {
    if (pTarget == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (pIntent == null) {
      throw new NullPointerException("invalid intent: null is not allowed");
    }
    if (pContext == null) {
      throw new NullPointerException("invalid context: null is not allowed");
    }

    final long engineName = pTarget.getEngine().getNativeReference();
    final long target = pTarget.getNativeReference();
    final long iface = Library.getInterface(engineName, target, IFACE);
    final EnableDisableIntentParameters parameters = new EnableDisableIntentParameters();
    parameters.engine.set(engineName);
    parameters.target.set(target);
    parameters.intent.set(pIntent.getValue());
    parameters.context.set(pContext.getValue());
    final int result = Library.invokeIntInterfaceFunction(engineName, iface, IS_INTENT_ENABLED, parameters);
    // Example: result 1 gives true and 0 gives false. Result 2 also gives false because only
    // exactly 1 counts. Result -1 goes to Library.getError first and, if that returns, gives
    // false.
    if (result == -1) {
      Library.getError(engineName);
    }
    return (result == 1);
  }

  /**
   * Works like enableIntent, but for a GestureType, using EnableDisableTypeParameters and the
   * ENABLE_TYPE index.
   */
  public final void enableType(final EngineObject pTarget, final GestureType pType, final GestureContext pContext)
      throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException {
    if (pTarget == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (pType == null) {
      throw new NullPointerException("invalid type: null is not allowed");
    }
    if (pContext == null) {
      throw new NullPointerException("invalid context: null is not allowed");
    }

    final long engineName = pTarget.getEngine().getNativeReference();
    final long target = pTarget.getNativeReference();
    final long iface = Library.getInterface(engineName, target, IFACE);
    final EnableDisableTypeParameters parameters = new EnableDisableTypeParameters();
    parameters.engine.set(engineName);
    parameters.target.set(target);
    parameters.type.set(pType.getValue());
    parameters.context.set(pContext.getValue());
    if (!Library.invokeBooleanInterfaceFunction(engineName, iface, ENABLE_TYPE, parameters)) {
      Library.getError(engineName);
    }
  }

  /**
   * Same checks and argument block as enableType; only the DISABLE_TYPE index differs.
   */
  public final void disableType(final EngineObject pTarget, final GestureType pType, final GestureContext pContext)
      throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException {
    if (pTarget == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (pType == null) {
      throw new NullPointerException("invalid type: null is not allowed");
    }
    if (pContext == null) {
      throw new NullPointerException("invalid context: null is not allowed");
    }

    final long engineName = pTarget.getEngine().getNativeReference();
    final long target = pTarget.getNativeReference();
    final long iface = Library.getInterface(engineName, target, IFACE);
    final EnableDisableTypeParameters parameters = new EnableDisableTypeParameters();
    parameters.engine.set(engineName);
    parameters.target.set(target);
    parameters.type.set(pType.getValue());
    parameters.context.set(pContext.getValue());
    if (!Library.invokeBooleanInterfaceFunction(engineName, iface, DISABLE_TYPE, parameters)) {
      Library.getError(engineName);
    }
  }

  /**
   * Uses the same result cases as isIntentEnabled: -1 triggers Library.getError, exactly 1 returns
   * true, and every other value returns false.
   */
  public final boolean isTypeEnabled(final EngineObject pTarget, final GestureType pType, final GestureContext pContext)
      throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException {
    if (pTarget == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (pType == null) {
      throw new NullPointerException("invalid type: null is not allowed");
    }
    if (pContext == null) {
      throw new NullPointerException("invalid context: null is not allowed");
    }

    final long engineName = pTarget.getEngine().getNativeReference();
    final long target = pTarget.getNativeReference();
    final long iface = Library.getInterface(engineName, target, IFACE);
    final EnableDisableTypeParameters parameters = new EnableDisableTypeParameters();
    parameters.engine.set(engineName);
    parameters.target.set(target);
    parameters.type.set(pType.getValue());
    parameters.context.set(pContext.getValue());
    final int result = Library.invokeIntInterfaceFunction(engineName, iface, IS_TYPE_ENABLED, parameters);
    if (result == -1) {
      Library.getError(engineName);
    }
    return (result == 1);
  }

  /**
   * Returns the target's configuration manager wrapped as a Java object, or null when the native
   * side returns a 0 pointer.
   */
  public final ConfigurationManager getConfigurationManager(final EngineObject pTarget)
      throws NullPointerException, IllegalStateException, InvalidOperationException, LimitExceededException {
    if (pTarget == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    // The Engine object itself is kept, not only its reference, because EngineObjectFactory.create
    // needs it to build the wrapper.
    final Engine engine = pTarget.getEngine();
    final long engineName = engine.getNativeReference();
    final long target = pTarget.getNativeReference();
    final long iface = Library.getInterface(engineName, target, IFACE);
    final GetConfigurationManagerParameters parameters = new GetConfigurationManagerParameters();
    parameters.engine.set(engineName);
    parameters.target.set(target);
    final long result = Library.invokePointerInterfaceFunction(engineName, iface, GET_CONFIGURATION_MANAGER, parameters);
    // The error check runs after every call, whatever the result, unlike the other methods; what
    // the false second argument does is decided inside Library.
    Library.getError(engineName, false);
    // A 0 pointer becomes null. Otherwise Library.getType supplies the native type of the returned
    // object so the factory can build the matching wrapper, and the cast to ConfigurationManager
    // raises ClassCastException if the factory returns another type.
    return ((result == 0L) ? null : (ConfigurationManager) EngineObjectFactory.create(engine, Library.getType(engineName, result), result));
  }

  /**
   * Like setHandler, only pTarget must be non-null; a null pManager is sent as reference 0.
   */
  public final void setConfigurationManager(final EngineObject pTarget, final EngineObject pManager) throws NullPointerException {
    if (pTarget == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    final long engineName = pTarget.getEngine().getNativeReference();
    final long target = pTarget.getNativeReference();
    // The manager's engine is not read; only its native reference is packed, next to the target's
    // engine reference.
    final long manager = ((pManager == null) ? 0L : pManager.getNativeReference());
    final long iface = Library.getInterface(engineName, target, IFACE);
    final SetConfigurationManagerParameters parameters = new SetConfigurationManagerParameters();
    parameters.engine.set(engineName);
    parameters.target.set(target);
    parameters.manager.set(manager);
    // A false return from SET_CONFIGURATION_MANAGER passes the engine reference to
    // Library.getError; on success the method returns nothing.
    if (!Library.invokeBooleanInterfaceFunction(engineName, iface, SET_CONFIGURATION_MANAGER, parameters)) {
      Library.getError(engineName);
    }
  }
}
