/*
 * A Structure with two 32-bit float fields: a resemblance score and a normalized recognition
 * score.
 */
package com.evtatec.internal.gesture;

import com.evtatec.internal.engine.Structure;

public final class voGestureScore extends Structure
{
  public final Float32 resemblanceScore = new Float32();
  public final Float32 normalizedRecognitionScore = new Float32();
}
