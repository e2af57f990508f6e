package com.evtatec.inksearch;

import com.evtatec.engine.EngineObject;
import com.evtatec.engine.IProgress;

/**
 * A finder engine object.
 * 
 * @see com.evtatec.inksearch.Index
 * @see com.evtatec.inksearch.Query
 * @see com.evtatec.inksearch.FindResult
 */
public final class Finder extends com.evtatec.engine.EngineObject implements com.evtatec.engine.IAttachTarget, com.evtatec.engine.IRunnable, com.evtatec.inksearch.IFindResultProvider
{
  /**
   * The invokers are static and shared by all Finder instances; each call receives its target
   * Finder explicitly.
   */
  private static final com.evtatec.internal.engine.IAttachTargetInvoker iAttachTargetInvoker = new com.evtatec.internal.engine.IAttachTargetInvoker();
  private static final com.evtatec.internal.engine.IRunnableInvoker iRunnableInvoker = new com.evtatec.internal.engine.IRunnableInvoker();
  private static final com.evtatec.internal.inksearch.IFindResultProviderInvoker iFindResultProviderInvoker = new com.evtatec.internal.inksearch.IFindResultProviderInvoker();

  /**
   * Runs when the class is first initialized, which is before create can run, so the inksearch
   * service is set up before any native Finder is created.
   */
  static
  {
    com.evtatec.internal.inksearch.ServiceInitializer.initialize();
  }

  Finder(final com.evtatec.engine.Engine parent, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(parent, nativeReference);
  }

  /**
   * Creates a <code>Finder</code> instance.
   * 
   * @param parent
   *          The parent {@link com.evtatec.engine.Engine} instance of the <code>Finder</code> to be created.
   * @throws NullPointerException
   *           <code>parent</code> is <code>null</code>.
   * @throws IllegalStateException
   *           The input <code>parent</code> {@link com.evtatec.engine.Engine} instance is invalid.
   * @throws com.evtatec.engine.LimitExceededException
   *           No more object can be created because a licensed limit has been reached.
   * @throws com.evtatec.engine.OutOfMemoryException
   *           There is not enough memory to create the <code>Finder</code>.
   */
  public static final Finder create(com.evtatec.engine.Engine parent) throws NullPointerException, IllegalStateException, com.evtatec.engine.LimitExceededException, com.evtatec.engine.OutOfMemoryException
  {
    // Only parent is checked here; a Finder needs no initializer, so createObject takes no pointer
    // argument.
    if (parent == null)
      throw new NullPointerException("invalid parent engine: null is not allowed");

    final long nativeReference = com.evtatec.internal.engine.Library.createObject(parent.getNativeReference(), com.evtatec.internal.inksearch.VO_INKSEARCH_T.VO_Finder.getValue());
    return new Finder(parent, nativeReference);
  }

  /**
   * @param input
   *          An {@link com.evtatec.engine.EngineObject} instance.
   * @throws NullPointerException
   *           <code>input</code> is <code>null</code>.
   * @throws IllegalArgumentException
   *           <code>input</code> corresponds to an invalid object.
   * @throws IllegalStateException
   *           This <code>IAttachTarget</code> object does not support the attachment of the <code>EngineObject</code> object to be attached, or the input
   *           <code>input</code> is invalid.
   * @throws com.evtatec.engine.InvalidObjectException
   *           The input <code>input</code> object has not the same parent engine instance as this <code>IAttachTarget</code> object, or their lifetimes do not
   *           overlap.
   * @throws com.evtatec.engine.ModificationAccessDeniedException
   *           This <code>IAttachTarget</code> object cannot be modified in its current state.
   */
  @Override
  public final void attach(com.evtatec.engine.EngineObject input) throws IllegalStateException, NullPointerException, IllegalArgumentException, com.evtatec.engine.InvalidObjectException, com.evtatec.engine.ModificationAccessDeniedException
  {
    // The invoker checks input; its null, engine mismatch and lifetime errors surface as the
    // exceptions documented above.
    iAttachTargetInvoker.attach(this, input);
  }

  /**
   * Throws the same exceptions as attach, for the same reasons.
   */
  @Override
  public final void detach(EngineObject input) throws IllegalStateException, NullPointerException, IllegalArgumentException, com.evtatec.engine.InvalidObjectException, com.evtatec.engine.ModificationAccessDeniedException
  {
    iAttachTargetInvoker.detach(this, input);
  }

  /**
   * @throws IllegalStateException
   *           This <code>IAttachTarget</code> object is invalid.
   * @throws IndexOutOfBoundsException
   *           The input <code>index</code> is out of bounds.
   * @throws com.evtatec.engine.LimitExceededException
   *           No more object can be created because a licensed limit has been reached.
   */
  @Override
  public final com.evtatec.engine.EngineObject getAttachedAt(int index) throws IllegalStateException, IndexOutOfBoundsException, com.evtatec.engine.LimitExceededException
  {
    // Creates an engine object for the returned item, so it can throw LimitExceededException as
    // well as IndexOutOfBoundsException.
    return iAttachTargetInvoker.getAttachedAt(this, index);
  }

  /**
   * @throws IllegalStateException
   *           This <code>IAttachTarget</code> object is invalid.
   */
  @Override
  public final int getAttachedCount() throws IllegalStateException
  {
    return iAttachTargetInvoker.getAttachedCount(this);
  }

