/*
 * Object type codes for the gesture module, used to register classes in ServiceInitializer and as
 * the high bits of property identifiers. VO_InkSampler is 3300; the others use the no-argument
 * constructor.
 */
package com.evtatec.internal.gesture;

import com.evtatec.internal.engine.TypeSafeEnum;

public final class VO_GESTURE_T extends TypeSafeEnum
{
  private static final long serialVersionUID = 1L;
  public static final VO_GESTURE_T VO_InkSampler = new VO_GESTURE_T(3300);
  public static final VO_GESTURE_T VO_GestureRecognizer = new VO_GESTURE_T();
  public static final VO_GESTURE_T VO_GestureResults = new VO_GESTURE_T();
  public static final VO_GESTURE_T VO_GestureResult = new VO_GESTURE_T();

  private VO_GESTURE_T()
  {
  }

  private VO_GESTURE_T(int value) {
    super(value);
  }
}
