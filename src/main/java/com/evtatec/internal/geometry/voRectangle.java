package com.evtatec.internal.geometry;

import com.evtatec.geometry.Rectangle;
import com.evtatec.internal.engine.Structure;

/**
 * voRectangle structure
 * 
 * @see Rectangle
 */
public final class voRectangle extends Structure {
  /**
   * width and height are copied as given; negative sizes are not rejected.
   */
  public final Float32 /* float */x = new Float32();
  public final Float32 /* float */y = new Float32();
  public final Float32 /* float */width = new Float32();
  public final Float32 /* float */height = new Float32();

    public voRectangle() {
    }

    /**
     * Convenience constructor which instantiates a new voRectangle and copies values from provided rectangle fields.
     * 
     * @param rectangle source rectangle
     */
    public voRectangle(Rectangle rectangle) {
        // Delegates to copyFrom so both paths set the same four values.
        this();
        copyFrom(rectangle);
    }

    /**
     * Convenience method to copy provided rectangle field values to voRectangle instance fields.
     * 
     * @param rectangle source rectangle
     */
    public void copyFrom(Rectangle rectangle) {
        x.set(rectangle.x);
        y.set(rectangle.y);
        width.set(rectangle.width);
        height.set(rectangle.height);
    }

    /**
     * Convenience method to copy voRectangle instance field values to provided rectangle fields.
     * 
     * @param rectangle target rectangle
     */
    public void copyTo(Rectangle rectangle) {
        // Fills an existing Rectangle; toRectangle below allocates a new one instead.
        rectangle.x = x.get();
        rectangle.y = y.get();
        rectangle.width = width.get();
        rectangle.height = height.get();
    }

    public Rectangle toRectangle() {
        // The argument order x, y, width, height must match the Rectangle constructor.
        return new Rectangle(x.get(), y.get(), width.get(), height.get());
    }

}
