/*
 * Registers the predictor type with EngineObjectFactory when the class initializes. Calling the
 * empty initialize() forces that initialization, which the JVM performs at most once.
 */
package com.evtatec.internal.prediction;

import com.evtatec.internal.engine.EngineObjectFactory;

public final class ServiceInitializer
{
  static Class predictorClass;
  
  private ServiceInitializer() {}
  
  public static final void initialize() {}
  
  // Registers the Predictor class with the engine object factory.
  static
  {
    // predictorClass starts as null, so loadClass runs here and the result is cached in that
    // field. The single-argument Class.forName also initializes the named class.
    EngineObjectFactory.register(VO_PREDICTION_T.VO_Predictor.getValue(), predictorClass == null ? predictorClass = loadClass("com.evtatec.prediction.Predictor") : predictorClass);
  }
  
  static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      // NoClassDefFoundError is an Error, so the static block rethrows it unchanged and leaves
      // this class unusable.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
}
