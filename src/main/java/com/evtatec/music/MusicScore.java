package com.evtatec.music;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.internal.music.IMusicScoreInvoker;

/**
 * The <code>MusicScore</code> class provides access to the properties of a music score.
 * <br>
 * A music score contains one or more parts.
 */
public final class MusicScore extends EngineObject
{
   /** The embedded <a href="../internal/music/IMusicScoreInvoker.html"><code>IMusicScoreInvoker</code></a> instance to proceed with. */
   private static final IMusicScoreInvoker iMusicScoreInvoker = new IMusicScoreInvoker();

   /*
    * Creation / Dispose
    */

   MusicScore(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException
   {
      // Package-private; scores are built inside this package around a native reference from the
      // given engine.
      super(engine, nativeReference);
   }

   /*
    * Public methods
    */

   /** Returns the part at the given index.
     * @param index The index of the part.
     * @return A {@link MusicPart} instance.
     * @exception java.lang.IllegalStateException If this object is not valid.
     * @exception java.lang.IndexOutOfBoundsException If <tt>index</tt> is out of range.
     * @exception com.evtatec.engine.LimitExceededException If called again after a <tt>SystemException</tt>. */
   public final MusicPart getPartAt(int index) throws IllegalStateException, IndexOutOfBoundsException, LimitExceededException
   {
      // Index must be below getPartCount(); each part stands for one staff.
      return iMusicScoreInvoker.getPartAt(this, index);
   }

   /** Returns the number of parts of the score.
     * @return The part count.
     * @exception java.lang.IllegalStateException If this object is not valid. */
   public final int getPartCount() throws IllegalStateException
   {
      // Documented as one or more, so a score is expected to hold at least one part.
      return iMusicScoreInvoker.getPartCount(this);
   }
}
