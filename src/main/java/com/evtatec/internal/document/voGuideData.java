package com.evtatec.internal.document;

import com.evtatec.internal.engine.Structure;
import com.evtatec.internal.engine.Union;
import com.evtatec.internal.geometry.voHorizontalLineSet;
import com.evtatec.internal.geometry.voVerticalLineSet;

/**
 * Define a structure for C code use
 * 
 *
 */
public class voGuideData extends Structure {
  
  /**
   * Define a union for C code use
   *
   */
  static public final class Data extends Union {
    /**
     * Union members overlay the same storage, so only one of the two line sets holds meaningful
     * data at a time.
     */
    public final voHorizontalLineSet horizontalLineSet = inner(new voHorizontalLineSet());
    public final voVerticalLineSet verticalLineSet = inner(new voVerticalLineSet());
  }
  
  public final Int32 type = new Int32();
  public final Int32 purpose = new Int32();
  public final Data data = inner(new Data());
}
