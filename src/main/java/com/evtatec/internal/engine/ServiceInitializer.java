/*
 * Pairs the engine's object type codes with the Java classes that stand for them, and its error
 * codes with the exception classes used for them, by registering each pair with
 * EngineObjectFactory and ExceptionFactory. All of the registration sits in the static block,
 * which the JVM runs once, when the class is first initialized. Calling initialize() is the way to
 * make that happen before either factory is used. Later calls to initialize() do nothing further.
 */
package com.evtatec.internal.engine;

import com.evtatec.engine.CanceledException;
import com.evtatec.engine.Charset;
import com.evtatec.engine.FloatStructuredInput;
import com.evtatec.engine.HistoryManager;
import com.evtatec.engine.IOFailureException;
import com.evtatec.engine.InputCharacter;
import com.evtatec.engine.InvalidCertificateException;
import com.evtatec.engine.InvalidObjectException;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.engine.InvalidVersionException;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.engine.ModificationAccessDeniedException;
import com.evtatec.engine.NoSuchFileException;
import com.evtatec.engine.NotCompiledException;
import com.evtatec.engine.OutOfMemoryException;
import com.evtatec.engine.ReadOnlyPropertyException;

import java.util.NoSuchElementException;

/**
 * Binds the engine module's types to their Java classes in EngineObjectFactory and its error
 * codes to their exceptions in ExceptionFactory, once, when this class is initialized.
 */
public final class ServiceInitializer {
  /**
   * Never instantiated: the class exists only for its static registration.
   */
  private ServiceInitializer() {
    // hidden
  }

  /**
   * Has no body: calling it is enough to run the static block below once.
   */
  public static final void initialize() {
    // nothing to do
  }

  static {
    // Each VO_ENGINE_T value is paired with a public engine class, four types in all.
    EngineObjectFactory.register(VO_ENGINE_T.VO_Charset.getValue(), Charset.class);
    EngineObjectFactory.register(VO_ENGINE_T.VO_HistoryManager.getValue(), HistoryManager.class);
    EngineObjectFactory.register(VO_ENGINE_T.VO_InputCharacter.getValue(), InputCharacter.class);
    EngineObjectFactory.register(VO_ENGINE_T.VO_FloatStructuredInput.getValue(), FloatStructuredInput.class);

    // The first three error codes map to standard Java exceptions. Argument, index and state
    // errors from the engine therefore become IllegalArgumentException, IndexOutOfBoundsException
    // and IllegalStateException.
    ExceptionFactory.register(VO_ENGINE_ERR.VO_INVALID_ARGUMENT.getValue(), IllegalArgumentException.class);
    ExceptionFactory.register(VO_ENGINE_ERR.VO_INDEX_OUT_OF_BOUNDS.getValue(), IndexOutOfBoundsException.class);
    ExceptionFactory.register(VO_ENGINE_ERR.VO_INVALID_STATE.getValue(), IllegalStateException.class);
    // From here on, each code maps to an exception class of the engine package, except
    // VO_NO_SUCH_ELEMENT, which uses java.util.NoSuchElementException.
    ExceptionFactory.register(VO_ENGINE_ERR.VO_INVALID_OPERATION.getValue(), InvalidOperationException.class);
    ExceptionFactory.register(VO_ENGINE_ERR.VO_NO_SUCH_ELEMENT.getValue(), NoSuchElementException.class);
    ExceptionFactory.register(VO_ENGINE_ERR.VO_NOT_COMPILED.getValue(), NotCompiledException.class);
    ExceptionFactory.register(VO_ENGINE_ERR.VO_MODIFICATION_ACCESS_DENIED.getValue(), ModificationAccessDeniedException.class);
    ExceptionFactory.register(VO_ENGINE_ERR.VO_READ_ONLY_PROPERTY.getValue(), ReadOnlyPropertyException.class);
    ExceptionFactory.register(VO_ENGINE_ERR.VO_INVALID_OBJECT.getValue(), InvalidObjectException.class);
    ExceptionFactory.register(VO_ENGINE_ERR.VO_LIMIT_EXCEEDED.getValue(), LimitExceededException.class);
    // This is the engine package's OutOfMemoryException, imported from com.evtatec.engine, not
    // java.lang.OutOfMemoryError.
    ExceptionFactory.register(VO_ENGINE_ERR.VO_OUT_OF_MEMORY.getValue(), OutOfMemoryException.class);
    ExceptionFactory.register(VO_ENGINE_ERR.VO_IO_FAILURE.getValue(), IOFailureException.class);
    ExceptionFactory.register(VO_ENGINE_ERR.VO_NO_SUCH_FILE.getValue(), NoSuchFileException.class);
    ExceptionFactory.register(VO_ENGINE_ERR.VO_CANCELED.getValue(), CanceledException.class);
    ExceptionFactory.register(VO_ENGINE_ERR.VO_INVALID_CERTIFICATE.getValue(), InvalidCertificateException.class);
    // The last pairing; each code is registered with exactly one exception class.
    ExceptionFactory.register(VO_ENGINE_ERR.VO_INVALID_VERSION.getValue(), InvalidVersionException.class);
  }
}
