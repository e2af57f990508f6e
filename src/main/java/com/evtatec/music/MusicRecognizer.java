package com.evtatec.music;

import com.evtatec.document.IContentFieldProcessor;
import com.evtatec.engine.CanceledException;
import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.IAttachTarget;
import com.evtatec.engine.IProgress;
import com.evtatec.engine.InvalidObjectException;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.engine.ModificationAccessDeniedException;
import com.evtatec.engine.OutOfMemoryException;
import com.evtatec.internal.document.IContentFieldProcessorInvoker;
import com.evtatec.internal.engine.Float32;
import com.evtatec.internal.engine.IAttachTargetInvoker;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.Pointer;
import com.evtatec.internal.music.IMusicRecognizerInvoker;
import com.evtatec.internal.music.ServiceInitializer;
import com.evtatec.internal.music.VO_MUSIC_RECOGNIZER_PROP;
import com.evtatec.internal.music.VO_MUSIC_T;

/**
 * The <code>MusicRecognizer</code> class provides access to music recognition services.
 * @see com.evtatec.engine.Engine
 */
public final class MusicRecognizer extends EngineObject implements IAttachTarget, IContentFieldProcessor
{
   /** The embedded <a href="../internal/engine/IAttachTargetInvoker.html"><code>IAttachTargetInvoker</code></a> instance to proceed with. */
   private static final IAttachTargetInvoker iAttachTargetInvoker = new IAttachTargetInvoker();
   
   /** The embedded <a href="../internal/music/IMusicRecognizerInvoker.html"><code>IMusicRecognizerInvoker</code></a> instance to proceed with. */
   private static final IMusicRecognizerInvoker iMusicRecognizerInvoker = new IMusicRecognizerInvoker();
   
   /** The embedded <a href="../internal/document/IContentFieldProcessorInvoker.html"><code>IContentFieldProcessorInvoker</code></a> instance to proceed with. */
   private static final IContentFieldProcessorInvoker iContentFieldProcessorInvoker = new IContentFieldProcessorInvoker();
   
   /**
    * Runs once when the class loads, so the music service is set up before any recognizer is
    * created or any static method such as create runs.
    */
   static
   {
      ServiceInitializer.initialize();
   }

   /*
    * Creation / Dispose
    */

