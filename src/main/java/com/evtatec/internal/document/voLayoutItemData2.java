/*
 * Holds the same layout-item record as voLayoutItemData, with Pointer fields instead of
 * OpaquePointer and a 32-bit type padded out before the Data union.
 */
package com.evtatec.internal.document;

import com.evtatec.internal.engine.Structure;
import com.evtatec.internal.engine.Union;
import com.evtatec.internal.geometry.voRectangle;

public class voLayoutItemData2 extends Structure {

  public final static class Strokes extends Structure {
    public final Int64 tagId = new Int64();
    public final Pointer penId = new Pointer();
    public final Pointer fontId = new Pointer();
  }
  
  /**
   * Shadows java.lang.Object within voLayoutItemData2, as in voLayoutItemData.
   */
  public final static class Object extends Structure {
    public final Pointer url = new Pointer();
    public final voRectangle rect = inner(new voRectangle());
    public final Pointer transformId = new Pointer();
    public final Pointer mimeType = new Pointer();
  }
  
  public final static class Guide extends Structure {
    public final Pointer guideId = new Pointer();
    public final Pointer penId = new Pointer();
  }
  
  public final static class Data extends Union {
    public final Strokes strokes = inner(new Strokes());
    public final Object object = inner(new Object());
    public final Guide guide = inner(new Guide());
  }

  public final Int32 type = new Int32();
  /**
   * Fills the four bytes after the 32-bit type, so the Int32 pair spans eight bytes, the size of
   * voLayoutItemData's Int64 type, before data.
   */
  public final Int32 _alignment_padding = new Int32();
  public final Data data = inner(new Data());
}
