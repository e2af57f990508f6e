package com.evtatec.music;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * The <code>MusicRestType</code> class provides an enumeration of the knowledge component rest-types.
 */
public final class MusicRestType extends TypeSafeEnum
{
   /** The private serial version UID. */
   private static final long serialVersionUID = 1L;

   /** The <code>WHOLE</code> rest type. */
   public static final MusicRestType WHOLE = new MusicRestType();

   /** The <code>HALF</code> rest type. */
   public static final MusicRestType HALF = new MusicRestType();

   /** The <code>QUARTER</code> rest type. */
   public static final MusicRestType QUARTER = new MusicRestType();

   /** The <code>EIGHTH</code> rest type. */
   public static final MusicRestType EIGHTH = new MusicRestType();

   /** The <code>SIXTEENTH</code> rest type. */
   public static final MusicRestType SIXTEENTH = new MusicRestType();

   /** The <code>THIRTY_SECOND</code> rest type. */
   public static final MusicRestType THIRTY_SECOND = new MusicRestType();

   /** The <code>SIXTY_FOURTH</code> rest type. */
   public static final MusicRestType SIXTY_FOURTH = new MusicRestType();
}
