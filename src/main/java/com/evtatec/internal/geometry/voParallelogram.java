package com.evtatec.internal.geometry;

import com.evtatec.geometry.Parallelogram;
import com.evtatec.internal.engine.Structure;

/**
 * voParallelogram structure
 * 
 * @see Parallelogram
 */
public final class voParallelogram extends Structure {
  public final Float32 /* float */x = new Float32();
  public final Float32 /* float */y = new Float32();
  public final Float32 /* float */ux = new Float32();
  public final Float32 /* float */uy = new Float32();
  public final Float32 /* float */vx = new Float32();
  public final Float32 /* float */vy = new Float32();

    public voParallelogram() {
    }

    /**
     * Convenience constructor which instantiates a new voParallelogram and copies values from provided parallelogram fields.
     * 
     * @param parallelogram source parallelogram
     */
    public voParallelogram(Parallelogram parallelogram) {
        // Delegates to copyFrom so both paths set the same six values.
        this();
        copyFrom(parallelogram);
    }

    /**
     * Convenience method to copy provided parallelogram field values to voParallelogram instance fields.
     * 
     * @param parallelogram source parallelogram
     */
    public void copyFrom(Parallelogram parallelogram) {
        // Overwrites all six values; a null source throws before any field is set.
        x.set(parallelogram.x);
        y.set(parallelogram.y);
        ux.set(parallelogram.ux);
        uy.set(parallelogram.uy);
        vx.set(parallelogram.vx);
        vy.set(parallelogram.vy);
    }

    /**
     * Convenience method to copy voParallelogram instance field values to provided parallelogram fields.
     * 
     * @param parallelogram target parallelogram
     */
    public void copyTo(Parallelogram parallelogram) {
        // Fills an existing Parallelogram owned by the caller; toParallelogram below allocates a
        // new one instead.
        parallelogram.x = x.get();
        parallelogram.y = y.get();
        parallelogram.ux = ux.get();
        parallelogram.uy = uy.get();
        parallelogram.vx = vx.get();
        parallelogram.vy = vy.get();
    }

    public Parallelogram toParallelogram() {
        // The argument order x, y, ux, uy, vx, vy must match the Parallelogram constructor; a swap
        // still compiles because all six are floats.
        return new Parallelogram(x.get(), y.get(), ux.get(), uy.get(), vx.get(), vy.get());
    }

}
