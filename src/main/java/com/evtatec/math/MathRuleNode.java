package com.evtatec.math;

import com.evtatec.engine.Engine;
import com.evtatec.internal.math.IMathRuleNodeInvoker;

/**
 * A node of the parse tree made by a grammar rule, such as "fraction", from its children.
 */
public class MathRuleNode extends MathNode
{
  private static final IMathRuleNodeInvoker iMathRuleNodeInvoker = new IMathRuleNodeInvoker();

  MathRuleNode(final Engine engine, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(engine, nativeReference);
  }

  /**
   * Returns the name of the rule.
   */
  public final String getName() throws IllegalStateException
  {
    return iMathRuleNodeInvoker.getName(this);
  }

  /**
   * Returns the number of children.
   */
  public final int getChildCount() throws IllegalStateException
  {
    return iMathRuleNodeInvoker.getChildCount(this);
  }

  /**
   * Returns a new wrapper of the child at index, which the caller disposes of.
   */
  public final MathNode getChildAt(final int index) throws IllegalStateException, IndexOutOfBoundsException
  {
    return iMathRuleNodeInvoker.getChildAt(this, index);
  }
}
