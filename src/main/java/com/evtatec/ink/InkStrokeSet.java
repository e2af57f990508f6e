/*
 * Package-private, read-only list of strokes held by the native engine, giving a stroke count and
 * access by index.
 */
package com.evtatec.ink;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.ink.IInkStrokeSetInvoker;

class InkStrokeSet extends EngineObject implements IInkStrokeSet
{
  private static final IInkStrokeSetInvoker iInkStrokeSetInvoker = new IInkStrokeSetInvoker();

  InkStrokeSet(final Engine engine, long nativeReference) 
    throws NullPointerException, IllegalArgumentException
  {
    super(engine, nativeReference);
  }

  @Override
  public InkStroke getStrokeAt(final int index) throws IndexOutOfBoundsException
  {
    // Bounds are checked in Java before the invoker's getStrokeAt is called: with 3 strokes, index
    // 3 or -1 throws.
    if ((index < 0) || (index >= getStrokeCount()))
    {
      throw new IndexOutOfBoundsException();
    }
    return (InkStroke)EngineObjectFactory.create(getEngine(), iInkStrokeSetInvoker.getStrokeAt(this, index));
  }

  @Override
  public int getStrokeCount()
  {
    return iInkStrokeSetInvoker.getStrokeCount(this);
  }
}
