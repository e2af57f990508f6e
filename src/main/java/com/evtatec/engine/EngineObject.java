package com.evtatec.engine;

import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.Pointer;
import com.evtatec.internal.engine.voString;

/**
 * The Java side of a native engine object. It holds the engine it belongs to and the handle of
 * the native object, which it releases in {@link #dispose()} or, failing that, when it is
 * finalized.
 */
public class EngineObject implements IEngineObject
{
  /**
   * The engine this object belongs to.
   */
  protected final Engine engine;

  /**
   * Handle to the native object; zero once this object has been disposed of, or while a user
   * object has not been initialized yet.
   */
  private long reference;

  /**
   * The new object owns the native object behind nativeReference.
   *
   * @throws NullPointerException     if engine is null.
   * @throws IllegalArgumentException if nativeReference is 0.
   */
  protected EngineObject(final Engine engine, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    if (engine == null)
      throw new NullPointerException("invalid engine: null is not allowed");
    if (nativeReference == 0)
      throw new IllegalArgumentException("invalid native reference: 0 is not allowed");
    this.engine = engine;
    this.reference = nativeReference;
  }

  /**
   * For user objects, whose native object is created after the Java one.
   */
  EngineObject(final Engine engine) throws NullPointerException
  {
    if (engine == null)
      throw new NullPointerException("invalid engine: null is not allowed");
    this.engine = engine;
  }

  final void setNativeReference(final long nativeReference)
  {
    this.reference = nativeReference;
  }

  /**
   * Loads the object stored in the file fileName, for instance a resource, and returns it as an
   * instance of the class of its type.
   *
   * @throws NullPointerException    if engine or fileName is null.
   * @throws IllegalStateException   if engine has been disposed of.
   * @throws NoSuchFileException     if the file does not exist.
   * @throws IOFailureException      if the file cannot be read.
   * @throws LimitExceededException  if no more object of that type can be created.
   */
  public static final EngineObject load(final Engine engine, final String fileName) throws NullPointerException, IllegalStateException, NoSuchFileException, IOFailureException, LimitExceededException
  {
    if (engine == null)
      throw new NullPointerException("invalid engine: null is not allowed");
    if (fileName == null)
      throw new NullPointerException("invalid fileName: null is not allowed");
    final long engineReference = engine.getNativeReference();
    final voString name = voString.valueOf(fileName);
    final long reference = Library.loadObject(engineReference, new Pointer(name));
    if (reference == 0)
      Library.getError(engineReference);
    return EngineObjectFactory.create(engine, reference);
  }

  /**
   * Returns a new wrapper of the same native object, of the same class, holding a reference of
   * its own: disposing of either wrapper leaves the other valid.
   *
   * @throws IllegalStateException if this object has been disposed of.
   */
  public final EngineObject acquire() throws IllegalStateException
  {
    final long nativeReference = getNativeReference();
    Library.acquireObject(engine.getNativeReference(), nativeReference);
    return EngineObjectFactory.create(engine, getClass(), nativeReference);
  }

  /**
   * Returns the engine this object belongs to.
   */
  @Override
  public final Engine getEngine()
  {
    return engine;
  }

  /**
   * Returns the handle of the native object.
   *
   * @throws IllegalStateException if this object or its engine has been disposed of.
   */
  @Override
  public final long getNativeReference() throws IllegalStateException
  {
    if (isDisposed())
      throw new IllegalStateException("invalid method invocation: this " + getClass().getName() + " object has been disposed of");
    return reference;
  }

  /**
   * Returns <code>true</code> once this object, or the engine it belongs to, has been disposed
   * of.
   */
  @Override
  public final boolean isDisposed()
  {
    return reference == 0 || engine.isDisposed();
  }

  /**
   * Releases the native object. The engine releases its objects itself when it is disposed of
   * first. Later calls do nothing.
   */
  @Override
  public void dispose()
  {
    if (reference != 0)
    {
      if (!engine.isDisposed())
        Library.releaseObject(engine.getNativeReference(), reference);
      reference = 0;
    }
  }

  /**
   * Releases the native object if dispose was never called.
   */
  @Override
  protected void finalize()
  {
    dispose();
  }

  /**
   * Returns <code>true</code> when other wraps the same native object of the same engine as
   * this one, as two wrappers made by separate calls may.
   *
   * @throws NullPointerException if other is null.
   */
  public final boolean isSame(final EngineObject other) throws NullPointerException
  {
    return engine == other.engine && reference != 0 && reference == other.reference;
  }
}
