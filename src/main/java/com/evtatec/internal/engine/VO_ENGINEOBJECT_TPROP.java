package com.evtatec.internal.engine;

/**
 * Properties that every engine object type has: the limit on the number of objects users may
 * create and their number.
 */
public final class VO_ENGINEOBJECT_TPROP extends TypeSafeEnum {
  private static final long serialVersionUID = 1L;

  public static final VO_ENGINEOBJECT_TPROP VO_USER_OBJ_LIMIT = new VO_ENGINEOBJECT_TPROP(VO_ENGINE_T.VO_EngineObject.getValue() << 16);
  public static final VO_ENGINEOBJECT_TPROP VO_USER_OBJ_COUNT = new VO_ENGINEOBJECT_TPROP();

  private VO_ENGINEOBJECT_TPROP() {
  }

  private VO_ENGINEOBJECT_TPROP(int value) {
    super(value);
  }
}
