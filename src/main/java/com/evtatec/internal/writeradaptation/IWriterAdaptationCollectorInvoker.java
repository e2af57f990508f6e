/*
 * Commits a writer adaptation collector by invoking function 0 of its native interface with the
 * engine and target references.
 */
package com.evtatec.internal.writeradaptation;

import com.evtatec.engine.EngineObject;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;

public final class IWriterAdaptationCollectorInvoker
{
  private static final int COMMIT = 0;
  private static final int IFACE = VO_WRITERADAPTATION_I.VO_IWriterAdaptationCollector.getValue();
  
  /**
   * A null object fails with NullPointerException at the getEngine call. A false result from the
   * native call passes the engine reference to Library.getError.
   */
  public final void commit(EngineObject object)
  {
    long engineReference = object.getEngine().getNativeReference();
    long targetReference = object.getNativeReference();
    long iface = Library.getInterface(engineReference, targetReference, IFACE);
    CommitParameters parameters = new CommitParameters();
    parameters.engine.set(engineReference);
    parameters.target.set(targetReference);
    if (!Library.invokeBooleanInterfaceFunction(engineReference, iface, COMMIT, parameters)) {
      Library.getError(engineReference);
    }
  }
  
  private static final class CommitParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
  }
}
