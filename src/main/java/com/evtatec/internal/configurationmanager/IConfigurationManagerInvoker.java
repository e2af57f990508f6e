/*
 * Calls the native configuration manager interface to edit the search path and environment, list
 * bundles and configurations, read a configuration's type and script, and apply or build a
 * configurer. Every call goes through the Strings helper. Its Parameters carry the target, two
 * string slots and an extra slot named other. Methods put a directory, variable or bundle name in
 * the first slot and a value or configuration name in the second, and other carries either a list
 * index or a configurable's native reference.
 */
package com.evtatec.internal.configurationmanager;

import com.evtatec.configurationmanager.ConfigurationType;
import com.evtatec.configurationmanager.Configurer;
import com.evtatec.engine.EngineObject;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Invoker class for {@link VO_CONFIGURATIONMANAGER_I#VO_IConfigurationManager}. The callers
 * have checked the arguments.
 */
public final class IConfigurationManagerInvoker
{
  private static final int IFACE = VO_CONFIGURATIONMANAGER_I.VO_IConfigurationManager.getValue();

  /**
   * These numbers are passed as the native function index, so each must stay in step with the
   * interface's function order.
   */
  private static final int ADD_SEARCH_DIR = 0;
  private static final int CLEAR_SEARCH_PATH = 1;
  private static final int GET_ENV = 2;
  private static final int SET_ENV = 3;
  private static final int GET_BUNDLE_COUNT = 4;
  private static final int GET_BUNDLE_AT = 5;
  private static final int GET_CONFIGURATION_COUNT = 6;
  private static final int GET_CONFIGURATION_AT = 7;
  private static final int GET_CONFIGURATION_TYPE = 8;
  private static final int GET_CONFIGURATION_SCRIPT = 9;
  private static final int CONFIGURE = 10;
  private static final int CREATE_CONFIGURER = 11;

  public final void addSearchDir(EngineObject target, String dirName)
  {
    Strings.invoke(target, IFACE, ADD_SEARCH_DIR, new Strings.Parameters(target, dirName, null));
  }

  public final void clearSearchPath(EngineObject target)
  {
    // Both string slots are null because clearing the search path takes no name.
    Strings.invoke(target, IFACE, CLEAR_SEARCH_PATH, new Strings.Parameters(target, null, null));
  }

  public final String getEnv(EngineObject target, String name)
  {
    return Strings.get(target, IFACE, GET_ENV, new Strings.Parameters(target, name, null));
  }

  public final void setEnv(EngineObject target, String name, String value)
  {
    Strings.invoke(target, IFACE, SET_ENV, new Strings.Parameters(target, name, value));
  }

  public final String[] listBundles(EngineObject target)
  {
    // Bundles have no parent name, so both the count call and each index call pass null where
    // listConfigurations passes the bundle name.
    return list(target, null, GET_BUNDLE_COUNT, GET_BUNDLE_AT);
  }

  public final String[] listConfigurations(EngineObject target, String bundleName)
  {
    return list(target, bundleName, GET_CONFIGURATION_COUNT, GET_CONFIGURATION_AT);
  }

  /**
   * Reads the count, then the name at each index.
   */
  private String[] list(EngineObject target, String bundleName, int countFunction, int atFunction)
  {
    // The array is sized by the count call: a count of 0 gives an empty array and no index calls,
    // while a count of 3 leads to index calls with other set to 0, 1 and 2.
    final String[] names = new String[Strings.getInt(target, IFACE, countFunction, new Strings.Parameters(target, bundleName, null))];
    for (int i = 0; i < names.length; i++)
    {
      // Each index gets a fresh Parameters object, so only other differs from one call to the
      // next.
      final Strings.Parameters parameters = new Strings.Parameters(target, bundleName, null);
      parameters.other.set(i);
      names[i] = Strings.get(target, IFACE, atFunction, parameters);
    }
    return names;
  }

  public final ConfigurationType getConfigurationType(EngineObject target, String bundleName, String configurationName)
  {
    final int type = Strings.getInt(target, IFACE, GET_CONFIGURATION_TYPE, new Strings.Parameters(target, bundleName, configurationName));
    // TypeSafeEnum.valueOf returns an array, and its first element is taken as the type.
    return (ConfigurationType) TypeSafeEnum.valueOf(ConfigurationType.class, type)[0];
  }

  public final String getConfigurationScript(EngineObject target, String bundleName, String configurationName)
  {
    return Strings.get(target, IFACE, GET_CONFIGURATION_SCRIPT, new Strings.Parameters(target, bundleName, configurationName));
  }

  public final void configure(EngineObject target, String bundleName, String configurationName, EngineObject configurable)
  {
    final Strings.Parameters parameters = new Strings.Parameters(target, bundleName, configurationName);
    // configure passes the configurable's native reference in other, next to the bundle and
    // configuration names.
    parameters.other.set(configurable.getNativeReference());
    Strings.invoke(target, IFACE, CONFIGURE, parameters);
  }

  public final Configurer createConfigurer(EngineObject target, EngineObject configurable)
  {
    final Strings.Parameters parameters = new Strings.Parameters(target, null, null);
    parameters.other.set(configurable.getNativeReference());
    // The pointer returned by CREATE_CONFIGURER is wrapped by the factory as a Configurer, named
    // here by class rather than by a type id.
    final long result = Strings.getPointer(target, IFACE, CREATE_CONFIGURER, parameters);
    return (Configurer) EngineObjectFactory.create(target.getEngine(), Configurer.class, result);
  }
}
