/*
 * Creates and reads character glyph strokes held by a native engine. Each create overload checks
 * its arguments and takes the InputCharacter's native reference. It then fills one of three
 * initializer layouts (an extent, a parallelogram, or a parallelogram with baseline and x-height
 * lines) together with an optional UTF-8 label. Every layout goes to Library.createObject under
 * the VO_Glyph type code, and the returned reference is wrapped in a new Glyph. Getters for the
 * label, alternates, lines and parallelogram delegate to one shared IGlyphInvoker.
 */
package com.evtatec.ink;

import com.evtatec.engine.Engine;
import com.evtatec.engine.InputCharacter;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.engine.OutOfMemoryException;
import com.evtatec.geometry.Extent;
import com.evtatec.geometry.Parallelogram;
import com.evtatec.internal.engine.Int8;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.Pointer;
import com.evtatec.internal.ink.IGlyphInvoker;
import com.evtatec.internal.ink.ServiceInitializer;
import com.evtatec.internal.ink.VO_INK_T;
import com.evtatec.internal.ink.voGlyphInitializer1;
import com.evtatec.internal.ink.voGlyphInitializer2;
import com.evtatec.internal.ink.voGlyphInitializer3;

public final class Glyph extends InkStroke
{
  /**
   * Ensures ServiceInitializer.initialize has run before any glyph is created or read.
   */
  static
  {
    ServiceInitializer.initialize();
  }

  /* package */ Glyph(Engine engine, long nativeReference)
      throws NullPointerException, IllegalArgumentException
  {
    // Package-private: used by the create factories to wrap the reference returned by the native
    // side.
    super(engine, nativeReference);
  }

  public static final Glyph create(Engine engine, InputCharacter character, Extent extent)
      throws NullPointerException, IllegalStateException, LimitExceededException, OutOfMemoryException
  {
    // A null label gives the native glyph a label byte count of 0.
    return create(engine, character, extent, null);
  }

  public static final Glyph create(Engine engine, InputCharacter character, Extent extent, String label)
      throws NullPointerException, IllegalStateException, LimitExceededException, OutOfMemoryException
  {
    // All three arguments are checked before the character's native reference is read, so a null
    // throws before any native call.
    if (engine == null)
      throw new NullPointerException("invalid parent engine: null is not allowed");

    if (character == null)
      throw new NullPointerException("invalid character: null is not allowed");

    if (extent == null)
      throw new NullPointerException("invalid extent: null is not allowed");

    // The character is stored in the initializer only as its native reference, not as copied data.
    final long characterRef = character.getNativeReference();

    final voGlyphInitializer1 initializer = new voGlyphInitializer1();

    initializer.character.set(characterRef);
    // The extent is converted into the initializer's own layout by fromExtent.
    initializer.extent.fromExtent(extent);
    initializer.charset.set(0);
    // A null label sets byteCount to 0. "é" encodes to 2 UTF-8 bytes, so bytes is set from element
    // 0 of the Int8 array and byteCount is 2. An empty string records 0 and skips bytes.
    if (label == null)
    {
      initializer.unit.byteCount.set(0);
    }       
    else
    {
      try
      {
        final byte rawLabelBytes[] = label.getBytes("UTF-8");
        if (rawLabelBytes.length > 0)
          initializer.unit.bytes.set(Int8.newArray(rawLabelBytes)[0]);
        initializer.unit.byteCount.set(rawLabelBytes.length);
      }
      catch (java.io.UnsupportedEncodingException ex)
      {
        // UTF-8 support is mandatory on every Java platform, so reaching this branch means the
        // runtime breaks that requirement.
        throw new AssertionError("Non conforming JVM");
      } 
    }

    // All three create layouts use VO_Glyph; they differ only in the initializer class and its
    // size.
    final long nativeReference = Library.createObject(engine.getNativeReference(), VO_INK_T.VO_Glyph.getValue(), new Pointer(initializer), initializer.getSize());
    return new Glyph(engine, nativeReference);
  }

  public static final Glyph create(Engine engine, InputCharacter character, Parallelogram parallelogram)
      throws NullPointerException, IllegalStateException, LimitExceededException, OutOfMemoryException
  {
    // The cast selects the String overload. A bare null would match both four-argument methods
    // (Lines and String) and fail to compile as ambiguous.
    return create(engine, character, parallelogram, (String) null);
  }

  public static final Glyph create(Engine engine, InputCharacter character, Parallelogram parallelogram, Lines lines)
      throws NullPointerException, IllegalStateException, LimitExceededException, OutOfMemoryException
  {
    // Delegates with a null label, so the glyph keeps its lines but gets a byte count of 0.
    return create(engine, character, parallelogram, lines, null);
  }

