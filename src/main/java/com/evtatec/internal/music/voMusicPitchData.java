/*
 * Holds three Int32 slots, step, octave and alteration, in one Structure.
 */
package com.evtatec.internal.music;

import com.evtatec.internal.engine.Structure;

public final class voMusicPitchData
  extends Structure
{
  public final Structure.Int32 step = new Structure.Int32();
  public final Structure.Int32 octave = new Structure.Int32();
  public final Structure.Int32 alteration = new Structure.Int32();
}