  /**
   * Returns the find score threshold in use by the <code>Finder</code>.
   * 
   * @return The find threshold value.
   * @throws IllegalStateException
   *           The <code>Finder</code> instance is invalid.
   * @see #setFindScoreThreshold(float)
   * @see #resetFindScoreThreshold()
   */
  public final float getFindScoreThreshold() throws IllegalStateException
  {
    // The native property read writes a 32-bit float into this holder through the pointer; the
    // Java value is read afterwards.
    final com.evtatec.internal.engine.Float32 value = new com.evtatec.internal.engine.Float32();
    com.evtatec.internal.engine.Library.getProperty(this.getEngine().getNativeReference(), this.getNativeReference(), com.evtatec.internal.inksearch.VO_FINDER_PROP.VO_FIND_SCORE_THRESHOLD.getValue(), new com.evtatec.internal.engine.Pointer(value));
    return value.get();
  }

  /**
   * @return The result {@link com.evtatec.inksearch.FindResult} instance, or <code>null</code>.
   * @throws IllegalStateException
   *           The <code>Finder</code> instance is invalid.
   */
  @Override
  public final com.evtatec.inksearch.FindResult getResult() throws IllegalStateException
  {
    // May return null, so callers must check before using the result.
    return iFindResultProviderInvoker.getResult(this);
  }

  /**
   * Resets the find score threshold in use by the <code>Finder</code> to its default setting.
   * 
   * @throws IllegalStateException
   *           The <code>Finder</code> instance is invalid.
   * @see #getFindScoreThreshold()
   * @see #setFindScoreThreshold(float)
   */
  public final void resetFindScoreThreshold() throws IllegalStateException
  {
    // Passing Pointer.NULL instead of a value restores the engine default; it is not the same as
    // setting a chosen number.
    com.evtatec.internal.engine.Library.setProperty(this.getEngine().getNativeReference(), this.getNativeReference(), com.evtatec.internal.inksearch.VO_FINDER_PROP.VO_FIND_SCORE_THRESHOLD.getValue(), com.evtatec.internal.engine.Pointer.NULL);
  }

  /**
   * Runs the <code>Finder</code>.
   * <p>
   * The resulting {@link com.evtatec.inksearch.FindResult} instance may be obtained from {@link #getResult()}.
   * </p>
   * 
   * @throws IllegalStateException
   *           The <code>Finder</code> instance is invalid.
   * @throws com.evtatec.inksearch.MissingIndexException
   *           An index is missing.
   * @throws com.evtatec.inksearch.MissingQueryException
   *           A query is missing.
   */
  @Override
  public final void run() throws IllegalStateException, MissingIndexException, MissingQueryException
  {
    // A null progression means no progress reporting and no cancellation, which is why this
    // overload does not declare CanceledException.
    iRunnableInvoker.run(this, null);
  }

  /**
   * Runs the <code>Finder</code>.
   * <p>
   * The resulting {@link com.evtatec.inksearch.FindResult} instance may be obtained from {@link #getResult()}.
   * </p>
   * 
   * @param progression
   *          An {@link com.evtatec.engine.IProgress} instance.
   * @throws IllegalStateException
   *           The <code>Finder</code> instance is invalid.
   * @throws com.evtatec.inksearch.MissingIndexException
   *           An index is missing.
   * @throws com.evtatec.inksearch.MissingQueryException
   *           A query is missing.
   * @throws com.evtatec.engine.CanceledException
   *           The method execution was canceled.
   */
  @Override
  public final void run(IProgress progression) throws IllegalStateException, MissingIndexException, MissingQueryException, com.evtatec.engine.CanceledException
  {
    // Cancellation through progression throws CanceledException, and no result should be expected
    // from that run.
    iRunnableInvoker.run(this, progression);
  }

  /**
   * Sets the find score threshold to use by the <code>Finder</code>.
   * <p>The value must lie in the <code>0.0f ... 1.0f</code> range.</p>
   * 
   * @param threshold
   *          The find score threshold value.
   * @throws IllegalStateException
   *           The <code>Finder</code> instance is invalid.
   * @throws IllegalArgumentException
   *           The input <code>threshold</code> lies out of the <code>0.0f ... 1.0f</code> range.
   * @see #getFindScoreThreshold()
   * @see #resetFindScoreThreshold()
   */
  public final void setFindScoreThreshold(float threshold) throws IllegalStateException, IllegalArgumentException
  {
    // Both ends are inclusive: 0.0f and 1.0f are accepted, while 1.01f is rejected before any
    // native call.
    if ((threshold < 0.0f) || (threshold > 1.0f))
      throw new IllegalArgumentException("invalid threshold: must lie in the 0.0f ... 1.0f range");
    
    // The float is put in a Float32 holder because the native setter reads it through a Pointer.
    final com.evtatec.internal.engine.Float32 value = new com.evtatec.internal.engine.Float32();
    value.set(threshold);
    com.evtatec.internal.engine.Library.setProperty(this.getEngine().getNativeReference(), this.getNativeReference(), com.evtatec.internal.inksearch.VO_FINDER_PROP.VO_FIND_SCORE_THRESHOLD.getValue(), new com.evtatec.internal.engine.Pointer(value));
  }
}
