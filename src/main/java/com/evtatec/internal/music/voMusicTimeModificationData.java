/*
 * Holds four Int32 slots for a time modification: type, actual, normal and dots.
 */
package com.evtatec.internal.music;

import com.evtatec.internal.engine.Structure;

public final class voMusicTimeModificationData
  extends Structure
{
  public final Structure.Int32 type = new Structure.Int32();
  public final Structure.Int32 actual = new Structure.Int32();
  public final Structure.Int32 normal = new Structure.Int32();
  public final Structure.Int32 dots = new Structure.Int32();
}
