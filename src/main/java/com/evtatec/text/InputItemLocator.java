package com.evtatec.text;

/**
 * The place of one item of the input: the input unit, the component (the stroke or character)
 * within the unit, and the item (the point) within the component.
 */
public final class InputItemLocator
{
  private final int unitIndex;

  private final int componentIndex;

  private final int itemIndex;

  public InputItemLocator(final int unitIndex, final int componentIndex, final int itemIndex)
  {
    this.unitIndex = unitIndex;
    this.componentIndex = componentIndex;
    this.itemIndex = itemIndex;
  }

  /**
   * Returns the index of the component within its input unit.
   */
  public final int getComponentIndex()
  {
    return componentIndex;
  }
}
