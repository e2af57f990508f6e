/*
 * Property identifiers for music elements, each built from the matching generic engine object
 * property, the user object limit and count, so both share the engine's value.
 */
package com.evtatec.internal.music;

import com.evtatec.internal.engine.TypeSafeEnum;
import com.evtatec.internal.engine.VO_ENGINEOBJECT_TPROP;

public final class VO_MUSIC_ELEMENT_TPROP
  extends TypeSafeEnum
{
  private static final long serialVersionUID = 1L;
  public static final VO_MUSIC_ELEMENT_TPROP VO_USER_MUSIC_ELEMENT_LIMIT = new VO_MUSIC_ELEMENT_TPROP(VO_ENGINEOBJECT_TPROP.VO_USER_OBJ_LIMIT);
  public static final VO_MUSIC_ELEMENT_TPROP VO_USER_MUSIC_ELEMENT_COUNT = new VO_MUSIC_ELEMENT_TPROP(VO_ENGINEOBJECT_TPROP.VO_USER_OBJ_COUNT);
  
  private VO_MUSIC_ELEMENT_TPROP(TypeSafeEnum value)
  {
    super(value);
  }
}
