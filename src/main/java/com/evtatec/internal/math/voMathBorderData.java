/*
 * Native layout of one table border, which MathBorderNode.getData reads field by field into
 * MathBorderData, turning the type code into a MathBorderType.
 */
package com.evtatec.internal.math;

import com.evtatec.internal.engine.Structure;

/**
 * voMathBorderData structure
 *
 * @see com.evtatec.math.MathBorderData
 */
public final class voMathBorderData extends Structure
{
  public final Int32 type = new Int32();
  public final Int32 position = new Int32();
  public final Int32 start = new Int32();
  public final Int32 stop = new Int32();
}
