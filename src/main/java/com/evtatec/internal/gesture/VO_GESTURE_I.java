/*
 * Interface identifiers for the gesture module, which the invokers pass to Library.getInterface.
 * Only VO_IInkSampler sets its value explicitly, to 3320; the other constants use the no-argument
 * constructor, so TypeSafeEnum determines their values.
 */
package com.evtatec.internal.gesture;

import com.evtatec.internal.engine.TypeSafeEnum;

public final class VO_GESTURE_I extends TypeSafeEnum
{
  private static final long serialVersionUID = 1L;
  public static final VO_GESTURE_I VO_IInkSampler = new VO_GESTURE_I(3320);
  public static final VO_GESTURE_I VO_IInkSamplerListener = new VO_GESTURE_I();
  public static final VO_GESTURE_I VO_IGestureRecognizer = new VO_GESTURE_I();
  public static final VO_GESTURE_I VO_IGestureResults = new VO_GESTURE_I();
  public static final VO_GESTURE_I VO_IGestureResult = new VO_GESTURE_I();
  public static final VO_GESTURE_I VO_IGestureHandler = new VO_GESTURE_I();

  private VO_GESTURE_I()
  {
  }

  private VO_GESTURE_I(int value) {
    super(value);
  }
}
