/*
 * Type-safe inksearch error codes, which ServiceInitializer maps to MissingIndexException and
 * MissingQueryException.
 */
package com.evtatec.internal.inksearch;

import com.evtatec.internal.engine.TypeSafeEnum;
import com.evtatec.internal.engine.VO_ENGINE_ERR;

public final class VO_INKSEARCH_ERR extends TypeSafeEnum
{
  private static final long serialVersionUID = 1L;
  /**
   * OR-ing in 0x30000 keeps the low 16 bits of the invalid-state code and sets bits 16 and 17.
   */
  public static final VO_INKSEARCH_ERR VO_MISSING_INDEX = new VO_INKSEARCH_ERR(VO_ENGINE_ERR.VO_INVALID_STATE.getValue() | 0x30000);
  // takes the value following VO_MISSING_INDEX
  public static final VO_INKSEARCH_ERR VO_MISSING_QUERY = new VO_INKSEARCH_ERR();

  private VO_INKSEARCH_ERR()
  {
  }

  private VO_INKSEARCH_ERR(int value)
  {
    super(value);
  }
}
