package com.evtatec.music;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * The <code>MusicPitchStep</code> class provides an enumeration of the knowledge component note-steps.
 */
public final class MusicPitchStep extends TypeSafeEnum
{
   /** The private serial version UID. */
   private static final long serialVersionUID = 1L;

   /** The <code>UNKNOWN</code> step. */
   public static final MusicPitchStep UNKNOWN = new MusicPitchStep();

   /** The <code>A</code> step. */
   public static final MusicPitchStep A = new MusicPitchStep();

   /** The <code>B</code> step. */
   public static final MusicPitchStep B = new MusicPitchStep();

   /** The <code>C</code> step. */
   public static final MusicPitchStep C = new MusicPitchStep();

   /** The <code>D</code> step. */
   public static final MusicPitchStep D = new MusicPitchStep();

   /** The <code>E</code> step. */
   public static final MusicPitchStep E = new MusicPitchStep();

   /** The <code>F</code> step. */
   public static final MusicPitchStep F = new MusicPitchStep();

   /** The <code>G</code> step. */
   public static final MusicPitchStep G = new MusicPitchStep();
}
