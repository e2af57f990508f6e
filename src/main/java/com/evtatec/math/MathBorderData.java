package com.evtatec.math;

/**
 * A border line of a table: its direction, the row or column boundary it lies on, and the first
 * and last column or row it spans.
 */
public final class MathBorderData
{
  private final MathBorderType type;

  private final int position;

  private final int start;

  private final int stop;

  MathBorderData(final MathBorderType type, final int position, final int start, final int stop)
  {
    this.type = type;
    this.position = position;
    this.start = start;
    this.stop = stop;
  }

  public final MathBorderType getType()
  {
    return type;
  }

  public final int getPosition()
  {
    return position;
  }

  public final int getStart()
  {
    return start;
  }

  public final int getStop()
  {
    return stop;
  }
}
