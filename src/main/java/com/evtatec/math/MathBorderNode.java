package com.evtatec.math;

import com.evtatec.engine.Engine;
import com.evtatec.internal.engine.TypeSafeEnum;
import com.evtatec.internal.math.IMathBorderNodeInvoker;
import com.evtatec.internal.math.voMathBorderData;

/**
 * A border line of a table node, such as the bar of a columnar division.
 */
public final class MathBorderNode extends MathRuleNode
{
  private static final IMathBorderNodeInvoker iMathBorderNodeInvoker = new IMathBorderNodeInvoker();

  MathBorderNode(final Engine engine, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(engine, nativeReference);
  }

  /**
   * Returns where the border lies and what it spans.
   */
  public final MathBorderData getData() throws IllegalStateException
  {
    final voMathBorderData data = iMathBorderNodeInvoker.getData(this);
    final MathBorderType type = (MathBorderType) TypeSafeEnum.valueOf(MathBorderType.class, data.type.get())[0];
    return new MathBorderData(type, data.position.get(), data.start.get(), data.stop.get());
  }
}
