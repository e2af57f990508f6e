package com.evtatec.math;

import com.evtatec.engine.Engine;
import com.evtatec.internal.math.IMathTableNodeInvoker;
import com.evtatec.internal.math.voMathTableData;

/**
 * A rule node laid out as a table, such as a matrix or a columnar operation: its children are
 * its cells and borders.
 */
public final class MathTableNode extends MathRuleNode
{
  private static final IMathTableNodeInvoker iMathTableNodeInvoker = new IMathTableNodeInvoker();

  MathTableNode(final Engine engine, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(engine, nativeReference);
  }

  /**
   * Returns the size of the table.
   */
  public final MathTableData getData() throws IllegalStateException
  {
    final voMathTableData data = iMathTableNodeInvoker.getData(this);
    return new MathTableData(data.rowCount.get(), data.columnCount.get());
  }
}
