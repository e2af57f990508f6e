package com.evtatec.music;

import com.evtatec.engine.Engine;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.internal.engine.TypeSafeEnum;
import com.evtatec.internal.music.IMusicRestInvoker;
import com.evtatec.internal.music.voMusicTimeModificationData;

/**
 * The <code>MusicRest</code> class provides access to the properties of a music rest object.
 */
public final class MusicRest extends MusicElement
{
   /** The embedded <a href="../internal/music/IMusicRestInvoker.html"><code>IMusicRestInvoker</code></a> instance to proceed with. */
   private static final IMusicRestInvoker iMusicRestInvoker = new IMusicRestInvoker();

   /*
    * Creation / Dispose
    */

   MusicRest(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException
   {
      // Package-private; rests are built inside this package around a native reference from the
      // given engine.
      super(engine, nativeReference);
   }

   /*
    * Public methods
    */

   /** Returns the decoration at the given index.
     * @param index The index of the decoration.
     * @return A {@link MusicDecoration} instance.
     * @exception java.lang.IllegalStateException If this object is not valid.
     * @exception java.lang.IndexOutOfBoundsException If <tt>index</tt> is out of range.
     * @exception com.evtatec.engine.LimitExceededException If called again after a <tt>SystemException</tt>. */
   public final MusicDecoration getDecorationAt(int index) throws IllegalStateException, IndexOutOfBoundsException, LimitExceededException
   {
      // Index must be below getDecorationCount().
      return iMusicRestInvoker.getDecorationAt(this, index);
   }
   
   /** Returns the number of decorations of the rested note.
     * @return The decoration count.
     * @exception java.lang.IllegalStateException If this object is not valid. */
   public final int getDecorationCount() throws IllegalStateException
   {
      // Upper bound for getDecorationAt indices.
      return iMusicRestInvoker.getDecorationCount(this);
   }

   /** Returns the dots associated to the rested note.
     * @return A MusicDots instance.
     * @exception java.lang.IllegalStateException If this object is not valid.
     * @exception com.evtatec.engine.LimitExceededException If called again after a <tt>SystemException</tt>. */
   public final MusicDots getDots() throws IllegalStateException, LimitExceededException
   {
      return iMusicRestInvoker.getDots(this);
   }

   /** Returns the duration of the rested note.
     * @param divisions The object count of the current note value.
     * @return The duration value. 
     * @exception java.lang.IllegalStateException If this object is not valid. */
   public final int getDuration(int divisions) throws IllegalStateException
   {
      // Computed natively for the given divisions on every call; nothing is cached here.
      return iMusicRestInvoker.getDuration(this, divisions);
   }

   /** Returns the slur starting at the given index.
     * <br>
     * The <code>index</code> parameter must be less than the count of music slurs starting from the rested note. (See {@link #getStartSlurCount}.)
     * @param index The index of the slur object.
     * @return A {@link MusicSlur} instance.
     * @exception java.lang.IllegalStateException If this object is not valid.
     * @exception java.lang.IndexOutOfBoundsException If <tt>index</tt> is out of range.
     * @exception com.evtatec.engine.LimitExceededException If called again after a <tt>SystemException</tt>. */
   public final MusicSlur getStartSlurAt(int index) throws IllegalStateException, IndexOutOfBoundsException, LimitExceededException
   {
      // Index must be below getStartSlurCount().
      return iMusicRestInvoker.getStartSlurAt(this, index);
   }
   
   /** Returns the number of slurs starting from the rested note.
     * @return The start slur count.
     * @exception java.lang.IllegalStateException If this object is not valid. */
   public final int getStartSlurCount() throws IllegalStateException
   {
      return iMusicRestInvoker.getStartSlurCount(this);
   }
   
   /** Returns the tuplet starting from the rested note.
     * @return A {@link MusicTuplet} instance.
     * @exception java.lang.IllegalStateException If this object is not valid.
     * @exception com.evtatec.engine.LimitExceededException If called again after a <tt>SystemException</tt>. */
   public final MusicTuplet getStartTuplet() throws IllegalStateException, LimitExceededException
   {
      return iMusicRestInvoker.getStartTuplet(this);
   }

   /** Returns the slur stopping at the given index.
     * <br>
     * The <code>index</code> parameter must be less than the stopping slur count. (See {@link #getStopSlurCount}.)
     * @param index The index of the slur object.
     * @return A {@link MusicSlur} instance.
     * @exception java.lang.IllegalStateException If this object is not valid.
     * @exception java.lang.IndexOutOfBoundsException If <tt>index</tt> is out of range.
     * @exception com.evtatec.engine.LimitExceededException If called again after a <tt>SystemException</tt>. */
   public final MusicSlur getStopSlurAt(int index) throws IllegalStateException, IndexOutOfBoundsException, LimitExceededException
   {
      // Index must be below getStopSlurCount().
      return iMusicRestInvoker.getStopSlurAt(this, index);
   }
   
   /** Returns the number of slurs stopping at the rested note.
     * @return The stop slurs count.
     * @exception java.lang.IllegalStateException If this object is not valid. */
   public final int getStopSlurCount() throws IllegalStateException
   {
      return iMusicRestInvoker.getStopSlurCount(this);
   }
   
   /** Returns the tuplet stopping at the rested note.
     * @return A {@link MusicTuplet} instance.
     * @exception java.lang.IllegalStateException If this object is not valid.
     * @exception com.evtatec.engine.LimitExceededException If called again after a <tt>SystemException</tt>. */
   public final MusicTuplet getStopTuplet() throws IllegalStateException, LimitExceededException
   {
      return iMusicRestInvoker.getStopTuplet(this);
   }

   /** Returns the time modification data of the rested note.
     * @return A MusicTimeModificationData instance, or <code>null</code> if there is none.
     * @exception java.lang.IllegalStateException If this object is not valid. */
   public final MusicTimeModificationData getTimeModification() throws IllegalStateException
   {
      MusicTimeModificationData result = null;
      // A null struct means the rest has no time modification.
      voMusicTimeModificationData data = iMusicRestInvoker.getTimeModification(this);
      // Empty branch: null data leaves result null, which is what the method returns.
      if (data == null) ;
      else
      {
        // The enum class is resolved only on first use and kept in a static field for later calls.
        if (timeModificationTypeClass == null)
          timeModificationTypeClass = loadClass("com.evtatec.music.MusicTimeModificationType");
        // valueOf returns an array and only its first element is used; the three counts are copied
        // into a new data object.
        result = new MusicTimeModificationData((MusicTimeModificationType)TypeSafeEnum.valueOf(timeModificationTypeClass, data.type.get())[0],
                                               data.actual.get(),
                                               data.normal.get(),
                                               data.dots.get());
      }
      return result;
   }
   
   /** Returns the type of the rested note.
     * @return A MusicRestType instance.
     * @exception java.lang.IllegalStateException If this object is not valid. */
   public final MusicRestType getType() throws IllegalStateException
   {
      return iMusicRestInvoker.getType(this);
   }

   /*
    * Class loading helpers
    */

   /** Lazily loaded <code>MusicTimeModificationType</code> class. */
   static Class timeModificationTypeClass;
   
   /** Loads the class of the given name, turning a missing class into a <code>NoClassDefFoundError</code>. */
   static Class loadClass(java.lang.String className)
   {
      try
      {
         // Class.forName initializes the class, so its enum constants exist before valueOf reads
         // them.
         return Class.forName(className);
      }
      catch (ClassNotFoundException ex)
      {
         // Turns the checked exception into an Error so callers need no throws clause.
         NoClassDefFoundError error = new NoClassDefFoundError();
         // initCause keeps the original ClassNotFoundException because this constructor takes no
         // cause.
         error.initCause(ex);
         throw error;
      }
   }
}
