package com.evtatec.music;

import com.evtatec.engine.Engine;
import com.evtatec.internal.music.IMusicSlurInvoker;

/**
 * The <code>MusicSlur</code> class provides access to the properties of a music slur object.
 * @see MusicTie
 */
public final class MusicSlur extends MusicElement
{
   /** The embedded <a href="../internal/music/IMusicSlurInvoker.html"><code>IMusicSlurInvoker</code></a> instance to proceed with. */
   private static final IMusicSlurInvoker iMusicSlurInvoker = new IMusicSlurInvoker();

   /*
    * Creation / Dispose
    */

   MusicSlur(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException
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
     * @see MusicTie#getPlacement */
   public final MusicPlacement getPlacement() throws IllegalStateException
   {
      // Same placement enum as ties and tuplets, ABOVE or BELOW.
      return iMusicSlurInvoker.getPlacement(this);
   }
}
