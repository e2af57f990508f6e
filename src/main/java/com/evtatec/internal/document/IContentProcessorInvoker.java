/*
 * Forwards listener management, processing, sync, cancel and configuration lookup on a native
 * content processor to the engine's IContentProcessor interface. Each method resolves the engine
 * reference, target handle and interface pointer, fills a small ParameterList subclass and invokes
 * a function by slot index. Boolean calls treat false as failure and pass it to Library.getError.
 * getConfigurationManager instead turns a returned pointer into a Java object through
 * EngineObjectFactory. No state is kept between calls.
 */
package com.evtatec.internal.document;

import com.evtatec.configurationmanager.ConfigurationManager;
import com.evtatec.document.ContentField;
import com.evtatec.document.ContentProcessorAction;
import com.evtatec.engine.CanceledException;
import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidObjectException;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;

/**
 * Internal declaration.
 */

public final class IContentProcessorInvoker
{
  private static final int IFACE = VO_DOCUMENT_I.VO_IContentProcessor.getValue();

  /**
   * Slot indices in the IContentProcessor interface; they are declared out of numeric order, so
   * compare values rather than positions when adding one.
   */
  private static final int SYNC = 4;
  private static final int REMOVE_LISTENER = 1;
  private static final int ADD_LISTENER = 0;

  private static final int PROCESS = 3;
  private static final int GET_CONFIGURATION_MANAGER = 2;
  private static final int CANCEL = 5;

  /**
   * Only the listener's native reference is passed, so this class keeps no reference to the Java
   * listener object.
   */
  public final void addListener(final EngineObject target, final EngineObject listener)
  {
    final long engine = target.getEngine().getNativeReference();
    final long handle = target.getNativeReference();
    final long $listener = listener.getNativeReference();
    final long iface = Library.getInterface(engine, handle, IFACE);

    final AddRemoveListenerParameters parameters = new AddRemoveListenerParameters();
    parameters.engine.set(engine);
    parameters.target.set(handle);
    parameters.listener.set($listener);

    if (!Library.invokeBooleanInterfaceFunction(engine, iface, ADD_LISTENER, parameters))
    {
      Library.getError(engine);
    }
  }

  /**
   * Uses the same engine and target block as sync; its boolean result is checked the same way.
   */
  public final void cancel(final EngineObject target)
  {
    final long engine = target.getEngine().getNativeReference();
    final long handle = target.getNativeReference();
    final long iface = Library.getInterface(engine, handle, IFACE);

    final SyncCancelParameters parameters = new SyncCancelParameters();
    parameters.engine.set(engine);
    parameters.target.set(handle);

    if (!Library.invokeBooleanInterfaceFunction(engine, iface, CANCEL, parameters))
    {
      Library.getError(engine);
    }
  }

  /**
   * Unlike the other methods, this one returns a Java object rather than a raw handle.
   */
  public final ConfigurationManager getConfigurationManager(final EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException, LimitExceededException
  {
    final Engine engine = target.getEngine();
    final long $engine = engine.getNativeReference();
    final long handle = target.getNativeReference();
    final long iface = Library.getInterface($engine, handle, IFACE);

    final GetConfigurationManagerParameters parameters = new GetConfigurationManagerParameters();
    parameters.engine.set($engine);
    parameters.target.set(handle);

    final long $configurationManager = Library.invokePointerInterfaceFunction($engine, iface, GET_CONFIGURATION_MANAGER, parameters);
    // The error state is queried with false after every call, before the null check. A 0 pointer
    // therefore returns null instead of taking the plain getError path the other methods use.
    Library.getError($engine, false);
    if ($configurationManager == 0L)
    {
      return null;
    }
    // Library.getType reads the native object's type so that EngineObjectFactory can build the
    // matching Java class, which is then cast to ConfigurationManager.
    return (ConfigurationManager) EngineObjectFactory.create(engine, Library.getType($engine, $configurationManager), $configurationManager);
  }

  /**
   * Checks target explicitly before its engine is read. It then passes the field's native
   * reference and the action's integer value to PROCESS.
   */
  public final void process(final EngineObject target, final ContentField $field, final ContentProcessorAction action) throws NullPointerException, IllegalStateException, InvalidOperationException, InvalidObjectException, CanceledException, IllegalArgumentException
  {
    if (target == null)
    {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    final long engine = target.getEngine().getNativeReference();
    final long handle = target.getNativeReference();
    final long field = $field.getNativeReference();
    final long iface = Library.getInterface(engine, handle, IFACE);

    final ProcessParameters parameters = new ProcessParameters();
    parameters.engine.set(engine);
    parameters.target.set(handle);
    parameters.field.set(field);
    parameters.action.set(action.getValue());

    if (!Library.invokeBooleanInterfaceFunction(engine, iface, PROCESS, parameters))
    {
      Library.getError(engine);
    }
  }

  /**
   * Mirrors addListener with the same parameter block, differing only in the REMOVE_LISTENER slot.
   */
  public final void removeListener(final EngineObject target, final EngineObject listener)
  {
    final long engine = target.getEngine().getNativeReference();
    final long handle = target.getNativeReference();
    final long $listener = listener.getNativeReference();
    final long iface = Library.getInterface(engine, handle, IFACE);

    final AddRemoveListenerParameters parameters = new AddRemoveListenerParameters();
    parameters.engine.set(engine);
    parameters.target.set(handle);
    parameters.listener.set($listener);

    if (!Library.invokeBooleanInterfaceFunction(engine, iface, REMOVE_LISTENER, parameters))
    {
      Library.getError(engine);
    }
  }

  public final void sync(final EngineObject target)
  {
    final long engine = target.getEngine().getNativeReference();
    final long handle = target.getNativeReference();
    final long iface = Library.getInterface(engine, handle, IFACE);

    final SyncCancelParameters parameters = new SyncCancelParameters();
    parameters.engine.set(engine);
    parameters.target.set(handle);

    if (!Library.invokeBooleanInterfaceFunction(engine, iface, SYNC, parameters))
    {
      Library.getError(engine);
    }
  }

  /**
   * Shared by sync and cancel, which need only engine and target.
   */
  private static final class SyncCancelParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
  }

  /**
   * Argument block for PROCESS: the field as an opaque native reference and the action as its
   * integer value.
   */
  private static final class ProcessParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer field = new OpaquePointer();
    final Int32 action = new Int32();
  }

  private static final class GetConfigurationManagerParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
  }

  /**
   * Shared by addListener and removeListener.
   */
  private static final class AddRemoveListenerParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer listener = new OpaquePointer();
  }
}
