/*
 * Type-safe enumeration of the three outcomes that applying a page change set reports.
 */
package com.evtatec.document;

import com.evtatec.internal.engine.TypeSafeEnum;

public final class PageChangeSetResult extends TypeSafeEnum
{
  public static final PageChangeSetResult APPLIED = new PageChangeSetResult();
  public static final PageChangeSetResult PROCESS_REQUIRED = new PageChangeSetResult();
  public static final PageChangeSetResult NEW_PATCH_PENDING = new PageChangeSetResult();

  /**
   * A fixed serial version keeps the serialized form of these constants stable.
   */
  private static final long serialVersionUID = 1L;
}
