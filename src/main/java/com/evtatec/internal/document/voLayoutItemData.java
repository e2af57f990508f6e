/*
 * Mirrors a native layout-item record for C code: a 64-bit type field followed by a Data union
 * whose three members describe a stroke group, an embedded object or a guide.
 */
package com.evtatec.internal.document;

import com.evtatec.internal.engine.Structure;
import com.evtatec.internal.engine.Union;
import com.evtatec.internal.geometry.voRectangle;

public class voLayoutItemData extends Structure {

  public final static class Strokes extends Structure {
    public final Int64 tagId = new Int64();
    public final OpaquePointer penId = new OpaquePointer();
    public final OpaquePointer fontId = new OpaquePointer();
  }
  
  /**
   * Inside voLayoutItemData the simple name Object means this nested class, not java.lang.Object.
   */
  public final static class Object extends Structure {
    public final OpaquePointer url = new OpaquePointer();
    public final voRectangle rect = inner(new voRectangle());
    public final OpaquePointer transformId = new OpaquePointer();
    public final OpaquePointer mimeType = new OpaquePointer();
  }
  
  public final static class Guide extends Structure {
    public final OpaquePointer guideId = new OpaquePointer();
    public final OpaquePointer penId = new OpaquePointer();
  }
  
  /**
   * Its three members match, by name, the STROKES, OBJECT and GUIDE constants of voLayoutItemType.
   */
  public final static class Data extends Union {
    public final Strokes strokes = inner(new Strokes());
    public final Object object = inner(new Object());
    public final Guide guide = inner(new Guide());
  }

  public final Int64 type = new Int64();
  public final Data data = inner(new Data());
}
