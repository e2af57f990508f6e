/*
 * Type-safe finder property id: the single value is the finder type id shifted left 16 bits, so
 * its low 16 bits are zero.
 */
package com.evtatec.internal.inksearch;

import com.evtatec.internal.engine.TypeSafeEnum;

public final class VO_FINDER_PROP extends TypeSafeEnum
{
  private static final long serialVersionUID = 1L;
  public static final VO_FINDER_PROP VO_FIND_SCORE_THRESHOLD = new VO_FINDER_PROP(VO_INKSEARCH_T.VO_Finder.getValue() << 16);

  private VO_FINDER_PROP()
  {
  }

  private VO_FINDER_PROP(int value)
  {
    super(value);
  }
}
