package com.evtatec.internal.engine;

/**
 * Error codes of the engine. Each category has a code ending in 0x00; the codes within it
 * follow it. Modules build their own codes from these, with their module number in bits 16 and
 * up, so that their codes keep the category (see {@link ExceptionFactory}).
 */
public final class VO_ENGINE_ERR extends TypeSafeEnum {
  private static final long serialVersionUID = 1L;

  public static final VO_ENGINE_ERR VO_INVALID_ARGUMENT = new VO_ENGINE_ERR(0x0100);
  public static final VO_ENGINE_ERR VO_INDEX_OUT_OF_BOUNDS = new VO_ENGINE_ERR();

  public static final VO_ENGINE_ERR VO_INVALID_STATE = new VO_ENGINE_ERR(0x0200);
  public static final VO_ENGINE_ERR VO_INVALID_OPERATION = new VO_ENGINE_ERR();
  public static final VO_ENGINE_ERR VO_NO_SUCH_ELEMENT = new VO_ENGINE_ERR();
  public static final VO_ENGINE_ERR VO_NOT_COMPILED = new VO_ENGINE_ERR();
  public static final VO_ENGINE_ERR VO_MODIFICATION_ACCESS_DENIED = new VO_ENGINE_ERR();
  public static final VO_ENGINE_ERR VO_READ_ONLY_PROPERTY = new VO_ENGINE_ERR();

  public static final VO_ENGINE_ERR VO_INVALID_OBJECT = new VO_ENGINE_ERR(0x0300);

  public static final VO_ENGINE_ERR VO_LIMIT_EXCEEDED = new VO_ENGINE_ERR(0x0400);

  public static final VO_ENGINE_ERR VO_OUT_OF_MEMORY = new VO_ENGINE_ERR(0x0500);

  public static final VO_ENGINE_ERR VO_IO_FAILURE = new VO_ENGINE_ERR(0x0600);
  public static final VO_ENGINE_ERR VO_NO_SUCH_FILE = new VO_ENGINE_ERR();

  public static final VO_ENGINE_ERR VO_CANCELED = new VO_ENGINE_ERR(0x0700);

  public static final VO_ENGINE_ERR VO_INVALID_CERTIFICATE = new VO_ENGINE_ERR(0x0800);

  public static final VO_ENGINE_ERR VO_INVALID_VERSION = new VO_ENGINE_ERR(0x0900);

  private VO_ENGINE_ERR() {
  }

  private VO_ENGINE_ERR(int value) {
    super(value);
  }
}
