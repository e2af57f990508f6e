/*
 * Declares the document-layer type ids that ServiceInitializer passes to
 * EngineObjectFactory.register and that VO_DOCUMENT_PROP shifts into a property id. Two constants
 * carry explicit values: 3200 for VO_Document and 3260 for VO_FontIterator. The rest use the base
 * class's no-argument constructor.
 */
package com.evtatec.internal.document;

import com.evtatec.internal.engine.TypeSafeEnum;

public final class VO_DOCUMENT_T extends TypeSafeEnum
{
  private static final long serialVersionUID = 1;
  /**
   * VO_DOCUMENT_PROP reads this constant while it initializes, so initializing that class first
   * initializes this one.
   */
  public static final VO_DOCUMENT_T VO_Document = new VO_DOCUMENT_T(3200);
  
  public static final VO_DOCUMENT_T VO_Page = new VO_DOCUMENT_T();
  
  public static final VO_DOCUMENT_T VO_PageSelection = new VO_DOCUMENT_T();
  
  public static final VO_DOCUMENT_T VO_Content = new VO_DOCUMENT_T();
  
  public static final VO_DOCUMENT_T VO_ContentField = new VO_DOCUMENT_T();
  
  public static final VO_DOCUMENT_T VO_Layout = new VO_DOCUMENT_T();
  
  public static final VO_DOCUMENT_T VO_LayerIterator = new VO_DOCUMENT_T();
  
  public static final VO_DOCUMENT_T VO_PenIterator = new VO_DOCUMENT_T();
  
  public static final VO_DOCUMENT_T VO_LayoutItemIterator = new VO_DOCUMENT_T();
  
  public static final VO_DOCUMENT_T VO_DocumentFinder = new VO_DOCUMENT_T();
  
  public static final VO_DOCUMENT_T VO_DocumentFindResult = new VO_DOCUMENT_T();
  
  public static final VO_DOCUMENT_T VO_DocumentFindOccurrenceIterator = new VO_DOCUMENT_T();
  
  public static final VO_DOCUMENT_T VO_ObjectIterator = new VO_DOCUMENT_T();
  
  public static final VO_DOCUMENT_T VO_GuideIterator = new VO_DOCUMENT_T();
  
  public static final VO_DOCUMENT_T VO_ContentProcessor = new VO_DOCUMENT_T();
  
  public static final VO_DOCUMENT_T VO_PageChangeSet = new VO_DOCUMENT_T();
  
  public static final VO_DOCUMENT_T VO_TextInspector = new VO_DOCUMENT_T();
  
  public static final VO_DOCUMENT_T VO_TextInterval = new VO_DOCUMENT_T();
  
  public static final VO_DOCUMENT_T VO_TypesetData = new VO_DOCUMENT_T();
  
  public static final VO_DOCUMENT_T VO_TypesetItem = new VO_DOCUMENT_T();
  
  public static final VO_DOCUMENT_T VO_FontIterator = new VO_DOCUMENT_T(3260);
  
  /**
   * The private constructors limit the set to the twenty-one constants declared above.
   */
  private VO_DOCUMENT_T()
  {
    // enum base: prevent instantiation
  }
  
  private VO_DOCUMENT_T(int value)
  {
    super(value);
  }
}
