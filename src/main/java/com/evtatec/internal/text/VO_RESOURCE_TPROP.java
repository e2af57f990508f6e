package com.evtatec.internal.text;

import com.evtatec.internal.engine.TypeSafeEnum;
import com.evtatec.internal.engine.VO_ENGINEOBJECT_TPROP;

/**
 * Properties of the Resource type. Resources reuse the generic engine object ids for the limit
 * on the number of resources users may open and their number.
 */
public final class VO_RESOURCE_TPROP extends TypeSafeEnum
{
  private static final long serialVersionUID = 1L;

  public static final VO_RESOURCE_TPROP VO_USER_RES_LIMIT = new VO_RESOURCE_TPROP(VO_ENGINEOBJECT_TPROP.VO_USER_OBJ_LIMIT);
  public static final VO_RESOURCE_TPROP VO_USER_RES_COUNT = new VO_RESOURCE_TPROP(VO_ENGINEOBJECT_TPROP.VO_USER_OBJ_COUNT);

  private VO_RESOURCE_TPROP(TypeSafeEnum value)
  {
    super(value);
  }
}
