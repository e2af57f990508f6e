package com.evtatec.music;

import com.evtatec.engine.Engine;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.internal.music.IMusicTupletInvoker;

/**
 * The <code>MusicTuplet</code> class provides access to the properties of a music tuplet object.
 */
public final class MusicTuplet extends MusicElement
{
   /** The embedded <a href="../internal/music/IMusicTupletInvoker.html"><code>IMusicTupletInvoker</code></a> instance to proceed with. */
   private static final IMusicTupletInvoker iMusicTupletInvoker = new IMusicTupletInvoker();

   /*
    * Creation / Dispose
    */

   MusicTuplet(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException
   {
      // Package-private; built inside this package around a native reference from the given
      // engine.
      super(engine, nativeReference);
   }

   /*
    * Public methods
    */

   /** Returns the bracket at the supplied index. <br>
     * See {@link #getBracketCount} for obtaining the bracket count.
     * @param index The index of the bracket.
     * @return A {@link MusicTupletBracket} instance.
     * @exception java.lang.IllegalStateException If this object is not valid.
     * @exception java.lang.IndexOutOfBoundsException If <tt>index</tt> is out of range.
     * @exception com.evtatec.engine.LimitExceededException If called again after a <tt>SystemException</tt>. */
   public final MusicTupletBracket getBracketAt(int index) throws IllegalStateException, IndexOutOfBoundsException, LimitExceededException
   {
      // Index must be below getBracketCount().
      return iMusicTupletInvoker.getBracketAt(this, index);
   }

   /** Returns the number of brackets of the tuplet.
     * @return The bracket count.
     * @exception java.lang.IllegalStateException If this object is not valid. */
   public final int getBracketCount() throws IllegalStateException
   {
      // Upper bound for getBracketAt indices.
      return iMusicTupletInvoker.getBracketCount(this);
   }

   /** Returns the number annotation of this tuplet (if any).
     * @return A {@link MusicAnnotation} instance.
     * @exception java.lang.IllegalStateException If this object is not valid. */
   public final MusicAnnotation getNumber() throws IllegalStateException
   {
      // Documented as present only if any, so callers should allow for a tuplet without a number
      // annotation.
      return iMusicTupletInvoker.getNumber(this);
   }

   /** Returns the placement associated to this object.
     * @return A {@link MusicPlacement} instance.
     * @exception IllegalStateException If this object is not valid.
     * @see MusicSlur#getPlacement
     * @see MusicTie#getPlacement */
   public final MusicPlacement getPlacement() throws IllegalStateException
   {
      // Same placement enum as slurs and ties, ABOVE or BELOW.
      return iMusicTupletInvoker.getPlacement(this);
   }
}
