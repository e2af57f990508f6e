/*
 * Declares one property id derived from the Document type id.
 */
package com.evtatec.internal.document;

import com.evtatec.internal.engine.TypeSafeEnum;

public final class VO_DOCUMENT_PROP extends TypeSafeEnum
{
  private static final long serialVersionUID = 1;
  /**
   * Shifting left by 16 puts the type id in the upper bits. If getValue() returns 3200, the result
   * is 3200 × 65536 = 209715200, with the low 16 bits zero.
   */
  public static final VO_DOCUMENT_PROP VO_DOCUMENT_AUTO_SAVE = new VO_DOCUMENT_PROP(VO_DOCUMENT_T.VO_Document.getValue() << 16);
  
  private VO_DOCUMENT_PROP()
  {
    // enum base: prevent instantiation
  }
  
  private VO_DOCUMENT_PROP(int value)
  {
    super(value);
  }
}
