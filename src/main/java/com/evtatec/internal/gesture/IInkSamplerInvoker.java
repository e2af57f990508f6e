/*
 * Forwards ink-sampler calls from Java to a native engine interface. Each public method checks its
 * arguments, looks up the target's function table through Library.getInterface with IFACE, fills a
 * new ParameterList subclass and invokes one function by its numeric index. Listener and handler
 * setup, device and pointer registration, pointer events, stroke clearing and stroke detaching all
 * follow this pattern, and no state is kept between calls beyond the static constants. A false, -1
 * or 0 result marks failure and leads to a Library.getError call. Pointer events take either a
 * mixed Float/Integer/Long array described by a zero-terminated type-code sequence, or a plain
 * float array with a count.
 */
package com.evtatec.internal.gesture;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.NotPermittedFromThisThreadException;
import com.evtatec.gesture.DeviceType;
import com.evtatec.gesture.PointerType;
import com.evtatec.ink.InkStroke;
import com.evtatec.ink.InkStrokeFormat;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Float32;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.UInt8;

import java.util.ArrayList;

/**
 * Has no instance fields, so one instance can serve any number of targets; every call carries its
 * own target and derives the engine reference from it, and the interface table is looked up again
 * on each call rather than cached.
 */
public final class IInkSamplerInvoker {

  /**
   * Function indexes passed to the invoke calls. Each method uses exactly one of them; the A_F
   * indexes are used only by the float-array overloads and by the pointerUp that takes no values.
   */
  private static final int ADD_LISTENER = 0;
  private static final int REMOVE_LISTENER = 1;
  private static final int SET_HANDLER = 2;

  private static final int IS_DEVICE_REGISTERED = 3;
  private static final int REGISTER_DEVICE = 4;
  private static final int IS_POINTER_REGISTERED = 5;
  private static final int REGISTER_POINTER = 6;

  private static final int POINTER_DOWN = 7;
  private static final int POINTER_DOWN_A_F = 9;
  private static final int POINTER_MOVE = 10;
  private static final int POINTER_MOVE_A_F = 12;
  private static final int POINTER_UP = 13;
  private static final int POINTER_UP_A_F = 15;
  private static final int POINTER_CANCEL = 16;

  private static final int CLEAR_STROKES = 17;
  private static final int DETACH_STROKE_AT = 18;
  /**
   * Interface identifier handed to Library.getInterface on every call; it is evaluated once, when
   * the class is initialized.
   */
  private static final int IFACE = VO_GESTURE_I.VO_IInkSampler.getValue();

  /**
   * Shared by addListener and removeListener, which fill the same three references and differ only
   * in the function index they invoke.
   */
  private static final class AddRemoveListenerParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer listener = new OpaquePointer();

