/*
 * Exposes a scratch-out as two indexed lists of input ranges, erased ranges and its own ranges,
 * both read through one shared static invoker. Callers pair each count method with its indexed
 * accessor, keeping the index below that count; each accessor copies the native range's component,
 * first item and last item into a new MusicInputRange.
 */
package com.evtatec.music;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.internal.music.IMusicScratchOutInvoker;
import com.evtatec.internal.music.voMusicInputRange;

/**
 * The <code>MusicScratchOut</code> class provides access to the properties of a music scratch-out object.
 */
public class MusicScratchOut extends EngineObject
{
   /** The embedded <a href="../internal/music/IMusicScratchOutInvoker.html"><code>IMusicScratchOutInvoker</code></a> instance to proceed with. */
   private static final IMusicScratchOutInvoker iMusicScratchOutInvoker = new IMusicScratchOutInvoker();

   /*
    * Creation / Dispose
    */

   MusicScratchOut(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException
   {
      super(engine, nativeReference);
   }

   /*
    * Public methods
    */

   public final MusicInputRange getErasedInputRangeAt(int index) throws IllegalStateException, IndexOutOfBoundsException
   {
      // The native range's three fields are read here and copied into the returned value.
      voMusicInputRange range = iMusicScratchOutInvoker.getErasedInputRangeAt(this, index);
      return new MusicInputRange(range.component.get(), range.firstItem.get(), range.lastItem.get());
   }

   /**
    * Upper bound for indexes passed to getErasedInputRangeAt.
    */
   public final int getErasedInputRangeCount() throws IllegalStateException
   {
      return iMusicScratchOutInvoker.getErasedInputRangeCount(this);
   }

   public final MusicInputRange getInputRangeAt(int index) throws IllegalStateException, IndexOutOfBoundsException
   {
      // Same copy as in getErasedInputRangeAt, applied to the other range list.
      voMusicInputRange range = iMusicScratchOutInvoker.getInputRangeAt(this, index);
      return new MusicInputRange(range.component.get(), range.firstItem.get(), range.lastItem.get());
   }

   /**
    * Upper bound for indexes passed to getInputRangeAt.
    */
   public final int getInputRangeCount() throws IllegalStateException
   {
      return iMusicScratchOutInvoker.getInputRangeCount(this);
   }
}
