/*
 * Numbers the math module's interfaces from 2050 up, in declaration order: VO_IMathTerminalNode is
 * 2051 and VO_IMathBorderNode is 2056. Each node invoker passes one of these values to
 * Library.getInterface to find the function table it calls.
 */
package com.evtatec.internal.math;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Interfaces of the math module.
 */
public final class VO_MATH_I extends TypeSafeEnum
{
  private static final long serialVersionUID = 1L;

  public static final VO_MATH_I VO_IMathGrammar = new VO_MATH_I(2050);
  public static final VO_MATH_I VO_IMathTerminalNode = new VO_MATH_I();
  public static final VO_MATH_I VO_IMathNonTerminalNode = new VO_MATH_I();
  public static final VO_MATH_I VO_IMathRuleNode = new VO_MATH_I();
  public static final VO_MATH_I VO_IMathTableNode = new VO_MATH_I();
  public static final VO_MATH_I VO_IMathCellNode = new VO_MATH_I();
  public static final VO_MATH_I VO_IMathBorderNode = new VO_MATH_I();

  private VO_MATH_I()
  {
  }

  private VO_MATH_I(int value)
  {
    super(value);
  }
}
