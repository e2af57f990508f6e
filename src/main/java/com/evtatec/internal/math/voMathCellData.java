/*
 * Native layout of the rows and columns one table cell spans, which MathCellNode.getData copies
 * into MathCellData in this same order.
 */
package com.evtatec.internal.math;

import com.evtatec.internal.engine.Structure;

/**
 * voMathCellData structure
 *
 * @see com.evtatec.math.MathCellData
 */
public final class voMathCellData extends Structure
{
  public final Int32 rowStart = new Int32();
  public final Int32 rowStop = new Int32();
  public final Int32 columnStart = new Int32();
  public final Int32 columnStop = new Int32();
}
