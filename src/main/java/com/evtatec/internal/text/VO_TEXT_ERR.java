package com.evtatec.internal.text;

import com.evtatec.internal.engine.TypeSafeEnum;
import com.evtatec.internal.engine.VO_ENGINE_ERR;

/**
 * Error codes of the text module: invalid states, with the module number 1 in bits 16 and up.
 */
public final class VO_TEXT_ERR extends TypeSafeEnum
{
  private static final long serialVersionUID = 1L;

  public static final VO_TEXT_ERR VO_MISSING_ALPHABET_KNOWLEDGE = new VO_TEXT_ERR(VO_ENGINE_ERR.VO_INVALID_STATE.getValue() | 0x10000);
  public static final VO_TEXT_ERR VO_MISSING_SOURCE = new VO_TEXT_ERR();

  private VO_TEXT_ERR()
  {
  }

  private VO_TEXT_ERR(int value)
  {
    super(value);
  }
}
