package com.evtatec.math;

import com.evtatec.engine.Engine;
import com.evtatec.internal.math.IMathCellNodeInvoker;
import com.evtatec.internal.math.voMathCellData;

/**
 * A cell of a table node; its child is the content of the cell.
 */
public final class MathCellNode extends MathRuleNode
{
  private static final IMathCellNodeInvoker iMathCellNodeInvoker = new IMathCellNodeInvoker();

  MathCellNode(final Engine engine, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(engine, nativeReference);
  }

  /**
   * Returns the rows and columns the cell spans.
   */
  public final MathCellData getData() throws IllegalStateException
  {
    final voMathCellData data = iMathCellNodeInvoker.getData(this);
    return new MathCellData(data.rowStart.get(), data.rowStop.get(), data.columnStart.get(), data.columnStop.get());
  }
}
