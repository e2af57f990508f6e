package com.evtatec.configurationmanager;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * The kind of input that a configuration sets a recognizer up for. Its constants are those of
 * the engine's configuration types; none is used by this binding yet.
 */
public final class ConfigurationType extends TypeSafeEnum
{
  private static final long serialVersionUID = 1L;

  private ConfigurationType()
  {
  }
}
