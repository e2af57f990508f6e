/*
 * Calls the native apply function of a page change set through the engine's interface table and
 * turns the integer it returns into a PageChangeSetResult constant. The page's engine reference
 * and its own native reference are resolved first. The interface is looked up by IFACE, both
 * references go into an ApplyParameters list, and the function at index APPLY is invoked. The
 * result class is resolved by name on first use.
 */
package com.evtatec.internal.document;

import com.evtatec.document.PageChangeSetResult;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.TypeSafeEnum;

public final class IPageChangeSetInvoker
{
  // interface: VO_IPageChangeSet
  private final static int IFACE = VO_DOCUMENT_I.VO_IPageChangeSet.getValue();
  
  /**
   * Index of the apply function within the interface.
   */
  private final static int APPLY = 0;
  
  static Class pageChangeSetResultClass;
  
  static Class loadClass(String aClassName_)
  {
    Class aClass_;
    try {
      aClass_ = Class.forName(aClassName_);
    } catch (final ClassNotFoundException aExcn_) {
      // A missing class surfaces as a NoClassDefFoundError whose cause is the original
      // ClassNotFoundException.
      throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(aExcn_);
    }
    return aClass_;
  }

  private final static class ApplyParameters
  extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
  }

  public final PageChangeSetResult apply(EngineObject aPage_)
  throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (null == aPage_) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    final long eng = aPage_.getEngine().getNativeReference();
    final long target = aPage_.getNativeReference();
    final long iface = Library.getInterface(eng, target, IFACE);
    final ApplyParameters parms_ = new ApplyParameters();
    parms_.engine.set(eng);
    parms_.target.set(target);
    final int res = Library.invokeIntInterfaceFunction(eng, iface, APPLY, parms_);
    // A result of -1 marks a native failure, which is passed to Library.getError.
    if (-1 == res) {
      Library.getError(eng);
    }
    // the result class is loaded lazily and cached
    if (null == pageChangeSetResultClass) {
      pageChangeSetResultClass = loadClass("com.evtatec.document.PageChangeSetResult");
    }
    // valueOf returns an array, and its first element is the constant matching res.
    return (com.evtatec.document.PageChangeSetResult)TypeSafeEnum.valueOf(pageChangeSetResultClass, res)[0];
  }
}
