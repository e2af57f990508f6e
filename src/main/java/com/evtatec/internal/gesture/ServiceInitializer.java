/*
 * Registers the Java classes for the gesture module's native type codes with EngineObjectFactory.
 * The registration runs in a static initializer, so it happens once, when the class is first
 * initialized. Calling the empty initialize() forces that initialization, and later calls do
 * nothing. Each class is loaded by name; a missing class raises NoClassDefFoundError, which aborts
 * initialization of this class.
 */
package com.evtatec.internal.gesture;

import com.evtatec.internal.engine.EngineObjectFactory;

public final class ServiceInitializer
{
  private static Class inkSamplerClass;
  private static Class gestureRecognizerClass;
  private static Class gestureResultsClass;
  private static Class gestureResultClass;

  // Registration runs once, when the class is first initialized.
  static
  {
    // Each of the four type codes from VO_GESTURE_T is paired with the class of the same name, so
    // EngineObjectFactory.create can build that class for objects of that type.
    int inkSamplerType = VO_GESTURE_T.VO_InkSampler.getValue();
    Class localClass;
    if (inkSamplerClass == null) { localClass = loadClass("com.evtatec.gesture.InkSampler");
      inkSamplerClass = localClass; } else { localClass = inkSamplerClass; }
    EngineObjectFactory.register(inkSamplerType, localClass);
    int recognizerType = VO_GESTURE_T.VO_GestureRecognizer.getValue();
    if (gestureRecognizerClass == null) { localClass = loadClass("com.evtatec.gesture.GestureRecognizer");
      gestureRecognizerClass = localClass; } else { localClass = gestureRecognizerClass; }
    EngineObjectFactory.register(recognizerType, localClass);
    int resultsType = VO_GESTURE_T.VO_GestureResults.getValue();
    if (gestureResultsClass == null) { localClass = loadClass("com.evtatec.gesture.GestureResults");
      gestureResultsClass = localClass; } else { localClass = gestureResultsClass; }
    EngineObjectFactory.register(resultsType, localClass);
    int resultType = VO_GESTURE_T.VO_GestureResult.getValue();
    if (gestureResultClass == null) { localClass = loadClass("com.evtatec.gesture.GestureResult");
      gestureResultClass = localClass; } else { localClass = gestureResultClass; }
    EngineObjectFactory.register(resultType, localClass);
  }

  // Resolves a class by name, turning a missing class into NoClassDefFoundError.
  private static Class loadClass(String className)
  {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * The body is empty on purpose: the first call to a static method initializes the class, which
   * runs the registration block above.
   */
  public static final void initialize()
  {
  }
}
