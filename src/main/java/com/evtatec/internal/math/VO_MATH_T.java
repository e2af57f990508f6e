/*
 * Numbers the math module's native types from 2000 up, in declaration order: VO_MathTerminalNode
 * is 2001 and VO_MathBorderNode is 2006. ServiceInitializer registers each value with its Java
 * class, so reordering changes which class a node gets.
 */
package com.evtatec.internal.math;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Native types of the math module.
 */
public final class VO_MATH_T extends TypeSafeEnum
{
  private static final long serialVersionUID = 1L;

  public static final VO_MATH_T VO_MathGrammar = new VO_MATH_T(2000);
  public static final VO_MATH_T VO_MathTerminalNode = new VO_MATH_T();
  public static final VO_MATH_T VO_MathNonTerminalNode = new VO_MATH_T();
  public static final VO_MATH_T VO_MathRuleNode = new VO_MATH_T();
  public static final VO_MATH_T VO_MathTableNode = new VO_MATH_T();
  public static final VO_MATH_T VO_MathCellNode = new VO_MATH_T();
  public static final VO_MATH_T VO_MathBorderNode = new VO_MATH_T();

  private VO_MATH_T()
  {
  }

  private VO_MATH_T(int value)
  {
    super(value);
  }
}
