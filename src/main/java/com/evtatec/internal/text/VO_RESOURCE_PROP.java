package com.evtatec.internal.text;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Properties of a resource: its name and its packed version. Like every property id, they carry the type in their upper 16 bits.
 */
public final class VO_RESOURCE_PROP extends TypeSafeEnum
{
  private static final long serialVersionUID = 1L;

  public static final VO_RESOURCE_PROP VO_RESOURCE_NAME = new VO_RESOURCE_PROP(VO_TEXT_T.VO_Resource.getValue() << 16);
  public static final VO_RESOURCE_PROP VO_RESOURCE_VERSION = new VO_RESOURCE_PROP();

  private VO_RESOURCE_PROP()
  {
  }

  private VO_RESOURCE_PROP(int value)
  {
    super(value);
  }
}
