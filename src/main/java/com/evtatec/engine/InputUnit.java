package com.evtatec.engine;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * The kind of unit that the strokes of a structured input are grouped into.
 */
public final class InputUnit extends TypeSafeEnum
{
  private static final long serialVersionUID = 1L;

  /**
   * Text written over several lines.
   */
  public static final InputUnit MULTI_LINE_TEXT = new InputUnit();

  private InputUnit()
  {
  }
}
