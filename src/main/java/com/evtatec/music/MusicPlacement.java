package com.evtatec.music;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * The <code>MusicPlacement</code> class provides an enumeration of the knowledge component placements.
 */
public final class MusicPlacement extends TypeSafeEnum
{
   /** The private serial version UID. */
   private static final long serialVersionUID = 1L;

   /** The <code>ABOVE</code> placement. */
   public static final MusicPlacement ABOVE = new MusicPlacement();
   
   /** The <code>BELOW</code> placement. */
   public static final MusicPlacement BELOW = new MusicPlacement();
}
