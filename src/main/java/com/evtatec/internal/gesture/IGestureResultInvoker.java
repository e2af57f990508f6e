/*
 * Reads the properties of a native gesture result through the engine's interface table. Each
 * public method rejects a null target, resolves the native engine and target references, and looks
 * up the VO_IGestureResult interface. It then fills a parameter list and invokes one function by
 * its slot index, calling Library.getError when the result equals that call's failure sentinel.
 * Integer codes become enum constants through TypeSafeEnum.valueOf, and returned pointers are
 * wrapped by EngineObjectFactory. The class holds no instance state; the only shared state is the
 * three static Class caches.
 */
package com.evtatec.internal.gesture;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.geometry.Point;
import com.evtatec.gesture.GestureGeometry;
import com.evtatec.gesture.GestureIntent;
import com.evtatec.gesture.GestureType;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.TypeSafeEnum;
import com.evtatec.internal.geometry.voPoint;

public final class IGestureResultInvoker
{
  /**
   * Interface identifier that every method passes to Library.getInterface to obtain the native
   * gesture-result interface for the target.
   */
  private static final int IFACE = VO_GESTURE_I.VO_IGestureResult.getValue();
  /**
   * Lazily filled caches of the enum classes, so Class.forName runs only on the first call of
   * getGeometry, getType or getIntent.
   */
  private static Class gestureGeometryClass;
  private static Class gestureTypeClass;
  private static Class gestureIntentClass;

  /**
   * Function slot indices passed to the Library invoke calls; each method uses exactly one, so
   * changing a value makes that method call a different native function.
   */
  private static final int GET_INTENT = 0;
  private static final int GET_TYPE = 1;
  private static final int GET_GEOMETRY = 2;
  private static final int GET_SCORE = 3;
  private static final int GET_SELECTION = 4;
  private static final int GET_BEFORE_SELECTION = 5;
  private static final int GET_AFTER_SELECTION = 6;
  private static final int GET_FIRST_STROKE = 7;
  private static final int GET_LAST_STROKE = 8;
  private static final int GET_HOT_SPOT = 9;

