/*
 * Cursor over ink tags held by the native engine, built on the engine Iterator type. For the
 * current tag it reads the id, name, segment and attached data. It can also remove the tag or
 * replace its data, and every call goes through one static invoker that is given this iterator.
 */
package com.evtatec.ink;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.Iterator;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.ink.IInkTagIteratorInvoker;

import java.util.NoSuchElementException;

public final class InkTagIterator extends Iterator
{
  static final IInkTagIteratorInvoker iInkTagIteratorInvoker = new IInkTagIteratorInvoker();
  
  InkTagIterator(Engine engine, long nativeReference) 
    throws NullPointerException, IllegalArgumentException
  {
    super(engine, nativeReference);
  }

  public final EngineObject getData() throws IllegalStateException, NoSuchElementException
  {
    final Engine engine = getEngine();
    final long engineNativeReference = engine.getNativeReference();
    final long dataNativeReference = iInkTagIteratorInvoker.getData(InkTagIterator.this);
    // A zero reference means no data is attached and yields null; otherwise the native type is
    // looked up so that the factory can build the matching Java class.
    return (dataNativeReference != 0) ?
      EngineObjectFactory.create(engine, Library.getType(engineNativeReference, dataNativeReference),
      dataNativeReference) : null;
  }

  public final long getId() throws IllegalStateException, NoSuchElementException
  {
    return iInkTagIteratorInvoker.getId(InkTagIterator.this);
  }
  
  public final String getName() throws IllegalStateException, NoSuchElementException
  {
    return iInkTagIteratorInvoker.getName(InkTagIterator.this);
  }

  public final InkSegment getSegment() throws IllegalStateException, NoSuchElementException
  {
    // Each call wraps the returned reference in a new InkSegment.
    return new InkSegment(getEngine(), iInkTagIteratorInvoker.getSegment(InkTagIterator.this));
  }
  
  public final void remove() throws IllegalStateException, NoSuchElementException
  { 
    iInkTagIteratorInvoker.remove(InkTagIterator.this);
  }

  public final void setData(final EngineObject data) throws IllegalStateException, NoSuchElementException
  {
    iInkTagIteratorInvoker.setData(InkTagIterator.this, data);
  }
}
