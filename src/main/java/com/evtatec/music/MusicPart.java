package com.evtatec.music;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.internal.music.IMusicPartInvoker;

/**
 * The <code>MusicPart</code> class provides access to the properties of a music part.
 * <br>
 * A music part contains the elements that are used to represent a unique staff.
 */
public final class MusicPart extends EngineObject
{
   /** The embedded <a href="../internal/music/IMusicPartInvoker.html"><code>IMusicPartInvoker</code></a> instance to proceed with. */
   private static final IMusicPartInvoker iMusicPartInvoker = new IMusicPartInvoker();

   /*
    * Creation / Dispose
    */

   MusicPart(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException
   {
      // Package-private; parts are built inside this package around a native reference owned by
      // the given engine.
      super(engine, nativeReference);
   }

   /*
    * Public methods
    */

   /** Returns the element of this part at the given index.
     * @param index The index of the element.
     * @return A MusicElement instance.
     * @exception com.evtatec.engine.LimitExceededException If called again after a <tt>SystemException</tt>. */
   public final MusicElement getElementAt(int index) throws IllegalStateException, IndexOutOfBoundsException, LimitExceededException
   {
      // Delegates to the native part; an index outside getElementCount() raises
      // IndexOutOfBoundsException.
      return iMusicPartInvoker.getElementAt(this, index);
   }

   /** Returns the number of elements of this part.
     * @return The element count.
     * @exception java.lang.IllegalStateException If this object is not valid. */
   public final int getElementCount() throws IllegalStateException
   {
      // Upper bound for getElementAt indices.
      return iMusicPartInvoker.getElementCount(this);
   }
}
