package com.evtatec.analyzer;

import com.evtatec.engine.CanceledException;
import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.IProgress;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.internal.analyzer.IAnalyzerInvoker;
import com.evtatec.internal.analyzer.ServiceInitializer;
import com.evtatec.internal.analyzer.VO_ANALYZER_PROP;
import com.evtatec.internal.analyzer.VO_ANALYZER_T;
import com.evtatec.internal.engine.IAttachTargetInvoker;
import com.evtatec.internal.engine.Int32;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.Pointer;

/**
 * Finds what the strokes of a document are (text, shapes, tables...) and recognizes them with
 * the knowledge and recognizers attached to it.
 */
public final class Analyzer extends EngineObject
{
  private static final IAttachTargetInvoker iAttachTargetInvoker = new IAttachTargetInvoker();

  private static final IAnalyzerInvoker iAnalyzerInvoker = new IAnalyzerInvoker();

  static
  {
    ServiceInitializer.initialize();
  }

  Analyzer(final Engine engine, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(engine, nativeReference);
  }

  /**
   * Creates an analyzer with nothing attached.
   *
   * @throws NullPointerException   if engine is null.
   * @throws IllegalStateException  if engine has been disposed of.
   * @throws LimitExceededException if no more analyzer can be created.
   */
  public static final Analyzer create(final Engine engine) throws NullPointerException, IllegalStateException, LimitExceededException
  {
    if (engine == null)
      throw new NullPointerException("invalid engine: null is not allowed");
    final long engineReference = engine.getNativeReference();
    final long reference = Library.createObject(engineReference, VO_ANALYZER_T.VO_Analyzer.getValue());
    if (reference == 0)
      Library.getError(engineReference);
    return new Analyzer(engine, reference);
  }

  /**
   * Attaches object, an analyzer knowledge or a recognizer, to this analyzer.
   *
   * @throws NullPointerException if object is null.
   */
  public final void attach(final EngineObject object) throws NullPointerException, IllegalStateException
  {
    iAttachTargetInvoker.attach(this, object);
  }

  /**
   * Sets how far the next analyses go.
   *
   * @throws NullPointerException if level is null.
   */
  public final void setProcessingLevel(final AnalyzerProcessingLevel level) throws NullPointerException, IllegalStateException
  {
    if (level == null)
      throw new NullPointerException("invalid level: null is not allowed");
    final Int32 value = new Int32();
    value.set(level.getValue());
    Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_ANALYZER_PROP.VO_ANALYZER_PROCESSING_LEVEL.getValue(), new Pointer(value));
  }

  /**
   * Analyzes document.
   *
   * @throws NullPointerException if document is null.
   */
  public final void process(final AnalyzerDocument document) throws NullPointerException, IllegalStateException
  {
    iAnalyzerInvoker.process(this, document, null);
  }

  /**
   * Analyzes document, reporting its progress to progress.
   *
   * @throws NullPointerException if document is null.
   * @throws CanceledException    if progress cancels the analysis.
   */
  public final void process(final AnalyzerDocument document, final IProgress progress) throws NullPointerException, IllegalStateException, CanceledException
  {
    iAnalyzerInvoker.process(this, document, progress);
  }
}