   MusicRecognizer(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException
   {
      // Package-private; public callers go through create, which obtains the native reference
      // first.
      super(engine, nativeReference);
   }

   /** Creates a new MusicRecognizer instance.
     * @param engine The parent <a href="../engine/Engine.html"><code>Engine</code></a> instance.
     * @return A MusicRecognizer instance.
     * @exception java.lang.IllegalStateException If the <tt>parentEngine</tt> object is not valid.
     * @exception LimitExceededException If the call is the <code>n+1</code>th one before releasing a previously created instance, <code>n</code> being
     *               the maximum number of instances allowed by the current license.
     * @exception OutOfMemoryException If the current user system runs out of memory. */
   public static final MusicRecognizer create(Engine engine) throws NullPointerException, IllegalStateException, LimitExceededException, OutOfMemoryException
   {
      // Checked before engine.getNativeReference() so a null engine fails with a message naming
      // the engine rather than a bare dereference error.
      if (engine == null)
        throw new NullPointerException("invalid parent engine: null is not allowed");
      // The native object is created before the constructor runs; if createObject throws, for
      // example on the license instance limit, no wrapper is built.
      return new MusicRecognizer(engine, Library.createObject(engine.getNativeReference(), VO_MUSIC_T.VO_MusicRecognizer.getValue()));
   }

   /*
    * Public methods
    */

   /** Attaches an object to the recognizer.
     * <br>
     * Whenever the recognizer decides that a <i>supporting resource</i> is needed, it searches its attached objects in succession until it finds a compatible one.
     * A <i>supporting resource</i> is necessary for a proper functioning of the recognizer. It may be, for example, an alphabet knowledge.
     * @param object The object to be attached.
     * @exception java.lang.IllegalStateException If this object is not valid.
     * @exception java.lang.NullPointerException If <tt>object</tt> is <code>null</code>.
     * @exception IllegalArgumentException If <tt>object</tt> is not valid.
     * @exception InvalidObjectException If <tt>object</tt> already belongs to another parent.
     * @exception ModificationAccessDeniedException If <tt>object</tt> is read-only.
     * @see <a href="../engine/IAttachTarget.html#attach(com.evtatec.engine.EngineObject)">IAttachTarget.attach</a> */
   public final void attach(EngineObject object) throws IllegalStateException, NullPointerException, IllegalArgumentException, InvalidObjectException, ModificationAccessDeniedException
   {
      // Attachment order matters: when a supporting resource is needed, attached objects are
      // searched in turn and the first compatible one is used.
      iAttachTargetInvoker.attach(this, object);
   }

   /** Detaches an attached object from the recognizer.
     * <br>
     * The object must have been previously attached.
     * @param object The object to be detached.
     * @exception java.lang.IllegalStateException If this object is not valid.
     * @exception java.lang.NullPointerException If <tt>object</tt> is <code>null</code>.
     * @exception IllegalArgumentException If <tt>object</tt> is not valid.
     * @exception InvalidObjectException If <tt>object</tt> is not an object previously attached using the <a href="../engine/IAttachTarget.html#attach(com.evtatec.engine.EngineObject)">attach</a> method.
     * @exception ModificationAccessDeniedException If <tt>object</tt> is read-only.
     * @see <a href="../engine/IAttachTarget.html#detach(com.evtatec.engine.EngineObject)">IAttachTarget.detach</a> */
   public final void detach(EngineObject object) throws IllegalStateException, NullPointerException, IllegalArgumentException, InvalidObjectException, ModificationAccessDeniedException
   {
      // Only an object earlier passed to attach can be detached; anything else raises
      // InvalidObjectException.
      iAttachTargetInvoker.detach(this, object);
   }

   /** Gets the attached object at the given index.
     * @param index The index of the attached object.
     * @return The object attached at the specified index.
     * @exception java.lang.IndexOutOfBoundsException If <tt>index</tt> is out of range.
     * @exception com.evtatec.engine.LimitExceededException If called again after a SystemException.
     * @see <a href="../engine/IAttachTarget.html#getAttachedAt(int)">IAttachTarget.getAttachedAt</a> */
   public final EngineObject getAttachedAt(int index) throws IllegalStateException, IndexOutOfBoundsException, LimitExceededException
   {
      // Index must be below getAttachedCount().
      return iAttachTargetInvoker.getAttachedAt(this, index);
   }

   /** Gets the number of objects attached to the recognizer.
     * @return The attached object count.
     * @exception IllegalStateException If this object is not valid.
     * @see <a href="../engine/IAttachTarget.html#getAttachedCount()">IAttachTarget.getAttachedCount</a> */
   public final int getAttachedCount() throws IllegalStateException
   {
      // Upper bound for getAttachedAt indices.
      return iAttachTargetInvoker.getAttachedCount(this);
   }
   
   /** Indicates the current sensitivity of the scratch out classification.
     * <p>
     * At <code>0.0</code> (less sensitive): only the most likely scratch out strokes are recognized (<i>false negative hits</i>: increasing).
     * At <code>1.0</code> (more sensitive): one or more scratch out strokes may be detected inappropriately (<i>false positive hits</i>: increasing).
     * @return A <code>float</code> value in the <code>0.0f ... 1.0f</code> range.
     * @exception java.lang.IllegalStateException If this object is not valid. */
   public final float getScratchOutDetectionSensitivity() throws IllegalStateException
   {
      // Output buffer that the native property read fills in place.
      Float32 sensitivity = new Float32();
      // The property is addressed through both the engine reference and this recognizer's
      // reference, so it reads this recognizer's setting.
      Library.getProperty(getEngine().getNativeReference(), getNativeReference(), VO_MUSIC_RECOGNIZER_PROP.VO_MUSIC_RECOGNIZER_SCRATCH_OUT_DETECTION_SENSITIVITY.getValue(), new Pointer(sensitivity));
      // Documented to lie within 0.0f ... 1.0f.
      return sensitivity.get();
   }

   /** Starts the recognition of the music document contained in the given field.
     * This recognition is equivalent to call {@link #process(com.evtatec.engine.EngineObject, com.evtatec.engine.IProgress)
     *   process(field, progress)}, with a <code>null</code> value as the last argument (<i>progress</i>).
     * @param field The music document field to be processed.
     * @exception IllegalStateException If this object is not valid.
     * @exception NullPointerException If <tt>field</tt> is <code>null</code>.
     * @exception InvalidObjectException If <tt>field</tt> does not refer to an object that has class
     *               {@link com.evtatec.document.ContentField}. */
   public void process(EngineObject field)
   {
      // A null progress means no progress reports and no way to cancel this recognition.
      process(field, null);
   }
   
   /** Starts the recognition of the music document contained in the given field.
     * <br>
     * This method can be used along a progress object to cancel the recognition. It is invoked by the recognizer for two distinct reasons:
     * <ul>
     *   <li>To indicate the recognition progress (This does not happen every time, only at specific steps of the recognition)</li>
     *   <li>To ask the caller for recognition abortion</li>
     * </ul>
     * A <code>CanceledException</code> is thrown, if this abortion happens.
     * @param field The music document field to be processed.
     * @param progress An <a href="../engine/IProgress.html"><code>IProgress</code></a> object to ask the recognizer for abortion or <code>null</code>.
     * @exception IllegalStateException If this object is not valid.
     * @exception NullPointerException If <tt>field</tt> is <code>null</code>.
     * @exception InvalidObjectException If <tt>field</tt> does not refer to an object that has class {@link com.evtatec.document.ContentField}.
     * @exception CanceledException If the recognition has been canceled by the caller (using an IProgress object). */
   public void process(EngineObject field, IProgress progress)
   {
      // Explicit check so a null field fails here with a clear message before any native reference
      // is read from it.
      if (field == null)
        throw new NullPointerException("invalid field: null is not allowed");
      // Needed twice below, for the type lookup and the compatibility test.
      long nativeReference = getEngine().getNativeReference();
      // 3204 is the native type identifier of the content field class
      if (!Library.isCompatible(nativeReference, Library.getType(nativeReference, field.getNativeReference()), 3204))
        throw new InvalidObjectException("invalid field: must have class com.evtatec.document.ContentField");
      // Reached only after the field passed the content field check, so the invoker is never
      // handed another object type.
      iContentFieldProcessorInvoker.process(this, field, progress);
   }

   /**
    * Shorthand for process(document, null): no progress callback, so this call cannot be canceled.
    */
   public final void process(MusicDocument document) throws IllegalStateException, InvalidObjectException, MissingMusicAlphabetKnowledgeException, MissingMusicGrammarException, MissingMusicStaffException
   {
      iMusicRecognizerInvoker.process(this, document, null);   
   }

   /** Starts the recognition of the given document.
     * <br>
     * This method may be used along a progress object to cancel the recognition. It is invoked by the recognizer for two distinct reasons:
     * <ul>
     *   <li>To indicate the recognition progress (This does not happen every time, only at specific steps of the recognition)</li>
     *   <li>To ask the caller for recognition abortion</li>
     * </ul>
     * A <code>CanceledException</code> is thrown, if this abortion happens.
     * <br>
     * A MissingMusicStaffException is thrown if no staff line pattern is available in the document.
     * <br>
     * A MissingMusicAlphabetKnowledgeException is thrown if no alphabet knowledge is available in the document.
     * <br>
     * A MissingMusicGrammarException is thrown if no music grammar can be found in the document.
     * @param document The document to be recognized.
     * @param progress An <a href="../engine/IProgress.html"><code>IProgress</code></a> object to ask the recognizer for abortion or <code>null</code>.
     * @exception IllegalStateException If this object is not valid.
     * @exception InvalidObjectException If <tt>document</tt> is not valid.
     * @exception MissingMusicAlphabetKnowledgeException If no alphabet knowledge is available in the document.
     * @exception MissingMusicGrammarException If no music grammar can be found in the document.
     * @exception MissingMusicStaffException If no staff line pattern is available in the document.
     * @exception CanceledException If the recognition has been canceled by the caller (via an IProgress object).
     * @see <a href="../engine/IProgress.html"><code>IProgress</code></a>
     */
   public final void process(MusicDocument document, IProgress progress) throws IllegalStateException, InvalidObjectException, MissingMusicAlphabetKnowledgeException, MissingMusicGrammarException, MissingMusicStaffException, CanceledException
   {
      // Cancellation requested through progress surfaces as CanceledException out of this call.
      iMusicRecognizerInvoker.process(this, document, progress);   
   }
   
   /** Resets the detection sensitivity of the scratch out classification to its Engine global value.
     * @exception java.lang.IllegalStateException If this object is not valid. */
   public final void resetScratchOutDetectionSensitivity() throws IllegalStateException
   {
      // Passing Pointer.NULL instead of a value makes the property fall back to the engine global
      // value.
      Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_MUSIC_RECOGNIZER_PROP.VO_MUSIC_RECOGNIZER_SCRATCH_OUT_DETECTION_SENSITIVITY.getValue(), Pointer.NULL);
   }
   
   /** Sets the detection sensitivity of the scratch out classification. (See {@link #getScratchOutDetectionSensitivity}.)
     * @param sensitivity A <code>float</code> value in the <code>0.0f ... 1.0f</code> range.
     * @exception java.lang.IllegalArgumentException If the <tt>sensitivity</tt> parameter is not in the <code>0.0f ... 1.0f</code> range.
     * @exception java.lang.IllegalStateException If this object is not valid. */
   public final void setScratchOutDetectionSensitivity(float sensitivity) throws IllegalStateException, IllegalArgumentException
   {
      // Both bounds are inclusive: 0.0f and 1.0f are accepted.
      if ((sensitivity < 0) || (sensitivity > 1))
        throw new IllegalArgumentException("invalid sensitivity: must lie in the 0.0f ... 1.0f range");
      // The float is wrapped in a Float32 so it can be handed to native code by pointer.
      Float32 sensitivityValue = new Float32();
      sensitivityValue.set(sensitivity);
      // Same property id as the getter and reset, so all three act on one setting.
      Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_MUSIC_RECOGNIZER_PROP.VO_MUSIC_RECOGNIZER_SCRATCH_OUT_DETECTION_SENSITIVITY.getValue(), new Pointer(sensitivityValue));
   }
}
