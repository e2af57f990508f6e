package com.evtatec.internal.math;

import com.evtatec.engine.EngineObject;

/**
 * Invoker class for {@link VO_MATH_I#VO_IMathBorderNode}.
 */
public final class IMathBorderNodeInvoker extends MathNodeInvoker
{
  private static final int GET_DATA = 0;

  public IMathBorderNodeInvoker()
  {
    super(VO_MATH_I.VO_IMathBorderNode.getValue());
  }

  /**
   * Returns the data of target, filled by the engine.
   */
  public final voMathBorderData getData(EngineObject target)
  {
    final voMathBorderData data = new voMathBorderData();
    getData(target, GET_DATA, data);
    return data;
  }
}
