/*
 * Holds the prediction type constant, whose value 6000 is used for factory registration and for
 * deriving property keys.
 */
package com.evtatec.internal.prediction;

import com.evtatec.internal.engine.TypeSafeEnum;

public class VO_PREDICTION_T extends TypeSafeEnum
{
  private static final long serialVersionUID = 1;
  /**
   * ServiceInitializer registers under this value, and VO_PREDICTOR_PROP shifts it to build its
   * keys.
   */
  public static final VO_PREDICTION_T VO_Predictor = new VO_PREDICTION_T(6000);
  
  private VO_PREDICTION_T() {}
  
  private VO_PREDICTION_T(int value)
  {
    super(value);
  }
}
