package com.evtatec.text;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.internal.text.IRecognitionResultInvoker;
import com.evtatec.internal.text.ServiceInitializer;

/**
 * The result of a recognition run: its text candidates, each with its segments.
 */
public final class RecognitionResult extends EngineObject
{
  private static final IRecognitionResultInvoker iRecognitionResultInvoker = new IRecognitionResultInvoker();

  static
  {
    ServiceInitializer.initialize();
  }

  RecognitionResult(final Engine engine, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(engine, nativeReference);
  }

  /**
   * Returns a new iterator over the text candidates, best first.
   */
  public final CandidateIterator getCandidates() throws IllegalStateException, LimitExceededException
  {
    return iRecognitionResultInvoker.getCandidates(this);
  }
}
