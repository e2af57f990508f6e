package com.evtatec.music;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * The <code>MusicTimeSignatureType</code> class provides an enumeration of the knowledge component time-signature-types.
 */
public final class MusicTimeSignatureType extends TypeSafeEnum
{
   /** The private serial version UID. */
   private static final long serialVersionUID = 1L;

   /** The <code>NORMAL</code> time-signature type. */
   public static final MusicTimeSignatureType NORMAL = new MusicTimeSignatureType();

   /** The <code>COMMON</code> time-signature type. */
   public static final MusicTimeSignatureType COMMON = new MusicTimeSignatureType();

   /** The <code>ALLA_BREVE</code> time-signature type. */
   public static final MusicTimeSignatureType ALLA_BREVE = new MusicTimeSignatureType();
}
