package com.evtatec.math;

/**
 * The size of a table of a parse tree.
 */
public final class MathTableData
{
  private final int rowCount;

  private final int columnCount;

  MathTableData(final int rowCount, final int columnCount)
  {
    this.rowCount = rowCount;
    this.columnCount = columnCount;
  }

  public final int getRowCount()
  {
    return rowCount;
  }

  public final int getColumnCount()
  {
    return columnCount;
  }
}
