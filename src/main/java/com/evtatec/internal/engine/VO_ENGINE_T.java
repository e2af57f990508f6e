/*
 * Numbers the engine module's native types from 1 up, in declaration order: VO_Engine is 1,
 * VO_EngineObject 2, and so on up to VO_FloatStructuredInput at 7.
 */
package com.evtatec.internal.engine;

/**
 * Native types of the engine module.
 */
public final class VO_ENGINE_T extends TypeSafeEnum {
  private static final long serialVersionUID = 1L;

  /**
   * Property ids are built from these values. VO_ENGINE_COUNT is 1 << 16 (0x10000) and
   * VO_USER_OBJ_LIMIT is 2 << 16 (0x20000), so reordering these constants changes those ids.
   */
  public static final VO_ENGINE_T VO_Engine = new VO_ENGINE_T(1);
  public static final VO_ENGINE_T VO_EngineObject = new VO_ENGINE_T();
  public static final VO_ENGINE_T VO_UserObject = new VO_ENGINE_T();
  public static final VO_ENGINE_T VO_Charset = new VO_ENGINE_T();
  public static final VO_ENGINE_T VO_HistoryManager = new VO_ENGINE_T();
  public static final VO_ENGINE_T VO_InputCharacter = new VO_ENGINE_T();
  public static final VO_ENGINE_T VO_FloatStructuredInput = new VO_ENGINE_T();

  private VO_ENGINE_T() {
  }

  private VO_ENGINE_T(int value) {
    super(value);
  }
}
