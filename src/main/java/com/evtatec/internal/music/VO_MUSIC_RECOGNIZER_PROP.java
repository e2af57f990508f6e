/*
 * Defines a single property-key constant whose number is derived from the VO_MusicRecognizer type
 * in VO_MUSIC_T.
 */
package com.evtatec.internal.music;

import com.evtatec.internal.engine.TypeSafeEnum;

public final class VO_MUSIC_RECOGNIZER_PROP extends TypeSafeEnum
{
  private static final long serialVersionUID = 1;
  /**
   * Shifting by 16 moves the type value into the upper 16 bits and leaves the lower 16 bits zero.
   * Using VO_MUSIC_T here first triggers that class's static initialization.
   */
  public static final VO_MUSIC_RECOGNIZER_PROP VO_MUSIC_RECOGNIZER_SCRATCH_OUT_DETECTION_SENSITIVITY = new VO_MUSIC_RECOGNIZER_PROP(VO_MUSIC_T.VO_MusicRecognizer.getValue() << 16);
  
  private VO_MUSIC_RECOGNIZER_PROP() {}
  
  private VO_MUSIC_RECOGNIZER_PROP(int value)
  {
    super(value);
  }
}
