package com.evtatec.music;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * The <code>MusicTimeModificationType</code> class provides an enumeration of the knowledge component time-modification-types.
 */
public final class MusicTimeModificationType extends TypeSafeEnum
{
   /** The private serial version UID. */
   private static final long serialVersionUID = 1L;

   /** The <code>UNKNOWN</code> time-modification type. */
   public static final MusicTimeModificationType UNKNOWN = new MusicTimeModificationType();

   /** The <code>WHOLE</code> time-modification type. */
   public static final MusicTimeModificationType WHOLE = new MusicTimeModificationType();

   /** The <code>HALF</code> time-modification type. */
   public static final MusicTimeModificationType HALF = new MusicTimeModificationType();

   /** The <code>QUARTER</code> time-modification type. */
   public static final MusicTimeModificationType QUARTER = new MusicTimeModificationType();

   /** The <code>EIGHTH</code> time-modification type. */
   public static final MusicTimeModificationType EIGHTH = new MusicTimeModificationType();

   /** The <code>SIXTEENTH</code> time-modification type. */
   public static final MusicTimeModificationType SIXTEENTH = new MusicTimeModificationType();

   /** The <code>THIRTY_SECOND</code> time-modification type. */
   public static final MusicTimeModificationType THIRTY_SECOND = new MusicTimeModificationType();

   /** The <code>SIXTY_FOURTH</code> time-modification type. */
   public static final MusicTimeModificationType SIXTY_FOURTH = new MusicTimeModificationType();
}
