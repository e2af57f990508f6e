package com.evtatec.music;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * The <code>MusicNoteType</code> class provides an enumeration of the knowledge component note-types.
 */
public final class MusicNoteType extends TypeSafeEnum
{
   /** The private serial version UID. */
   private static final long serialVersionUID = 1L;

   /** The <code>WHOLE</code> note type. */
   public static final MusicNoteType WHOLE = new MusicNoteType();

   /** The <code>HALF</code> note type. */
   public static final MusicNoteType HALF = new MusicNoteType();

   /** The <code>QUARTER</code> note type. */
   public static final MusicNoteType QUARTER = new MusicNoteType();

   /** The <code>EIGHTH</code> note type. */
   public static final MusicNoteType EIGHTH = new MusicNoteType();

   /** The <code>SIXTEENTH</code> note type. */
   public static final MusicNoteType SIXTEENTH = new MusicNoteType();

   /** The <code>THIRTY_SECOND</code> note type. */
   public static final MusicNoteType THIRTY_SECOND = new MusicNoteType();

   /** The <code>SIXTY_FOURTH</code> note type. */
   public static final MusicNoteType SIXTY_FOURTH = new MusicNoteType();
}
