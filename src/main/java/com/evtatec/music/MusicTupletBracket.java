package com.evtatec.music;

import com.evtatec.engine.Engine;
import com.evtatec.internal.music.IMusicTupletBracketInvoker;

/**
 * The <code>MusicTupletBracket</code> class provides access to the properties of a music tuplet-bracket object.
 */
public final class MusicTupletBracket extends MusicElement
{
   /** The embedded <a href="../internal/music/IMusicTupletBracketInvoker.html"><code>IMusicTupletBracketInvoker</code></a> instance to proceed with. */
   private static final IMusicTupletBracketInvoker iMusicTupletBracketInvoker = new IMusicTupletBracketInvoker();

   /*
    * Creation / Dispose
    */

   MusicTupletBracket(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException
   {
      // Package-private; built inside this package around a native reference from the given
      // engine.
      super(engine, nativeReference);
   }

   /*
    * Public methods
    */

   /** Returns the type of the bracket.
     * @return A {@link MusicTupletBracketType} instance.
     * @exception java.lang.IllegalStateException If this object is not valid. */
   public final MusicTupletBracketType getType() throws IllegalStateException
   {
      // Delegates to the native bracket on each call; nothing is cached here.
      return iMusicTupletBracketInvoker.getType(this);
   }
}
