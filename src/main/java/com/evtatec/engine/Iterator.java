package com.evtatec.engine;

import com.evtatec.internal.engine.IIteratorInvoker;

import java.util.NoSuchElementException;

/**
 * Base of the engine's iterators: an iterator stands on an element until it is moved past the
 * last one.
 */
public abstract class Iterator extends EngineObject
{
  private static final IIteratorInvoker iIteratorInvoker = new IIteratorInvoker();

  protected Iterator(final Engine engine, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(engine, nativeReference);
  }

  /**
   * Returns <code>true</code> once the iterator has moved past the last element.
   *
   * @throws IllegalStateException if this iterator has been disposed of.
   */
  public final boolean isAtEnd() throws IllegalStateException
  {
    return iIteratorInvoker.isAtEnd(this);
  }

  /**
   * Moves the iterator to the next element.
   *
   * @throws IllegalStateException  if this iterator has been disposed of.
   * @throws NoSuchElementException if the iterator is already at its end.
   */
  public final void next() throws IllegalStateException, NoSuchElementException
  {
    iIteratorInvoker.next(this);
  }
}
