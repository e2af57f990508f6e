/*
 * Type-safe indexer property id, built the same way: the indexer type id shifted left 16 bits, so
 * its low 16 bits are zero.
 */
package com.evtatec.internal.inksearch;

import com.evtatec.internal.engine.TypeSafeEnum;

public final class VO_INDEXER_PROP extends TypeSafeEnum
{
  private static final long serialVersionUID = 1L;
  public static final VO_INDEXER_PROP VO_INDEX_SIZE_ACCURACY_COMPROMISE = new VO_INDEXER_PROP(VO_INKSEARCH_T.VO_Indexer.getValue() << 16);

  private VO_INDEXER_PROP()
  {
  }

  private VO_INDEXER_PROP(int value)
  {
    super(value);
  }
}
