/*
 * Defines predictor property keys based on the VO_Predictor type value.
 */
package com.evtatec.internal.prediction;

import com.evtatec.internal.engine.TypeSafeEnum;

public final class VO_PREDICTOR_PROP extends TypeSafeEnum
{
  private static final long serialVersionUID = 1;
  /**
   * 6000 << 16 gives 393,216,000 (0x17700000), which keeps the type in the upper 16 bits and fits
   * within int range.
   */
  public static final VO_PREDICTOR_PROP VO_WORD_COMPLETION_CANDIDATE_LIST_SIZE = new VO_PREDICTOR_PROP(VO_PREDICTION_T.VO_Predictor.getValue() << 16);
  public static final VO_PREDICTOR_PROP VO_WORD_PREDICTION_CANDIDATE_LIST_SIZE;
  
  /**
   * Runs after the initializer above, so the completion key is created before the prediction key.
   */
  static
  {
    VO_WORD_PREDICTION_CANDIDATE_LIST_SIZE = new VO_PREDICTOR_PROP();
  }
  
  private VO_PREDICTOR_PROP() {}
  
  private VO_PREDICTOR_PROP(int value)
  {
    super(value);
  }
}
