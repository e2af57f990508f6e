package com.evtatec.internal.math;

import com.evtatec.engine.EngineObject;

/**
 * Invoker class for {@link VO_MATH_I#VO_IMathCellNode}.
 */
public final class IMathCellNodeInvoker extends MathNodeInvoker
{
  private static final int GET_DATA = 0;

  public IMathCellNodeInvoker()
  {
    super(VO_MATH_I.VO_IMathCellNode.getValue());
  }

  /**
   * Returns the data of target, filled by the engine.
   */
  public final voMathCellData getData(EngineObject target)
  {
    final voMathCellData data = new voMathCellData();
    getData(target, GET_DATA, data);
    return data;
  }
}
