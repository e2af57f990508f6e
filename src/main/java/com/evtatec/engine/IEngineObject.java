package com.evtatec.engine;

/**
 * The interface shared by engine objects and the interfaces they expose.
 */
public interface IEngineObject extends IDisposable
{
  /**
   * Returns the engine this object belongs to.
   */
  Engine getEngine();

  /**
   * Returns the handle of the native object.
   *
   * @throws IllegalStateException if this object has been disposed of.
   */
  long getNativeReference() throws IllegalStateException;

  /**
   * Returns <code>true</code> once this object has been disposed of.
   */
  boolean isDisposed();
}
