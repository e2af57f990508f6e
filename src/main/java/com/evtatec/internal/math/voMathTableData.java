/*
 * Native layout of a table's size: its number of rows and its number of columns, as 32-bit ints.
 */
package com.evtatec.internal.math;

import com.evtatec.internal.engine.Structure;

/**
 * voMathTableData structure
 *
 * @see com.evtatec.math.MathTableData
 */
public final class voMathTableData extends Structure
{
  public final Int32 rowCount = new Int32();
  public final Int32 columnCount = new Int32();
}
