package com.evtatec.music;

import com.evtatec.engine.Engine;
import com.evtatec.internal.music.IMusicTieInvoker;

/**
 * The <code>MusicTie</code> class provides access to the properties of a music tie object.
 * @see MusicSlur
 */
public final class MusicTie extends MusicElement
{
   /** The embedded <a href="../internal/music/IMusicTieInvoker.html"><code>IMusicTieInvoker</code></a> instance to proceed with. */
   private static final IMusicTieInvoker iMusicTieInvoker = new IMusicTieInvoker();

   /*
    * Creation / Dispose
    */

   MusicTie(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException
   {
      // Package-private; built inside this package around a native reference from the given
      // engine.
      super(engine, nativeReference);
   }

   /*
    * Public methods
    */

   /** Returns the placement associated to this object.
     * @return A {@link MusicPlacement} instance.
     * @exception IllegalStateException If this object is not valid.
     * @see MusicSlur#getPlacement */
   public final MusicPlacement getPlacement() throws IllegalStateException
   {
      // Same placement enum as slurs and tuplets, ABOVE or BELOW.
      return iMusicTieInvoker.getPlacement(this);
   }
}
