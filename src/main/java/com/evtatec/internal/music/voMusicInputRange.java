/*
 * Groups one Int32 component slot with two Float32 slots, firstItem and lastItem.
 */
package com.evtatec.internal.music;

import com.evtatec.internal.engine.Structure;

public final class voMusicInputRange
  extends Structure
{
  /**
   * Each slot object is created with the structure and the final field keeps the same reference.
   */
  public final Structure.Int32 component = new Structure.Int32();
  public final Structure.Float32 firstItem = new Structure.Float32();
  public final Structure.Float32 lastItem = new Structure.Float32();
}
