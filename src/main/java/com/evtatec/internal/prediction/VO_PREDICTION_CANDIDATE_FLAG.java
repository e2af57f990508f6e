/*
 * Defines two bit-flag constants for prediction candidates on top of TypeSafeBitFlags.
 */
package com.evtatec.internal.prediction;

import com.evtatec.internal.engine.TypeSafeBitFlags;

public class VO_PREDICTION_CANDIDATE_FLAG extends TypeSafeBitFlags
{
  private static final long serialVersionUID = 1;
  /**
   * 256 is 0x100 and 512 is 0x200, so the two flags use different bits and can be combined without
   * overlap.
   */
  public static final VO_PREDICTION_CANDIDATE_FLAG COMPLETED = new VO_PREDICTION_CANDIDATE_FLAG(256);
  public static final VO_PREDICTION_CANDIDATE_FLAG PREDICTED = new VO_PREDICTION_CANDIDATE_FLAG(512);
  
  /**
   * Because the constructor is private, no other class can create instances with new.
   */
  private VO_PREDICTION_CANDIDATE_FLAG(int value)
  {
    super(value);
  }
}
