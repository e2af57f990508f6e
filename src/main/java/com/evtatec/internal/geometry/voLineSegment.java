package com.evtatec.internal.geometry;

import com.evtatec.geometry.LineSegment;
import com.evtatec.internal.engine.Structure;

/**
 * voLineSegment structure
 * 
 * @see LineSegment
 */
public final class voLineSegment extends Structure {

  /**
   * Both end points are nested voPoint structures registered through inner.
   */
  public final voPoint p1 = inner(new voPoint());
  public final voPoint p2 = inner(new voPoint());

  public voLineSegment() {
  }

  /**
   * Convenience constructor which instantiates a new voLineSegment and copies
   * provided segment fields values to voLineSegment instance fields
   * 
   * @param segment source segment
   */
  public voLineSegment(LineSegment segment) {
    // Delegates to copyFrom so the constructor and later updates fill the same four values.
    this();
    copyFrom(segment);
  }

  /**
   * Convenience method to copy provided segment field values to voLineSegment
   * instance fields.
   * 
   * @param segment source segment
   */
  public void copyFrom(LineSegment segment) {
    p1.x.set(segment.x1);
    p1.y.set(segment.y1);
    p2.x.set(segment.x2);
    p2.y.set(segment.y2);
  }

  /**
   * Convenience method to copy voLineSegment instance field values to provided
   * line segment fields.
   * 
   * @param segment target segment
   */
  public void copyTo(LineSegment segment) {
    // Writes into the caller's segment rather than allocating one; a null target throws before any
    // field is written.
    segment.x1 = p1.x.get();
    segment.y1 = p1.y.get();
    segment.x2 = p2.x.get();
    segment.y2 = p2.y.get();
  }

}
