/*
 * Native layout of one input position as unit, component and item indexes; voInputRangeElement
 * holds two of these, first and last.
 */
package com.evtatec.internal.text;

import com.evtatec.internal.engine.Structure;

/**
 * voInputItemLocator structure
 *
 * @see com.evtatec.text.InputItemLocator
 */
public final class voInputItemLocator extends Structure
{
  public final Int32 unitIndex = new Int32();
  public final Int32 componentIndex = new Int32();
  public final Int32 itemIndex = new Int32();
}
