package com.evtatec.inksearch;

import com.evtatec.engine.IProgress;

/**
 * An indexer text-handwriting-recognition engine object.
 * 
 * @see com.evtatec.inksearch.Index
 */
public abstract class Indexer extends com.evtatec.text.HandwritingContext implements com.evtatec.engine.IRunnable, com.evtatec.inksearch.IIndexingResultProvider
{
  /**
   * Shared static invokers; every call passes the target Indexer explicitly.
   */
  private static final com.evtatec.internal.engine.IRunnableInvoker iRunnableInvoker = new com.evtatec.internal.engine.IRunnableInvoker();
  private static final com.evtatec.internal.inksearch.IIndexingResultProviderInvoker iIndexingResultProviderInvoker = new com.evtatec.internal.inksearch.IIndexingResultProviderInvoker();

  /**
   * Class initialization runs this before any Indexer subclass can be instantiated, so the
   * inksearch service is ready first.
   */
  static
  {
    com.evtatec.internal.inksearch.ServiceInitializer.initialize();
  }

  /**
   * Package-private constructor of an abstract class: only subclasses in this package can exist.
   */
  Indexer(final com.evtatec.engine.Engine parent, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(parent, nativeReference);
  }

  /**
   * @return The result {@link com.evtatec.inksearch.Index} instance, or <code>null</code>.
   * @throws IllegalStateException
   *           The <code>Indexer</code> instance is invalid.
   */
  @Override
  public final Index getResult() throws IllegalStateException
  {
    // May return null, so callers must check before using the index.
    return iIndexingResultProviderInvoker.getResult(this);
  }

  /**
   * Returns the size/accuracy compromise in use by the <code>Indexer</code>.
   * 
   * @return The size/accuracy compromise value in use by the <code>Indexer</code>.
   * @throws IllegalStateException
   *           The <code>Indexer</code> instance is invalid.
   * @see #setSizeAccuracyCompromise(com.evtatec.inksearch.SizeAccuracyCompromise)
   * @see #resetSizeAccuracyCompromise()
   */
  public final SizeAccuracyCompromise getSizeAccuracyCompromise() throws IllegalStateException
  {
    // The property is stored as an unsigned byte, so a UInt8 holder receives it.
    final com.evtatec.internal.engine.UInt8 value = new com.evtatec.internal.engine.UInt8();
    com.evtatec.internal.engine.Library.getProperty(this.getEngine().getNativeReference(), this.getNativeReference(), com.evtatec.internal.inksearch.VO_INDEXER_PROP.VO_INDEX_SIZE_ACCURACY_COMPROMISE.getValue(), new com.evtatec.internal.engine.Pointer(value));
    // make maps the two predefined values back to their shared constants, so a result equal to
    // MAXIMIZE_ACCURACY's value returns that same object and == comparisons hold.
    return SizeAccuracyCompromise.make(value.get());
  }

  /**
   * Resets the size/accuracy compromise in use by the <code>Indexer</code> to its default setting.
   * 
   * @throws IllegalStateException
   *           The <code>Indexer</code> instance is invalid.
   * @see #getSizeAccuracyCompromise()
   * @see #setSizeAccuracyCompromise(com.evtatec.inksearch.SizeAccuracyCompromise)
   */
  public final void resetSizeAccuracyCompromise() throws IllegalStateException
  {
    // Pointer.NULL, not a value, is what restores the default compromise.
    com.evtatec.internal.engine.Library.setProperty(this.getEngine().getNativeReference(), this.getNativeReference(), com.evtatec.internal.inksearch.VO_INDEXER_PROP.VO_INDEX_SIZE_ACCURACY_COMPROMISE.getValue(), com.evtatec.internal.engine.Pointer.NULL);
  }

  /**
   * Runs the <code>Indexer</code>.
   * <p>
   * The resulting <code>Index</code> may be obtained from {@link #getResult()}.
   * </p>
   * 
   * @throws IllegalStateException
   *           The <code>Indexer</code> instance is invalid.
   * @throws com.evtatec.text.MissingAlphabetKnowledgeException
   *           An alphabet knowledge is missing.
   * @throws com.evtatec.text.MissingSourceException
   *           An input source is missing.
   */
  @Override
  public final void run() throws IllegalStateException, com.evtatec.text.MissingAlphabetKnowledgeException, com.evtatec.text.MissingSourceException
  {
    // A null progression disables progress reporting and cancellation, so CanceledException is not
    // declared here.
    iRunnableInvoker.run(this, null);
  }

  /**
   * Runs the <code>Indexer</code>.
   * <p>
   * The resulting <code>Index</code> may be obtained from {@link #getResult()}.
   * </p>
   * 
   * @param progression
   *          An {@link com.evtatec.engine.IProgress} instance.
   * @throws IllegalStateException
   *           The <code>Indexer</code> instance is invalid.
   * @throws com.evtatec.text.MissingAlphabetKnowledgeException
   *           An alphabet knowledge is missing.
   * @throws com.evtatec.text.MissingSourceException
   *           An input source is missing.
   * @throws com.evtatec.engine.CanceledException
   *           The method execution was canceled.
   */
  @Override
  public final void run(IProgress progression) throws IllegalStateException, com.evtatec.text.MissingAlphabetKnowledgeException, com.evtatec.text.MissingSourceException, com.evtatec.engine.CanceledException
  {
    iRunnableInvoker.run(this, progression);
  }

  /**
   * Sets the size/accuracy compromise to use by the <code>Indexer</code>.
   * 
   * @param compromise
   *          A size/accuracy compromise value.
   * @throws IllegalStateException
   *           The <code>Indexer</code> instance is invalid.
   * @throws NullPointerException
   *           The input <code>compromise</code> is <code>null</code>.
   * @see #getSizeAccuracyCompromise()
   * @see #resetSizeAccuracyCompromise()
   */
  public final void setSizeAccuracyCompromise(SizeAccuracyCompromise compromise) throws IllegalStateException, NullPointerException
  {
    // Rejected before any holder is allocated or any native call is made.
    if (compromise == null)
      throw new NullPointerException("invalid compromise: null is not allowed");
    
    final com.evtatec.internal.engine.UInt8 value = new com.evtatec.internal.engine.UInt8();
    // make rejects values outside 0 ... 255, so a value built through it fits the unsigned byte
    // holder.
    value.set(compromise.getValue());
    com.evtatec.internal.engine.Library.setProperty(this.getEngine().getNativeReference(), this.getNativeReference(), com.evtatec.internal.inksearch.VO_INDEXER_PROP.VO_INDEX_SIZE_ACCURACY_COMPROMISE.getValue(), new com.evtatec.internal.engine.Pointer(value));
  }
}
