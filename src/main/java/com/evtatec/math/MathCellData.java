package com.evtatec.math;

/**
 * The rows and columns a cell of a table spans, first and last included.
 */
public final class MathCellData
{
  private final int rowStart;

  private final int rowStop;

  private final int columnStart;

  private final int columnStop;

  MathCellData(final int rowStart, final int rowStop, final int columnStart, final int columnStop)
  {
    this.rowStart = rowStart;
    this.rowStop = rowStop;
    this.columnStart = columnStart;
    this.columnStop = columnStop;
  }

  public final int getRowStart()
  {
    return rowStart;
  }

  public final int getRowStop()
  {
    return rowStop;
  }

  public final int getColumnStart()
  {
    return columnStart;
  }

  public final int getColumnStop()
  {
    return columnStop;
  }
}
