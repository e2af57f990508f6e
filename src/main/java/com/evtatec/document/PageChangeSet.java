/*
 * Wraps a native page change set; apply() forwards to a shared invoker and reports the outcome as
 * a PageChangeSetResult.
 */
package com.evtatec.document;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.internal.document.IPageChangeSetInvoker;
import com.evtatec.internal.document.ServiceInitializer;

public final class PageChangeSet extends EngineObject
{
  private static final IPageChangeSetInvoker iPageChangeSetInvoker = new IPageChangeSetInvoker();

  PageChangeSet(Engine engine, long engineObject)
    throws NullPointerException, IllegalArgumentException
  {
    super(engine, engineObject);
  }

  public PageChangeSetResult apply()
    throws IllegalStateException
  {
    // The outcome comes from the native side; the declared IllegalStateException marks a change
    // set that cannot be applied now.
    return iPageChangeSetInvoker.apply(this);
  }

  static
  {
    // Runs once at class load, before any instance is built or apply is called.
    ServiceInitializer.initialize();
  }
}
