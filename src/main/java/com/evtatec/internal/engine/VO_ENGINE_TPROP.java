package com.evtatec.internal.engine;

/**
 * Properties of the Engine type: the number of engines, their limit and the memory statistics.
 * Like every property id, they carry the type in their upper 16 bits.
 */
public final class VO_ENGINE_TPROP extends TypeSafeEnum {
  private static final long serialVersionUID = 1L;

  public static final VO_ENGINE_TPROP VO_ENGINE_COUNT = new VO_ENGINE_TPROP(VO_ENGINE_T.VO_Engine.getValue() << 16);
  public static final VO_ENGINE_TPROP VO_ENGINE_LIMIT = new VO_ENGINE_TPROP();
  public static final VO_ENGINE_TPROP VO_MEM_STATS = new VO_ENGINE_TPROP();

  private VO_ENGINE_TPROP() {
  }

  private VO_ENGINE_TPROP(int value) {
    super(value);
  }
}
