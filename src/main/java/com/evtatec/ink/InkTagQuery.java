/*
 * Mutable holder of tag query criteria: id, intervals, match mode and name.
 */
package com.evtatec.ink;

public final class InkTagQuery
{
  public Long id;
  public InkIntervals intervals;
  public InkSegmentMatchMode mode;
  public String name;
}