  public static final Glyph create(Engine engine, InputCharacter character, Parallelogram parallelogram, Lines lines, String label)
      throws NullPointerException, IllegalStateException, LimitExceededException, OutOfMemoryException
  {
    if (engine == null)
      throw new NullPointerException("invalid parent engine: null is not allowed");

    if (character == null)
      throw new NullPointerException("invalid character: null is not allowed");

    if (parallelogram == null)
      throw new NullPointerException("invalid parallelogram: null is not allowed");

    // Unlike the label, lines may not be null. Callers without lines should use the
    // parallelogram-only overloads, which build voGlyphInitializer2.
    if (lines == null)
      throw new NullPointerException("invalid lines: null is not allowed");

    final long characterRef = character.getNativeReference();

    final voGlyphInitializer3 initializer = new voGlyphInitializer3();

    initializer.character.set(characterRef);
    initializer.parallelogram.copyFrom(parallelogram);
    // Baseline and x-height are copied as plain floats, so the Lines object is not referenced
    // after this call.
    initializer.lines.baseline.set(lines.getBaseline());
    initializer.lines.x_height.set(lines.getXHeight());
    initializer.charset.set(0);
    if (label == null)
    {
      initializer.unit.byteCount.set(0);
    }     
    else
    {
      try
      {
        final byte rawLabelBytes[] = label.getBytes("UTF-8");
        if (rawLabelBytes.length > 0)
          initializer.unit.bytes.set(Int8.newArray(rawLabelBytes)[0]);
        initializer.unit.byteCount.set(rawLabelBytes.length);
      }
      catch (java.io.UnsupportedEncodingException ex)
      {
        throw new AssertionError("Non conforming JVM");
      } 
    }

    final long nativeReference = Library.createObject(engine.getNativeReference(), VO_INK_T.VO_Glyph.getValue(), new Pointer(initializer), initializer.getSize());
    return new Glyph(engine, nativeReference);
  }

  public static final Glyph create(Engine engine, InputCharacter character, Parallelogram parallelogram, String label)
      throws NullPointerException, IllegalStateException, LimitExceededException, OutOfMemoryException
  {
    if (engine == null)
      throw new NullPointerException("invalid parent engine: null is not allowed");

    if (character == null)
      throw new NullPointerException("invalid character: null is not allowed");

    if (parallelogram == null)
      throw new NullPointerException("invalid parallelogram: null is not allowed");

    final long characterRef = character.getNativeReference();

    // This layout carries the parallelogram without any lines data.
    final voGlyphInitializer2 initializer = new voGlyphInitializer2();

    initializer.character.set(characterRef);
    initializer.parallelogram.copyFrom(parallelogram);
    initializer.charset.set(0);
    if (label == null)
    {
      initializer.unit.byteCount.set(0);
    }     
    else
    {
      try
      {
        final byte rawLabelBytes[] = label.getBytes("UTF-8");
        if (rawLabelBytes.length > 0)
          initializer.unit.bytes.set(Int8.newArray(rawLabelBytes)[0]);
        initializer.unit.byteCount.set(rawLabelBytes.length);
      }
      catch (java.io.UnsupportedEncodingException ex)
      {
        throw new AssertionError("Non conforming JVM");
      } 
    }

    final long nativeReference = Library.createObject(engine.getNativeReference(), VO_INK_T.VO_Glyph.getValue(), new Pointer(initializer), initializer.getSize());
    return new Glyph(engine, nativeReference);
  }

  /**
   * Immutable pair of floats that feeds voGlyphInitializer3 in create and is the return type of
   * getLines.
   */
  public static class Lines
  {
    private final float baseline;
    private final float x_height;

    public Lines(float baseline, float x_height)
    {
      this.baseline = baseline;
      this.x_height = x_height;
    }

    public float getBaseline()
    {
      return baseline;
    }

    public float getXHeight()
    {
      return x_height;
    }
  }

  /**
   * Immutable label/probability pair returned by getAlternateAt. The constructor checks neither
   * the label for null nor the probability's range.
   */
  public static final class Alternate
  {
    public Alternate(String label, float probability)
    {
      this.label = label;
      this.probability = probability;
    }

    public final String getLabel()
    {
      return label;
    }

    public final float getProbability()
    {
      return probability;
    }

    private final String label;
    private final float probability;
  }

  /**
   * The index is passed to the invoker without a Java-side check; getAlternateCount gives the
   * number to iterate over.
   */
  public final Alternate getAlternateAt(int index)
  {
    return iGlyphInvoker.getAlternateAt(this, index);
  }

  public final int getAlternateCount()
  {
    return iGlyphInvoker.getAlternateCount(this);
  }

  public final String getLabel()
  {
    return iGlyphInvoker.getLabel(this);
  }

  /**
   * Read from the native glyph on each call; hasLines is a separate query against the same native
   * object.
   */
  public final Lines getLines()
  {
    return iGlyphInvoker.getLines(this);
  }

  public final Parallelogram getParallelogram()
  {
    return iGlyphInvoker.getParallelogram(this);
  }

  public final boolean hasLines()
  {
    return iGlyphInvoker.hasLines(this);
  }

  /**
   * Shared by all glyphs; each getter passes this instance so the invoker can reach its native
   * object.
   */
  private static final IGlyphInvoker iGlyphInvoker = new IGlyphInvoker();
}
