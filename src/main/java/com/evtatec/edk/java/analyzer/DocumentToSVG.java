package com.evtatec.edk.java.analyzer;

/**
 * Rendering of an analyzed document as SVG.
 */
public final class DocumentToSVG
{
  private DocumentToSVG()
  {
    // hidden
  }

  /**
   * How a document is drawn: the page, the strokes, the recognized text and shapes.
   */
  public static final class DocumentConfig
  {
    /** Width of the page. */
    public float docWidth;

    /** Height of the page. */
    public float docHeight;

    /** Margin around the content, as a fraction of the page size. */
    public float docMargin;

    /** Colour of the drawn strokes, as an SVG colour. */
    public String strokeColor;

    /** Width of the drawn strokes. */
    public float strokeWidth;

    /** Height of the recognized text relative to the height of its line. */
    public float textHeightFactor;

    /** Whether the original ink is drawn under the result. */
    public boolean displayOriginalInk;

    /** Colour of the original ink, as an SVG colour. */
    public String originalInkColor;

    /** How pointed the heads of arrows are. */
    public float arrowShapeFactor;

    /** Size of the heads of arrows relative to their length. */
    public float arrowSizeFactor;
  }
}
