package com.evtatec.music;

import com.evtatec.engine.Engine;
import com.evtatec.internal.music.IMusicTimeSignatureInvoker;

/**
 * The <code>MusicTimeSignature</code> class provides access to the properties of a music time signature object.
 */
public final class MusicTimeSignature extends MusicElement
{
   /** The embedded <a href="../internal/music/IMusicTimeSignatureInvoker.html"><code>IMusicTimeSignatureInvoker</code></a> instance to proceed with. */
   private static final IMusicTimeSignatureInvoker iMusicTimeSignatureInvoker = new IMusicTimeSignatureInvoker();

   /*
    * Creation / Dispose
    */

   MusicTimeSignature(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException
   {
      // Package-private; built inside this package around a native reference from the given
      // engine.
      super(engine, nativeReference);
   }

   /*
    * Public methods
    */

   /** Returns the bottom part annotation of this object.
     * @return A {@link MusicAnnotation} instance.
     * @exception IllegalStateException If this object is not valid. */
   public final MusicAnnotation getBottom() throws IllegalStateException
   {
      // Fetched natively on each call; top and bottom are separate annotation objects.
      return iMusicTimeSignatureInvoker.getBottom(this);
   }

   /** Returns the top part annotation of this object.
     * @return A {@link MusicAnnotation} instance.
     * @exception IllegalStateException If this object is not valid. */
   public final MusicAnnotation getTop() throws IllegalStateException
   {
      return iMusicTimeSignatureInvoker.getTop(this);
   }

   /** Returns the type of the time signature.
     * @return A MusicTimeSignatureType instance.
     * @exception java.lang.IllegalStateException If this object is not valid. */
   public final MusicTimeSignatureType getType() throws IllegalStateException
   {
      // NORMAL, COMMON or ALLA_BREVE; read apart from the top and bottom annotations.
      return iMusicTimeSignatureInvoker.getType(this);
   }
}
