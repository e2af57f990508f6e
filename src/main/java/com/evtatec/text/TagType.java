package com.evtatec.text;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * The type of a tag that a tag iterator visits. Its constants are those of the engine's tag
 * types; none is used by this binding yet.
 */
public final class TagType extends TypeSafeEnum
{
  private static final long serialVersionUID = 1;

  private TagType()
  {
  }
}
