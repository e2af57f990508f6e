package com.evtatec.internal.analyzer;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Properties of an analyzer. Like every property id, they carry the type in their upper 16 bits.
 */
public final class VO_ANALYZER_PROP extends TypeSafeEnum
{
  private static final long serialVersionUID = 1L;

  public static final VO_ANALYZER_PROP VO_ANALYZER_PROCESSING_LEVEL = new VO_ANALYZER_PROP(VO_ANALYZER_T.VO_Analyzer.getValue() << 16);

  private VO_ANALYZER_PROP()
  {
  }

  private VO_ANALYZER_PROP(int value)
  {
    super(value);
  }
}
