package com.evtatec.internal.math;

import com.evtatec.engine.EngineObject;

/**
 * Invoker class for {@link VO_MATH_I#VO_IMathTableNode}.
 */
public final class IMathTableNodeInvoker extends MathNodeInvoker
{
  private static final int GET_DATA = 0;

  public IMathTableNodeInvoker()
  {
    super(VO_MATH_I.VO_IMathTableNode.getValue());
  }

  /**
   * Returns the data of target, filled by the engine.
   */
  public final voMathTableData getData(EngineObject target)
  {
    final voMathTableData data = new voMathTableData();
    getData(target, GET_DATA, data);
    return data;
  }
}
