package com.evtatec.configurationmanager;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * The kind of input that a configuration sets a recognizer up for.
 */
public final class ConfigurationType extends TypeSafeEnum
{
  private static final long serialVersionUID = 1L;

  public static final ConfigurationType TEXT = new ConfigurationType();
  public static final ConfigurationType MATH = new ConfigurationType();
  public static final ConfigurationType MUSIC = new ConfigurationType();
  public static final ConfigurationType SHAPE = new ConfigurationType();
  public static final ConfigurationType ANALYZER = new ConfigurationType();

  private ConfigurationType()
  {
  }
}
