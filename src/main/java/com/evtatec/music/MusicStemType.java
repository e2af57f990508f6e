package com.evtatec.music;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * The <code>MusicStemType</code> class provides an enumeration of the knowledge component stem-types.
 * @see MusicStem
 */
public final class MusicStemType extends TypeSafeEnum
{
   /** The private serial version UID. */
   private static final long serialVersionUID = 1L;

   /** The <code>UP</code> stem type. */
   public static final MusicStemType UP = new MusicStemType();
   
   /** The <code>UP_FLAG1</code> stem type. */
   public static final MusicStemType UP_FLAG1 = new MusicStemType();
   
   /** The <code>UP_FLAG2</code> stem type. */
   public static final MusicStemType UP_FLAG2 = new MusicStemType();
   
   /** The <code>UP_FLAG3</code> stem type. */
   public static final MusicStemType UP_FLAG3 = new MusicStemType();
   
   /** The <code>UP_FLAG4</code> stem type. */
   public static final MusicStemType UP_FLAG4 = new MusicStemType();
   
   /** The <code>DOWN</code> stem type. */
   public static final MusicStemType DOWN = new MusicStemType();

   /** The <code>DOWN_FLAG1</code> stem type. */
   public static final MusicStemType DOWN_FLAG1 = new MusicStemType();
   
   /** The <code>DOWN_FLAG2</code> stem type. */
   public static final MusicStemType DOWN_FLAG2 = new MusicStemType();
   
   /** The <code>DOWN_FLAG3</code> stem type. */
   public static final MusicStemType DOWN_FLAG3 = new MusicStemType();
   
   /** The <code>DOWN_FLAG4</code> stem type. */
   public static final MusicStemType DOWN_FLAG4 = new MusicStemType();
}
