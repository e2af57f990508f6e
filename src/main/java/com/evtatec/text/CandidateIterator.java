package com.evtatec.text;

import com.evtatec.engine.Engine;
import com.evtatec.engine.Iterator;
import com.evtatec.internal.text.ICandidateIteratorInvoker;
import com.evtatec.internal.text.ServiceInitializer;

import java.util.NoSuchElementException;

/**
 * An iterator over the candidates of a result or of a segment, best first.
 */
public final class CandidateIterator extends Iterator
{
  private static final ICandidateIteratorInvoker iCandidateIteratorInvoker = new ICandidateIteratorInvoker();

  static
  {
    ServiceInitializer.initialize();
  }

  CandidateIterator(final Engine engine, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(engine, nativeReference);
  }

  /**
   * Returns the label of the current candidate.
   */
  public final String getLabel() throws IllegalStateException, NoSuchElementException
  {
    return iCandidateIteratorInvoker.getLabel(this);
  }

  /**
   * Returns the recognition score of the current candidate, normalized to 0 ... 1.
   */
  public final float getNormalizedRecognitionScore() throws IllegalStateException, NoSuchElementException
  {
    return iCandidateIteratorInvoker.getNormalizedRecognitionScore(this);
  }

  /**
   * Returns how closely the input resembles the current candidate.
   */
  public final float getResemblanceScore() throws IllegalStateException, NoSuchElementException
  {
    return iCandidateIteratorInvoker.getResemblanceScore(this);
  }

  /**
   * Returns a new iterator over the segments of the current candidate, such as its words.
   */
  public final SegmentIterator getSegments() throws IllegalStateException, NoSuchElementException
  {
    return iCandidateIteratorInvoker.getSegments(this);
  }
}
