/*
 * Declares the document layer's interface ids as a closed set of TypeSafeEnum constants, parallel
 * to the type ids in VO_DOCUMENT_T. Only the first constant passes an explicit value; the others
 * use the no-argument constructor and take whatever value the base class assigns.
 */
package com.evtatec.internal.document;

import com.evtatec.internal.engine.TypeSafeEnum;

public final class VO_DOCUMENT_I extends TypeSafeEnum
{
  /**
   * Held at 1. Changing it makes streams written with the old value fail to deserialize.
   */
  private static final long serialVersionUID = 1;
  /**
   * Explicit value 3220, passed through super(value).
   */
  public static final VO_DOCUMENT_I VO_IDocument = new VO_DOCUMENT_I(3220);
  
  /**
   * Static fields initialize in declaration order, so inserting or moving a constant changes when
   * it is constructed relative to the others.
   */
  public static final VO_DOCUMENT_I VO_IPage = new VO_DOCUMENT_I();
  
  public static final VO_DOCUMENT_I VO_IPageSelection = new VO_DOCUMENT_I();
  
  public static final VO_DOCUMENT_I VO_IContent = new VO_DOCUMENT_I();
  
  public static final VO_DOCUMENT_I VO_IContentField = new VO_DOCUMENT_I();
  
  public static final VO_DOCUMENT_I VO_ILayout = new VO_DOCUMENT_I();
  
  public static final VO_DOCUMENT_I VO_ILayerIterator = new VO_DOCUMENT_I();
  
  public static final VO_DOCUMENT_I VO_IPenIterator = new VO_DOCUMENT_I();
  
  public static final VO_DOCUMENT_I VO_ILayoutItemIterator = new VO_DOCUMENT_I();
  
  public static final VO_DOCUMENT_I VO_IPageUpdateListener = new VO_DOCUMENT_I();
  
  public static final VO_DOCUMENT_I VO_IContentFieldProcessor = new VO_DOCUMENT_I();
  
  public static final VO_DOCUMENT_I VO_IDocumentFinder = new VO_DOCUMENT_I();
  
  public static final VO_DOCUMENT_I VO_IDocumentFindResult = new VO_DOCUMENT_I();
  
  public static final VO_DOCUMENT_I VO_IDocumentFindOccurrenceIterator = new VO_DOCUMENT_I();
  
  public static final VO_DOCUMENT_I VO_IObjectIterator = new VO_DOCUMENT_I();
  
  public static final VO_DOCUMENT_I VO_IExtentProvider = new VO_DOCUMENT_I();
  
  public static final VO_DOCUMENT_I VO_IGuideIterator = new VO_DOCUMENT_I();
  
  public static final VO_DOCUMENT_I VO_IContentProcessor = new VO_DOCUMENT_I();
  
  public static final VO_DOCUMENT_I VO_IContentProcessorListener = new VO_DOCUMENT_I();
  
  public static final VO_DOCUMENT_I VO_IPageChangeSet = new VO_DOCUMENT_I();
  
  public static final VO_DOCUMENT_I VO_ITextInspector = new VO_DOCUMENT_I();
  
  public static final VO_DOCUMENT_I VO_ITextInterval = new VO_DOCUMENT_I();
  
  public static final VO_DOCUMENT_I VO_ITypesetData = new VO_DOCUMENT_I();
  
  public static final VO_DOCUMENT_I VO_ITypesetItem = new VO_DOCUMENT_I();
  
  public static final VO_DOCUMENT_I VO_IFontIterator = new VO_DOCUMENT_I();
  
  /**
   * Both constructors are private, so no code outside this class can add constants.
   */
  private VO_DOCUMENT_I()
  {
    // enum base: prevent instantiation
  }
  
  private VO_DOCUMENT_I(int value)
  {
    super(value);
  }
}
