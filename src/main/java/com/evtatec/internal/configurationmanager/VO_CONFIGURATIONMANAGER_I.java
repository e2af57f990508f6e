/*
 * Type-safe constants for the interface ids of the configuration manager module, which the
 * invokers pass when looking up function tables.
 */
package com.evtatec.internal.configurationmanager;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Interfaces of the configuration manager module.
 */
public final class VO_CONFIGURATIONMANAGER_I extends TypeSafeEnum
{
  private static final long serialVersionUID = 1L;

  public static final VO_CONFIGURATIONMANAGER_I VO_IConfigurationManager = new VO_CONFIGURATIONMANAGER_I(3520);
  /**
   * Built by the no-argument constructor, so its value comes from TypeSafeEnum.
   */
  public static final VO_CONFIGURATIONMANAGER_I VO_IConfigurer = new VO_CONFIGURATIONMANAGER_I();

  private VO_CONFIGURATIONMANAGER_I()
  {
  }

  private VO_CONFIGURATIONMANAGER_I(int value)
  {
    super(value);
  }
}
