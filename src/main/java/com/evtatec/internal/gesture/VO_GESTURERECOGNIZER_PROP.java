/*
 * Property identifier for the gesture recognizer, formed by shifting the recognizer's type code
 * left by 16 bits so the low 16 bits are zero.
 */
package com.evtatec.internal.gesture;

import com.evtatec.internal.engine.TypeSafeEnum;

public final class VO_GESTURERECOGNIZER_PROP extends TypeSafeEnum
{
  private static final long serialVersionUID = 1L;
  public static final VO_GESTURERECOGNIZER_PROP VO_GESTURE_DECISION_DELAY = 
    new VO_GESTURERECOGNIZER_PROP(VO_GESTURE_T.VO_GestureRecognizer.getValue() << 16);

  private VO_GESTURERECOGNIZER_PROP()
  {
  }

  private VO_GESTURERECOGNIZER_PROP(int value) {
    super(value);
  }
}
