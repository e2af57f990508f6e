/*
 * Numbers the engine module's interfaces from 50 up, in declaration order: each constant built
 * without a value takes the one after the constant before it. So VO_IIterator is 51 and
 * VO_IStructuredInput is 55.
 */
package com.evtatec.internal.engine;

/**
 * Interfaces of the engine module.
 */
public final class VO_ENGINE_I extends TypeSafeEnum {
  private static final long serialVersionUID = 1L;

  public static final VO_ENGINE_I VO_IUserObject = new VO_ENGINE_I(50);
  public static final VO_ENGINE_I VO_IIterator = new VO_ENGINE_I();
  public static final VO_ENGINE_I VO_IAttachTarget = new VO_ENGINE_I();
  public static final VO_ENGINE_I VO_IRunnable = new VO_ENGINE_I();
  public static final VO_ENGINE_I VO_IVersionable = new VO_ENGINE_I();
  public static final VO_ENGINE_I VO_IStructuredInput = new VO_ENGINE_I();

  private VO_ENGINE_I() {
  }

  private VO_ENGINE_I(int value) {
    super(value);
  }
}
