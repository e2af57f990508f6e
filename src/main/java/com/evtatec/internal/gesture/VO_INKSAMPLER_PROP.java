/*
 * Ink sampler property identifiers. VIEW_TRANSFORM is the ink sampler type code shifted left by 16
 * bits: 3300 << 16 = 216268800. PEN_WIDTH uses the no-argument constructor.
 */
package com.evtatec.internal.gesture;

import com.evtatec.internal.engine.TypeSafeEnum;

public final class VO_INKSAMPLER_PROP extends TypeSafeEnum
{
  private static final long serialVersionUID = 1L;
  public static final VO_INKSAMPLER_PROP VO_INKSAMPLER_VIEW_TRANSFORM = 
    new VO_INKSAMPLER_PROP(VO_GESTURE_T.VO_InkSampler.getValue() << 16);
  public static final VO_INKSAMPLER_PROP VO_INKSAMPLER_PEN_WIDTH = 
    new VO_INKSAMPLER_PROP();

  private VO_INKSAMPLER_PROP()
  {
  }

  private VO_INKSAMPLER_PROP(int value) {
    super(value);
  }
}