    private AddRemoveListenerParameters() {
    }
  }
  /**
   * The handler slot may hold 0 when setHandler is given a null handler.
   */
  private static final class SetHandlerParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer handler = new OpaquePointer();

    private SetHandlerParameters() {
    }
  }
  /**
   * Each holder below starts with the engine and target references, which every caller fills the
   * same way before adding its own fields.
   */
  private static final class IsDeviceRegisteredParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Int64 deviceId = new Int64();

    private IsDeviceRegisteredParameters() {
    }
  }
  /**
   * deviceType carries the enum's getValue result as a 32-bit int, and strokeFormat carries the
   * format object's native reference.
   */
  private static final class RegisterDeviceParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Int64 deviceId = new Int64();
    final Int32 deviceType = new Int32();
    final OpaquePointer strokeFormat = new OpaquePointer();

    private RegisterDeviceParameters() {
    }
  }
  private static final class IsPointerRegisteredParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Int64 deviceId = new Int64();
    final Int64 pointerId = new Int64();

    private IsPointerRegisteredParameters() {
    }
  }
  private static final class RegisterPointerParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Int64 deviceId = new Int64();
    final Int64 pointerId = new Int64();
    final Int32 pointerType = new Int32();

    private RegisterPointerParameters() {
    }
  }
  /**
   * Holder for the mixed-value pointer events: varargs gets one typed slot per caller value, in
   * the same order as the format codes, so list position i matches value i and format code i.
   */
  private static final class PointerDownMoveUpParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Int64 deviceId = new Int64();
    final Int64 pointerId = new Int64();
    final Pointer format = new Pointer();
    /**
     * Raw list holding Float64, Int32 or Int64 slots; the getArg methods cast, so asking for the
     * wrong type at an index throws ClassCastException.
     */
    final ArrayList varargs = new ArrayList();

    private PointerDownMoveUpParameters() {
    }

    /**
     * A Float value gets a Float64 slot, not a 32-bit one, even though its format code is F.
     */
    public final void addArgF() {
      final Float64 arg = new Float64();
      varargs.add(arg);
    }
    public final void addArgI() {
      final Int32 arg = new Int32();
      varargs.add(arg);
    }
    public final void addArgJ() {
      final Int64 arg = new Int64();
      varargs.add(arg);
    }
    public final Float64 getArgF(int index) {
      return (Float64)varargs.get(index);
    }
    public final Int32 getArgI(int index) {
      return (Int32)varargs.get(index);
    }
    public final Int64 getArgJ(int index) {
      return (Int64)varargs.get(index);
    }
  }
  /**
   * Holder for the float-array events: values is set from the first element of a Float32 array and
   * count gives the number of floats, so no format string is involved.
   */
  private static final class PointerDownMoveUpA_fParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Int64 deviceId = new Int64();
    final Int64 pointerId = new Int64();
    final Pointer values = new Pointer();
    final Int32 count = new Int32();

    private PointerDownMoveUpA_fParameters() {
    }
  }
  private static final class PointerCancelParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Int64 deviceId = new Int64();
    final Int64 pointerId = new Int64();

    private PointerCancelParameters() {
    }
  }
  /**
   * Used by clearStrokes, which needs only the engine and target references.
   */
  private static final class DefaultParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();

    private DefaultParameters() {
    }
  }
  /**
   * index is a 32-bit slot; detachStrokeAt has already rejected negative values before filling it.
   */
  private static final class DetachStrokeAtParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Int32 index = new Int32();

    private DetachStrokeAtParameters() {
    }
  }

  public final void addListener(
      EngineObject target,
      EngineObject listener
  ) {
    // Both arguments must be non-null. The engine reference comes from the target alone; the
    // listener contributes only its own native reference.
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (listener == null) {
      throw new NullPointerException("invalid listener: null is not allowed");
    }
    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long listenerRef = listener.getNativeReference();
    final long fptr = Library.getInterface(engineRef, targetRef, IFACE);
    final AddRemoveListenerParameters params = new AddRemoveListenerParameters();
    params.engine.set(engineRef);
    params.target.set(targetRef);
    params.listener.set(listenerRef);
    // A false result means failure. The value returned by getError is not used, so whatever a
    // failure does to the caller comes from getError itself; otherwise the method simply returns.
    if (!Library.invokeBooleanInterfaceFunction(engineRef, fptr, ADD_LISTENER, params)) {
      Library.getError(engineRef);
    }
  }
  public final void removeListener(
      EngineObject target,
      EngineObject listener
  ) {
    // Same steps as addListener; only the REMOVE_LISTENER index differs, so both must be changed
    // together.
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (listener == null) {
      throw new NullPointerException("invalid listener: null is not allowed");
    }
    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long listenerRef = listener.getNativeReference();
    final long fptr = Library.getInterface(engineRef, targetRef, IFACE);
    final AddRemoveListenerParameters params = new AddRemoveListenerParameters();
    params.engine.set(engineRef);
    params.target.set(targetRef);
    params.listener.set(listenerRef);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, fptr, REMOVE_LISTENER, params)) {
      Library.getError(engineRef);
    }
  }
  public final void setHandler(
      EngineObject target,
      EngineObject handler
  ) {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    // A null handler is allowed and is sent as reference 0, unlike a listener, which must be
    // non-null.
    final long handlerRef = (handler == null) ? 0L : handler.getNativeReference();
    final long fptr = Library.getInterface(engineRef, targetRef, IFACE);
    final SetHandlerParameters params = new SetHandlerParameters();
    params.engine.set(engineRef);
    params.target.set(targetRef);
    params.handler.set(handlerRef);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, fptr, SET_HANDLER, params)) {
      Library.getError(engineRef);
    }
  }

  public final boolean isDeviceRegistered(
      EngineObject target,
      long deviceId
  ) {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long fptr = Library.getInterface(engineRef, targetRef, IFACE);
    final IsDeviceRegisteredParameters params = new IsDeviceRegisteredParameters();
    params.engine.set(engineRef);
    params.target.set(targetRef);
    params.deviceId.set(deviceId);
    // The int answer is read three ways: -1 triggers getError, and the return maps only 1 to true.
    // So 0, -1 or any other value yields false; for example res = -1 returns false if getError
    // returns normally.
    final int res = Library.invokeIntInterfaceFunction(engineRef, fptr, IS_DEVICE_REGISTERED, params);
    if (res == -1) {
      Library.getError(engineRef);
    }
    return res == 1;
  }
  public final void registerDevice(
      EngineObject target,
      long deviceId,
      DeviceType deviceType,
      InkStrokeFormat strokeFormat
  ) {
    // All three object arguments are required. deviceId is any long, with no range check here.
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (deviceType == null) {
      throw new NullPointerException("invalid deviceType: null is not allowed");
    }
    if (strokeFormat == null) {
      throw new NullPointerException("invalid strokeFormat: null is not allowed");
    }
    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long strokeFormatRef = strokeFormat.getNativeReference();
    final long fptr = Library.getInterface(engineRef, targetRef, IFACE);
    final RegisterDeviceParameters params = new RegisterDeviceParameters();
    params.engine.set(engineRef);
    params.target.set(targetRef);
    params.deviceId.set(deviceId);
    // The enum is sent by its getValue number, and the stroke format by its native reference, not
    // as Java objects.
    params.deviceType.set(deviceType.getValue());
    params.strokeFormat.set(strokeFormatRef);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, fptr, REGISTER_DEVICE, params)) {
      Library.getError(engineRef);
    }
  }
  public final boolean isPointerRegistered(
      EngineObject target,
      long deviceId,
      long pointerId
  ) {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    // A pointer is identified by the pair of deviceId and pointerId. The result follows the same
    // mapping as isDeviceRegistered: only 1 gives true.
    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long fptr = Library.getInterface(engineRef, targetRef, IFACE);
    final IsPointerRegisteredParameters params = new IsPointerRegisteredParameters();
    params.engine.set(engineRef);
    params.target.set(targetRef);
    params.deviceId.set(deviceId);
    params.pointerId.set(pointerId);
    final int res = Library.invokeIntInterfaceFunction(engineRef, fptr, IS_POINTER_REGISTERED, params);
    if (res == -1) {
      Library.getError(engineRef);
    }
    return res == 1;
  }
  public final void registerPointer(
      EngineObject target,
      long deviceId,
      long pointerId,
      PointerType pointerType
  ) {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    // pointerType is required and is sent by its getValue number. deviceId and pointerId go
    // through unchecked.
    if (pointerType == null) {
      throw new NullPointerException("invalid pointerType: null is not allowed");
    }
    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long fptr = Library.getInterface(engineRef, targetRef, IFACE);
    final RegisterPointerParameters params = new RegisterPointerParameters();
    params.engine.set(engineRef);
    params.target.set(targetRef);
    params.deviceId.set(deviceId);
    params.pointerId.set(pointerId);
    params.pointerType.set(pointerType.getValue());
    if (!Library.invokeBooleanInterfaceFunction(engineRef, fptr, REGISTER_POINTER, params)) {
      Library.getError(engineRef);
    }
  }

  /* for VA_ARGS; the format string holds one type char per value and ends with 0 */
  public final void pointerDown(
      EngineObject target,
      long deviceId,
      long pointerId,
      Object[] varargs
  ) throws NotPermittedFromThisThreadException {
    // Only the target and the array itself are checked here; each element is checked in the loop
    // below. This method and the other pointer-event methods declare
    // NotPermittedFromThisThreadException, which the registration methods do not.
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (varargs == null) {
      throw new NullPointerException("invalid values: null is not allowed");
    }
    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long fptr = Library.getInterface(engineRef, targetRef, IFACE);
    // fmt has one slot more than there are values to hold the 0 terminator. An empty values array
    // therefore gives a one-element format holding only the terminator, and no argument slots.
    final UInt8 fmt[] = UInt8.newArray(varargs.length + 1);
    final PointerDownMoveUpParameters params = new PointerDownMoveUpParameters();
    // The first pass checks every element and creates both the type codes and the typed slots
    // before any value is written. A bad element at any index throws before the native call.
    // Example: {1.5f, 2, 3L} gives codes F, I, J, then 0, and slots Float64, Int32, Int64.
    for (int i = 0; i < varargs.length; ++i) {
      if (varargs[i] == null) {
        throw new NullPointerException("invalid values[" + i + "]: null is not allowed");
      }
      if (varargs[i] instanceof Float) {
        fmt[i].set(70); /* 'F' */
        params.addArgF();
      } else if (varargs[i] instanceof Integer) {
        fmt[i].set(73); /* 'I' */
        params.addArgI();
      } else if (varargs[i] instanceof Long) {
        fmt[i].set(74); /* 'J' */
        params.addArgJ();
      } else {
        // Other Number types, such as Double or Short, are rejected rather than converted.
        throw new IllegalArgumentException("invalid values[" + i + "]: allowed Float, Integer, or Long");
      }
    }
    fmt[varargs.length].set(0);
    params.engine.set(engineRef);
    params.target.set(targetRef);
    params.deviceId.set(deviceId);
    params.pointerId.set(pointerId);
    // format is set from fmt[0], the first element of the code array built above.
    params.format.set(fmt[0]);
    // The second pass repeats the instanceof order of the first, so getArgF, getArgI or getArgJ at
    // index i always meets the slot type created for value i.
    for (int i = 0; i < varargs.length; ++i) {
      if (varargs[i] instanceof Float) {
        params.getArgF(i).set(((Float)varargs[i]).floatValue());
      } else if (varargs[i] instanceof Integer) {
        params.getArgI(i).set(((Integer)varargs[i]).intValue());
      } else if (varargs[i] instanceof Long) {
        params.getArgJ(i).set(((Long)varargs[i]).longValue());
      }
    }
    // Failure is handled as in the other boolean calls, by calling getError with the engine
    // reference.
    if (!Library.invokeBooleanInterfaceFunction(engineRef, fptr, POINTER_DOWN, params)) {
      Library.getError(engineRef);
    }
  }
  public final void pointerMove(
      EngineObject target,
      long deviceId,
      long pointerId,
      Object[] varargs
  ) throws NotPermittedFromThisThreadException {
    // Same steps as the Object[] pointerDown, invoking POINTER_MOVE instead. The type-code
    // handling appears in three copies that must stay in step.
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (varargs == null) {
      throw new NullPointerException("invalid values: null is not allowed");
    }
    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long fptr = Library.getInterface(engineRef, targetRef, IFACE);
    final UInt8 fmt[] = UInt8.newArray(varargs.length + 1);
    final PointerDownMoveUpParameters params = new PointerDownMoveUpParameters();
    // The same one-slot-per-value, same-order rule applies: the codes and slots built here must
    // line up index by index with the fill loop below.
    for (int i = 0; i < varargs.length; ++i) {
      if (varargs[i] == null) {
        throw new NullPointerException("invalid values[" + i + "]: null is not allowed");
      }
      if (varargs[i] instanceof Float) {
        fmt[i].set(70); /* 'F' */
        params.addArgF();
      } else if (varargs[i] instanceof Integer) {
        fmt[i].set(73); /* 'I' */
        params.addArgI();
      } else if (varargs[i] instanceof Long) {
        fmt[i].set(74); /* 'J' */
        params.addArgJ();
      } else {
        throw new IllegalArgumentException("invalid values[" + i + "]: allowed Float, Integer, or Long");
      }
    }
    fmt[varargs.length].set(0);
    params.engine.set(engineRef);
    params.target.set(targetRef);
    params.deviceId.set(deviceId);
    params.pointerId.set(pointerId);
    params.format.set(fmt[0]);
    for (int i = 0; i < varargs.length; ++i) {
      if (varargs[i] instanceof Float) {
        params.getArgF(i).set(((Float)varargs[i]).floatValue());
      } else if (varargs[i] instanceof Integer) {
        params.getArgI(i).set(((Integer)varargs[i]).intValue());
      } else if (varargs[i] instanceof Long) {
        params.getArgJ(i).set(((Long)varargs[i]).longValue());
      }
    }
    if (!Library.invokeBooleanInterfaceFunction(engineRef, fptr, POINTER_MOVE, params)) {
      Library.getError(engineRef);
    }
  }
  public final void pointerUp(
      EngineObject target,
      long deviceId,
      long pointerId,
      Object[] varargs
  ) throws NotPermittedFromThisThreadException {
    // Same steps as the Object[] pointerDown, invoking POINTER_UP. The element checks and the
    // zero-terminated codes are identical.
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (varargs == null) {
      throw new NullPointerException("invalid values: null is not allowed");
    }
    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long fptr = Library.getInterface(engineRef, targetRef, IFACE);
    final UInt8 fmt[] = UInt8.newArray(varargs.length + 1);
    final PointerDownMoveUpParameters params = new PointerDownMoveUpParameters();
    for (int i = 0; i < varargs.length; ++i) {
      if (varargs[i] == null) {
        throw new NullPointerException("invalid values[" + i + "]: null is not allowed");
      }
      if (varargs[i] instanceof Float) {
        fmt[i].set(70); /* 'F' */
        params.addArgF();
      } else if (varargs[i] instanceof Integer) {
        fmt[i].set(73); /* 'I' */
        params.addArgI();
      } else if (varargs[i] instanceof Long) {
        fmt[i].set(74); /* 'J' */
        params.addArgJ();
      } else {
        throw new IllegalArgumentException("invalid values[" + i + "]: allowed Float, Integer, or Long");
      }
    }
    fmt[varargs.length].set(0);
    params.engine.set(engineRef);
    params.target.set(targetRef);
    params.deviceId.set(deviceId);
    params.pointerId.set(pointerId);
    params.format.set(fmt[0]);
    for (int i = 0; i < varargs.length; ++i) {
      if (varargs[i] instanceof Float) {
        params.getArgF(i).set(((Float)varargs[i]).floatValue());
      } else if (varargs[i] instanceof Integer) {
        params.getArgI(i).set(((Integer)varargs[i]).intValue());
      } else if (varargs[i] instanceof Long) {
        params.getArgJ(i).set(((Long)varargs[i]).longValue());
      }
    }
    // Uses the format-string index POINTER_UP, not POINTER_UP_A_F, which the float-array and
    // no-value overloads use.
    if (!Library.invokeBooleanInterfaceFunction(engineRef, fptr, POINTER_UP, params)) {
      Library.getError(engineRef);
    }
  }
  /* float array overloads */
  public final void pointerDown(
      EngineObject target,
      long deviceId,
      long pointerId,
      float[] varargs
  ) throws NotPermittedFromThisThreadException {
    // Float-array form of pointer down. Values go across as 32-bit floats with an explicit count
    // instead of type codes.
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (varargs == null) {
      throw new NullPointerException("invalid values: null is not allowed");
    }
    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long fptr = Library.getInterface(engineRef, targetRef, IFACE);
    // The float array is converted to a Float32 array. values is set from its first element and
    // count from its length; for example, {10f, 20f} gives count 2.
    final Float32 values[] = Float32.newArray(varargs);
    final PointerDownMoveUpA_fParameters params = new PointerDownMoveUpA_fParameters();
    params.engine.set(engineRef);
    params.target.set(targetRef);
    params.deviceId.set(deviceId);
    params.pointerId.set(pointerId);
    params.values.set(values[0]);
    params.count.set(values.length);
    // POINTER_DOWN_A_F is a separate index from POINTER_DOWN, so the callee receives the
    // values-plus-count layout rather than a format string.
    if (!Library.invokeBooleanInterfaceFunction(engineRef, fptr, POINTER_DOWN_A_F, params)) {
      Library.getError(engineRef);
    }
  }
  public final void pointerMove(
      EngineObject target,
      long deviceId,
      long pointerId,
      float[] varargs
  ) throws NotPermittedFromThisThreadException {
    // Float-array form of pointer move. It follows the same steps as the float pointerDown and
    // invokes POINTER_MOVE_A_F.
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (varargs == null) {
      throw new NullPointerException("invalid values: null is not allowed");
    }
    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long fptr = Library.getInterface(engineRef, targetRef, IFACE);
    final Float32 values[] = Float32.newArray(varargs);
    final PointerDownMoveUpA_fParameters params = new PointerDownMoveUpA_fParameters();
    params.engine.set(engineRef);
    params.target.set(targetRef);
    params.deviceId.set(deviceId);
    params.pointerId.set(pointerId);
    params.values.set(values[0]);
    params.count.set(values.length);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, fptr, POINTER_MOVE_A_F, params)) {
      Library.getError(engineRef);
    }
  }
  public final void pointerUp(
      EngineObject target,
      long deviceId,
      long pointerId,
      float[] varargs
  ) throws NotPermittedFromThisThreadException {
    // Float-array form of pointer up. It follows the same steps as the float pointerDown and
    // invokes POINTER_UP_A_F.
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (varargs == null) {
      throw new NullPointerException("invalid values: null is not allowed");
    }
    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long fptr = Library.getInterface(engineRef, targetRef, IFACE);
    final Float32 values[] = Float32.newArray(varargs);
    final PointerDownMoveUpA_fParameters params = new PointerDownMoveUpA_fParameters();
    params.engine.set(engineRef);
    params.target.set(targetRef);
    params.deviceId.set(deviceId);
    params.pointerId.set(pointerId);
    params.values.set(values[0]);
    params.count.set(values.length);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, fptr, POINTER_UP_A_F, params)) {
      Library.getError(engineRef);
    }
  }
  public final void pointerUp(
      EngineObject target,
      long deviceId,
      long pointerId
  ) throws NotPermittedFromThisThreadException {
    // Pointer up with no sample values. It reuses the float-array holder and index, sets count to
    // 0 and never sets values.
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long fptr = Library.getInterface(engineRef, targetRef, IFACE);
    final PointerDownMoveUpA_fParameters params = new PointerDownMoveUpA_fParameters();
    params.engine.set(engineRef);
    params.target.set(targetRef);
    params.deviceId.set(deviceId);
    params.pointerId.set(pointerId);
    params.count.set(0);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, fptr, POINTER_UP_A_F, params)) {
      Library.getError(engineRef);
    }
  }
  public final void pointerCancel(
      EngineObject target,
      long deviceId,
      long pointerId
  ) throws NotPermittedFromThisThreadException {
    // Cancel carries only the device and pointer ids, with no sample values and no format.
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long fptr = Library.getInterface(engineRef, targetRef, IFACE);
    final PointerCancelParameters params = new PointerCancelParameters();
    params.engine.set(engineRef);
    params.target.set(targetRef);
    params.deviceId.set(deviceId);
    params.pointerId.set(pointerId);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, fptr, POINTER_CANCEL, params)) {
      Library.getError(engineRef);
    }
  }

  public final void clearStrokes(
      EngineObject target
  ) {
    // Needs only the target; the call sends the engine and target references and nothing else.
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    final long engineRef = target.getEngine().getNativeReference();
    final long targetRef = target.getNativeReference();
    final long fptr = Library.getInterface(engineRef, targetRef, IFACE);
    final DefaultParameters params = new DefaultParameters();
    params.engine.set(engineRef);
    params.target.set(targetRef);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, fptr, CLEAR_STROKES, params)) {
      Library.getError(engineRef);
    }
  }
  public final InkStroke detachStrokeAt(
      EngineObject target,
      int index
  ) {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    // Only negative indexes are rejected here; an index past the end is not checked on the Java
    // side.
    if (index < 0) {
      throw new IndexOutOfBoundsException("invalid index: must be >= 0");
    }
    // The Engine object itself is kept, not just its reference, because the factory call below
    // needs it.
    final Engine engine = target.getEngine();
    final long engineRef = engine.getNativeReference();
    final long targetRef = target.getNativeReference();
    final long fptr = Library.getInterface(engineRef, targetRef, IFACE);
    final DetachStrokeAtParameters params = new DetachStrokeAtParameters();
    params.engine.set(engineRef);
    params.target.set(targetRef);
    params.index.set(index);
    // The call returns a native reference, and 0 marks failure, which triggers getError.
    final long res = Library.invokePointerInterfaceFunction(engineRef, fptr, DETACH_STROKE_AT, params);
    if (res == 0) {
      Library.getError(engineRef);
    }
    // Wraps the returned reference as an engine object belonging to the target's engine. The cast
    // throws ClassCastException if the factory produces some other type.
    return (InkStroke)EngineObjectFactory.create(engine, res);
  }

}
