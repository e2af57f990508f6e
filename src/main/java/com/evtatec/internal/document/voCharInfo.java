/*
 * Describes per-character data as a Structure: a word index and a line index held as 32-bit signed
 * integers, followed by four voPoint values gridPoints_0 to gridPoints_3, each embedded through
 * inner().
 */
package com.evtatec.internal.document;

import com.evtatec.internal.engine.Structure;
import com.evtatec.internal.geometry.voPoint;

public class voCharInfo extends Structure
{
  public final Structure.Int32 wordIndex = new Structure.Int32();
  
  public final Structure.Int32 lineIndex = new Structure.Int32();
  
  public final voPoint gridPoints_0 = inner(new voPoint());
  
  public final voPoint gridPoints_1 = inner(new voPoint());
  
  public final voPoint gridPoints_2 = inner(new voPoint());
  
  public final voPoint gridPoints_3 = inner(new voPoint());
  
  public voCharInfo()
  {
    // structure base: does nothing
  }
}
