package com.evtatec.text;

import com.evtatec.engine.Engine;
import com.evtatec.engine.Iterator;
import com.evtatec.internal.text.ISegmentIteratorInvoker;
import com.evtatec.internal.text.ServiceInitializer;
import com.evtatec.internal.text.voInputRangeElement;

import java.util.NoSuchElementException;

/**
 * An iterator over the segments of a candidate, in input order.
 */
public final class SegmentIterator extends Iterator
{
  private static final ISegmentIteratorInvoker iSegmentIteratorInvoker = new ISegmentIteratorInvoker();

  static
  {
    ServiceInitializer.initialize();
  }

  SegmentIterator(final Engine engine, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(engine, nativeReference);
  }

  /**
   * Returns a new iterator over the candidates of the current segment, best first.
   */
  public final CandidateIterator getCandidates() throws IllegalStateException, NoSuchElementException
  {
    return iSegmentIteratorInvoker.getCandidates(this);
  }

  /**
   * Returns the parts of the input the current segment comes from.
   */
  public final InputRange getInputRange() throws IllegalStateException, NoSuchElementException
  {
    final voInputRangeElement[] nativeElements = iSegmentIteratorInvoker.getInputRange(this);
    final InputRangeElement[] elements = new InputRangeElement[nativeElements.length];
    for (int i = 0; i < elements.length; ++i)
    {
      final InputItemLocator first = new InputItemLocator(nativeElements[i].first.unitIndex.get(), nativeElements[i].first.componentIndex.get(), nativeElements[i].first.itemIndex.get());
      final InputItemLocator last = new InputItemLocator(nativeElements[i].last.unitIndex.get(), nativeElements[i].last.componentIndex.get(), nativeElements[i].last.itemIndex.get());
      elements[i] = new InputRangeElement(first, last);
    }
    return new InputRange(elements);
  }
}