  // Resolves a class by name, turning a missing class into NoClassDefFoundError.
  private static Class loadClass(String className)
  {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      // NoClassDefFoundError has no constructor that takes a cause, so initCause attaches the
      // ClassNotFoundException before it is thrown.
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * Invokes slot 6 as a pointer function; a returned 0 is treated as failure and reported through
   * Library.getError before the pointer is wrapped.
   */
  public final EngineObject getAfterSelection(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException, LimitExceededException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    // The Engine itself is kept, not just its reference, because EngineObjectFactory.create needs
    // it to build the wrapper.
    Engine engine = target.getEngine();
    long engineRef = engine.getNativeReference();
    long targetRef = target.getNativeReference();
    long iface = Library.getInterface(engineRef, targetRef, IFACE);
    DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    long result = Library.invokePointerInterfaceFunction(engineRef, iface, GET_AFTER_SELECTION, parameters);
    if (result == 0L)
      Library.getError(engineRef);
    // Library.getType reads the runtime type code of the returned native object, so the factory
    // can choose the Java class registered for that code, as ServiceInitializer does for the
    // gesture types.
    return EngineObjectFactory.create(engine, Library.getType(engineRef, result), result);
  }

  /**
   * Same steps as getAfterSelection, but through slot 5.
   */
  public final EngineObject getBeforeSelection(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException, LimitExceededException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    Engine engine = target.getEngine();
    long engineRef = engine.getNativeReference();
    long targetRef = target.getNativeReference();
    long iface = Library.getInterface(engineRef, targetRef, IFACE);
    DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    long result = Library.invokePointerInterfaceFunction(engineRef, iface, GET_BEFORE_SELECTION, parameters);
    if (result == 0L)
      Library.getError(engineRef);
    return EngineObjectFactory.create(engine, Library.getType(engineRef, result), result);
  }

  /**
   * Returns the int from slot 7 unchanged; only -1 counts as failure, so 0 and any other value are
   * passed through.
   */
  public final int getFirstStroke(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long iface = Library.getInterface(engineRef, targetRef, IFACE);
    DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    int result = Library.invokeIntInterfaceFunction(engineRef, iface, GET_FIRST_STROKE, parameters);
    if (result == -1)
      Library.getError(engineRef);
    return result;
  }

  /**
   * Reads an integer code from slot 2 and maps it to the matching GestureGeometry constant.
   */
  public final GestureGeometry getGeometry(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long iface = Library.getInterface(engineRef, targetRef, IFACE);
    DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    int result = Library.invokeIntInterfaceFunction(engineRef, iface, GET_GEOMETRY, parameters);
    if (result == -1)
      Library.getError(engineRef);
    Class enumClass;
    // On the first call the cache is null, so the class is loaded by name and stored; later calls
    // reuse the cached Class.
    if (gestureGeometryClass == null) {
      enumClass = loadClass("com.evtatec.gesture.GestureGeometry");
      gestureGeometryClass = enumClass;
    }
    else {
      enumClass = gestureGeometryClass;
    }
    // TypeSafeEnum.valueOf returns an array, and its first element is cast to GestureGeometry.
    return (GestureGeometry)TypeSafeEnum.valueOf(enumClass, result)[0];
  }

  /**
   * Unlike the other methods, this one uses a parameter list with an extra output pointer, and
   * success is reported as a boolean rather than a sentinel value.
   */
  public final Point getHotSpot(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long iface = Library.getInterface(engineRef, targetRef, IFACE);
    // The caller allocates the point and passes it by pointer so that the native function can
    // write the x and y coordinates into it.
    voPoint point = new voPoint();
    GetPointParameters parameters = new GetPointParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.point.set(point);
    boolean success = Library.invokeBooleanInterfaceFunction(engineRef, iface, GET_HOT_SPOT, parameters);
    if (!success)
      Library.getError(engineRef);
    // Reads both coordinates from the filled voPoint and returns them in a new Point.
    return new Point(point.x.get(), point.y.get());
  }

  /**
   * Reads an integer code from slot 0 and maps it to a GestureIntent, loading and caching the
   * class on first use.
   */
  public final GestureIntent getIntent(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long iface = Library.getInterface(engineRef, targetRef, IFACE);
    DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    int result = Library.invokeIntInterfaceFunction(engineRef, iface, GET_INTENT, parameters);
    if (result == -1)
      Library.getError(engineRef);
    Class enumClass;
    if (gestureIntentClass == null) {
      enumClass = loadClass("com.evtatec.gesture.GestureIntent");
      gestureIntentClass = enumClass;
    }
    else {
      enumClass = gestureIntentClass;
    }
    return (GestureIntent)TypeSafeEnum.valueOf(enumClass, result)[0];
  }

  /**
   * Returns the int from slot 8; like getFirstStroke, only -1 is treated as failure.
   */
  public final int getLastStroke(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long iface = Library.getInterface(engineRef, targetRef, IFACE);
    DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    int result = Library.invokeIntInterfaceFunction(engineRef, iface, GET_LAST_STROKE, parameters);
    if (result == -1)
      Library.getError(engineRef);
    return result;
  }

  /**
   * Slot 3 returns a float; any negative value counts as failure, so 0.0 and every positive score
   * are returned as they are.
   */
  public final float getScore(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long iface = Library.getInterface(engineRef, targetRef, IFACE);
    DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    float score = Library.invokeFloatInterfaceFunction(engineRef, iface, GET_SCORE, parameters);
    if (score < 0.0F)
      Library.getError(engineRef);
    return score;
  }

  /**
   * Same pointer-and-wrap steps as getAfterSelection, but through slot 4.
   */
  public final EngineObject getSelection(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException, LimitExceededException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    Engine engine = target.getEngine();
    long engineRef = engine.getNativeReference();
    long targetRef = target.getNativeReference();
    long iface = Library.getInterface(engineRef, targetRef, IFACE);
    DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    long result = Library.invokePointerInterfaceFunction(engineRef, iface, GET_SELECTION, parameters);
    if (result == 0L)
      Library.getError(engineRef);
    return EngineObjectFactory.create(engine, Library.getType(engineRef, result), result);
  }

  /**
   * Reads an integer code from slot 1 and maps it to a GestureType, loading and caching the class
   * on first use.
   */
  public final GestureType getType(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target == null)
      throw new NullPointerException("invalid target: null is not allowed");
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long iface = Library.getInterface(engineRef, targetRef, IFACE);
    DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    int result = Library.invokeIntInterfaceFunction(engineRef, iface, GET_TYPE, parameters);
    if (result == -1)
      Library.getError(engineRef);
    Class enumClass;
    if (gestureTypeClass == null) {
      enumClass = loadClass("com.evtatec.gesture.GestureType");
      gestureTypeClass = enumClass;
    }
    else {
      enumClass = gestureTypeClass;
    }
    return (GestureType)TypeSafeEnum.valueOf(enumClass, result)[0];
  }


  /**
   * Parameter list for every call except getHotSpot; it carries only the engine and target
   * references, which are set before each invocation.
   */
  private static final class DefaultParameters extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
  }

  /**
   * Parameter list for getHotSpot: the engine and target references plus a pointer to the voPoint
   * that receives the result.
   */
  private static final class GetPointParameters extends ParameterList {

      final OpaquePointer engine;
      final OpaquePointer target;
      final Pointer point;

      /**
       * Although private, this constructor can be called from the enclosing class, as getHotSpot
       * does.
       */
      private GetPointParameters() {
          this.engine = new OpaquePointer();
          this.target = new OpaquePointer();
          this.point = new Pointer();
      }

  }

}
