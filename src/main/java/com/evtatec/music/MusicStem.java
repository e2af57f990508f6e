package com.evtatec.music;

import com.evtatec.engine.Engine;
import com.evtatec.internal.music.IMusicStemInvoker;

/**
 * The <code>MusicStem</code> class provides access to the properties of a music stem object.
 */
public final class MusicStem extends MusicElement
{
   /** The embedded <a href="../internal/music/IMusicStemInvoker.html"><code>IMusicStemInvoker</code></a> instance to proceed with. */
   private static final IMusicStemInvoker iMusicStemInvoker = new IMusicStemInvoker();

   /*
    * Creation / Dispose
    */

   MusicStem(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException
   {
      // Package-private; built inside this package around a native reference from the given
      // engine.
      super(engine, nativeReference);
   }

   /*
    * Public methods
    */

   /** Returns the type of the stem.
     * @return A MusicStemType instance.
     * @exception java.lang.IllegalStateException If this object is not valid. */
   public final MusicStemType getType() throws IllegalStateException
   {
      // Direction and flags come back as one value, such as UP_FLAG2.
      return iMusicStemInvoker.getType(this);
   }
}
