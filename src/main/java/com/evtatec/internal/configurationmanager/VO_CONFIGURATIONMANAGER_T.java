/*
 * Type-safe constants for the native type ids of the configuration manager module.
 */
package com.evtatec.internal.configurationmanager;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Native types of the configuration manager module.
 */
public final class VO_CONFIGURATIONMANAGER_T extends TypeSafeEnum
{
  private static final long serialVersionUID = 1L;

  public static final VO_CONFIGURATIONMANAGER_T VO_ConfigurationManager = new VO_CONFIGURATIONMANAGER_T(3500);
  /**
   * Built by the no-argument constructor, so its value comes from TypeSafeEnum and is not given
   * here.
   */
  public static final VO_CONFIGURATIONMANAGER_T VO_Configurer = new VO_CONFIGURATIONMANAGER_T();

  private VO_CONFIGURATIONMANAGER_T()
  {
  }

  private VO_CONFIGURATIONMANAGER_T(int value)
  {
    super(value);
  }
}
