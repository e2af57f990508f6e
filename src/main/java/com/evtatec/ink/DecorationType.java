/*
 * Type-safe enumeration of the end marks an arc stroke can carry: no mark, or an arrow head.
 */
package com.evtatec.ink;

import com.evtatec.internal.engine.TypeSafeEnum;

public final class DecorationType extends TypeSafeEnum
{
  private static final long serialVersionUID = 1L;

  /**
   * The private constructor in a final class makes NONE and ARROW_HEAD the only instances.
   */
  private DecorationType()
  {
  }

  public static final DecorationType NONE = new DecorationType();

  public static final DecorationType ARROW_HEAD = new DecorationType();
}
