/*
 * Holds the writer adaptation object type identifiers. The collector is set explicitly to 7000,
 * and the profile and trainer are numbered implicitly after it in construction order, so
 * reordering them changes their values.
 */
package com.evtatec.internal.writeradaptation;

import com.evtatec.internal.engine.TypeSafeEnum;

public final class VO_WRITERADAPTATION_T extends TypeSafeEnum
{
  public static final VO_WRITERADAPTATION_T VO_WriterAdaptationCollector;
  public static final VO_WRITERADAPTATION_T VO_WriterAdaptationProfile;
  public static final VO_WRITERADAPTATION_T VO_WriterAdaptationTrainer;
  private static final long serialVersionUID = 1L;

  static
  {
    VO_WriterAdaptationCollector = new VO_WRITERADAPTATION_T(7000);
    VO_WriterAdaptationProfile = new VO_WRITERADAPTATION_T();
    VO_WriterAdaptationTrainer = new VO_WRITERADAPTATION_T();
  }

  private VO_WRITERADAPTATION_T()
  {
  }

  private VO_WRITERADAPTATION_T(int value)
  {
    super(value);
  }
}
