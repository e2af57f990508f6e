/*
 * Holds two Int32 slots, fifths and cancel, inside one Structure.
 */
package com.evtatec.internal.music;

import com.evtatec.internal.engine.Structure;

public final class voMusicKeySignatureData
  extends Structure
{
  public final Structure.Int32 fifths = new Structure.Int32();
  public final Structure.Int32 cancel = new Structure.Int32();
}
