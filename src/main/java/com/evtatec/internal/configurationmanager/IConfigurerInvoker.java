/*
 * Forwards configurer calls to the engine through the shared Strings helpers, each naming a slot
 * of the configurer interface table by its function index. Up to two string arguments go in a
 * Strings.Parameters. getMessages reads its string result in two calls, while the two getters turn
 * a returned native pointer into a new Java wrapper.
 */
package com.evtatec.internal.configurationmanager;

import com.evtatec.configurationmanager.ConfigurationManager;
import com.evtatec.engine.EngineObject;
import com.evtatec.internal.engine.EngineObjectFactory;

/**
 * Invoker class for {@link VO_CONFIGURATIONMANAGER_I#VO_IConfigurer}. The callers have checked
 * the arguments.
 */
public final class IConfigurerInvoker
{
  /**
   * Interface id passed to Library.getInterface to find the configurer's function table on each
   * call.
   */
  private static final int IFACE = VO_CONFIGURATIONMANAGER_I.VO_IConfigurer.getValue();

  /**
   * Slot indices into that table, passed as the function number, so each must match its native
   * function's position.
   */
  private static final int APPLY = 0;
  private static final int EXEC = 1;
  private static final int GET_MESSAGES = 2;
  private static final int CLEAR_MESSAGES = 3;
  private static final int GET_CONFIGURABLE = 4;
  private static final int GET_CONFIGURATION_MANAGER = 5;

  public final void apply(EngineObject target, String bundleName, String configurationName)
  {
    Strings.invoke(target, IFACE, APPLY, new Strings.Parameters(target, bundleName, configurationName));
  }

  public final void exec(EngineObject target, String configurationScript)
  {
    // Only one string is sent; string2 stays unset because Parameters skips null strings.
    Strings.invoke(target, IFACE, EXEC, new Strings.Parameters(target, configurationScript, null));
  }

  public final String getMessages(EngineObject target)
  {
    return Strings.get(target, IFACE, GET_MESSAGES, new Strings.Parameters(target, null, null));
  }

  public final void clearMessages(EngineObject target)
  {
    Strings.invoke(target, IFACE, CLEAR_MESSAGES, new Strings.Parameters(target, null, null));
  }

  /**
   * Returns a new wrapper of the object this configurer sets up, of the class of its type.
   */
  public final EngineObject getConfigurable(EngineObject target)
  {
    // getPointer hands a zero result to Library.getError; the pointer is then wrapped in the class
    // registered for the native type the engine reports, or in a plain EngineObject.
    final long result = Strings.getPointer(target, IFACE, GET_CONFIGURABLE, new Strings.Parameters(target, null, null));
    return EngineObjectFactory.create(target.getEngine(), result);
  }

  public final ConfigurationManager getConfigurationManager(EngineObject target)
  {
    final long result = Strings.getPointer(target, IFACE, GET_CONFIGURATION_MANAGER, new Strings.Parameters(target, null, null));
    // The class is fixed here, so the wrapper is a ConfigurationManager whatever native type the
    // engine reports, and the cast holds.
    return (ConfigurationManager) EngineObjectFactory.create(target.getEngine(), ConfigurationManager.class, result);
  }
}
