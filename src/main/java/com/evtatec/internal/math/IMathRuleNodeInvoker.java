/*
 * Reads a rule node through VO_IMathRuleNode: its name, its number of children, and each child by
 * index as a new MathNode wrapper.
 */
package com.evtatec.internal.math;

import com.evtatec.engine.EngineObject;
import com.evtatec.math.MathNode;

/**
 * Invoker class for {@link VO_MATH_I#VO_IMathRuleNode}.
 */
public final class IMathRuleNodeInvoker extends MathNodeInvoker
{
  private static final int GET_NAME = 0;
  private static final int GET_CHILD_COUNT = 1;
  private static final int GET_CHILD_AT = 2;

  public IMathRuleNodeInvoker()
  {
    super(VO_MATH_I.VO_IMathRuleNode.getValue());
  }

  public final String getName(EngineObject target)
  {
    // The name comes from two engine calls, one for the size and one to fill a buffer, and is
    // decoded from UTF-8.
    return getString(target, GET_NAME, 0);
  }

  public final int getChildCount(EngineObject target)
  {
    return getInt(target, GET_CHILD_COUNT, 0);
  }

  public final MathNode getChildAt(EngineObject target, int index)
  {
    // A negative index throws IndexOutOfBoundsException before the engine is called. A null node
    // result is passed to Library.getError.
    return getNode(target, GET_CHILD_AT, index);
  }
}
