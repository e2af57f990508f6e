package com.evtatec.text;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.FloatStructuredInput;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.internal.engine.IAttachTargetInvoker;
import com.evtatec.internal.engine.IRunnableInvoker;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.Pointer;
import com.evtatec.internal.engine.UInt32;
import com.evtatec.internal.text.IStructuredInputRecognizerInvoker;
import com.evtatec.internal.text.ServiceInitializer;
import com.evtatec.internal.text.VO_RECOGNIZER_PROP;
import com.evtatec.internal.text.VO_TEXT_T;

/**
 * A text recognizer reading a structured input. Resources are attached to it, a source set, and
 * each run leaves a result.
 */
public final class StructuredInputRecognizer extends EngineObject
{
  private static final IAttachTargetInvoker iAttachTargetInvoker = new IAttachTargetInvoker();

  private static final IRunnableInvoker iRunnableInvoker = new IRunnableInvoker();

  private static final IStructuredInputRecognizerInvoker iStructuredInputRecognizerInvoker = new IStructuredInputRecognizerInvoker();

  static
  {
    ServiceInitializer.initialize();
  }

  StructuredInputRecognizer(final Engine engine, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(engine, nativeReference);
  }

  /**
   * Creates a recognizer with nothing attached.
   *
   * @throws NullPointerException   if engine is null.
   * @throws IllegalStateException  if engine has been disposed of.
   * @throws LimitExceededException if no more recognizer can be created.
   */
  public static final StructuredInputRecognizer create(final Engine engine) throws NullPointerException, IllegalStateException, LimitExceededException
  {
    if (engine == null)
      throw new NullPointerException("invalid engine: null is not allowed");
    final long engineReference = engine.getNativeReference();
    final long reference = Library.createObject(engineReference, VO_TEXT_T.VO_StructuredInputRecognizer.getValue());
    if (reference == 0)
      Library.getError(engineReference);
    return new StructuredInputRecognizer(engine, reference);
  }

  /**
   * Attaches object, a resource, to this recognizer.
   *
   * @throws NullPointerException if object is null.
   */
  public final void attach(final EngineObject object) throws NullPointerException, IllegalStateException
  {
    iAttachTargetInvoker.attach(this, object);
  }

  /**
   * Makes source the input of the next runs.
   *
   * @throws NullPointerException if source is null.
   */
  public final void setSource(final FloatStructuredInput source) throws NullPointerException, IllegalStateException
  {
    iStructuredInputRecognizerInvoker.setSource(this, source);
  }

  /**
   * Sets how many candidates each word gets.
   *
   * @throws IllegalArgumentException if size is not positive.
   */
  public final void setWordCandidateListSize(final int size) throws IllegalArgumentException, IllegalStateException
  {
    setListSize(VO_RECOGNIZER_PROP.VO_WORD_CANDIDATE_LIST_SIZE.getValue(), size);
  }

  /**
   * Sets how many candidates the whole text gets.
   *
   * @throws IllegalArgumentException if size is not positive.
   */
  public final void setTextCandidateListSize(final int size) throws IllegalArgumentException, IllegalStateException
  {
    setListSize(VO_RECOGNIZER_PROP.VO_TEXT_CANDIDATE_LIST_SIZE.getValue(), size);
  }

  private void setListSize(final int property, final int size)
  {
    if (size < 1)
      throw new IllegalArgumentException("invalid size: must be >= 1");
    final UInt32 value = new UInt32();
    value.set(size);
    Library.setProperty(getEngine().getNativeReference(), getNativeReference(), property, new Pointer(value));
  }

  /**
   * Recognizes the source with the attached resources.
   *
   * @throws MissingSourceException            if no source is set.
   * @throws MissingAlphabetKnowledgeException if no alphabet knowledge is attached.
   */
  public final void run() throws IllegalStateException, MissingSourceException, MissingAlphabetKnowledgeException
  {
    iRunnableInvoker.run(this, null);
  }

  /**
   * Returns the result of the last run.
   *
   * @param detach <code>true</code> for a result that stays valid when this recognizer runs
   *               again or is disposed of.
   */
  public final RecognitionResult getResult(final boolean detach) throws IllegalStateException, LimitExceededException
  {
    return iStructuredInputRecognizerInvoker.getResult(this, detach);
  }
}
