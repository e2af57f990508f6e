/*
 * Maps document-layer type ids from VO_DOCUMENT_T to Java classes in EngineObjectFactory, and does
 * all of it inside the class's static initializer. Each step reads an id with getValue(), loads
 * the class by name through loadClass, caches it in a package-private static field and registers
 * the pair. This happens twenty times, in a fixed order. Loading with Class.forName also runs each
 * loaded class's own static initializer. initialize() has an empty body, so calling it only makes
 * the JVM run that initializer, which happens at most once per class loader.
 */
package com.evtatec.internal.document;

import com.evtatec.internal.engine.EngineObjectFactory;

public final class ServiceInitializer
{
  /**
   * Each of these package-private fields caches the Class registered for one VO_DOCUMENT_T id and
   * is filled by the static block below.
   */
  static Class documentClass;
  
  static Class pageClass;
  
  static Class pageSelectionClass;
  
  static Class contentClass;
  
  static Class contentFieldClass;
  
  static Class layoutClass;
  
  static Class layerIteratorClass;
  
  static Class penIteratorClass;
  
  static Class layoutItemIteratorClass;
  
  static Class documentFinderClass;
  
  static Class documentFindResultClass;
  
  static Class documentFindOccurrenceIteratorClass;
  
  static Class objectIteratorClass;
  
  static Class contentProcessorClass;
  
  static Class pageChangeSetClass;
  
  static Class textInspectorClass;
  
  static Class textIntervalClass;
  
  static Class typesetDataClass;
  
  static Class typesetItemClass;
  
  static Class fontIteratorClass;
  
  /**
   * Runs when the JVM first initializes ServiceInitializer, for example on the first call to
   * initialize(). If a loadClass call throws, the NoClassDefFoundError leaves the block before the
   * later registrations. The JVM then marks the class as failed, and later uses of it also throw
   * NoClassDefFoundError.
   */
  static
  {
    // cache classes
    
    int _documentId = VO_DOCUMENT_T.VO_Document.getValue();
    // The local holds the class whichever branch runs. The field is still null on the first pass,
    // so the chained assignment loads the class by name and stores it in both the field and the
    // local.
    Class _documentClass;
    if (documentClass == null)
    {
      _documentClass = documentClass = loadClass("com.evtatec.document.Document");
    }
    else
    {
      _documentClass = documentClass;
    }
    
    // Registers the id and class as a pair. The id comes from VO_DOCUMENT_T.VO_Document, which is
    // constructed with 3200.
    EngineObjectFactory.register(_documentId, _documentClass);
    
    // The same three steps repeat for every type below: read the id, load or reuse the cached
    // class, register.
    int _pageId = VO_DOCUMENT_T.VO_Page.getValue();
    Class _pageClass;
    if (pageClass == null)
    {
      _pageClass = pageClass = loadClass("com.evtatec.document.Page");
    }
    else
    {
      _pageClass = pageClass;
    }
    
    EngineObjectFactory.register(_pageId, _pageClass);
    
    int _pageSelectionId = VO_DOCUMENT_T.VO_PageSelection.getValue();
    Class _pageSelectionClass;
    if (pageSelectionClass == null)
    {
      _pageSelectionClass = pageSelectionClass = loadClass("com.evtatec.document.PageSelection");
    }
    else
    {
      _pageSelectionClass = pageSelectionClass;
    }
    
    EngineObjectFactory.register(_pageSelectionId, _pageSelectionClass);
    
    int _contentId = VO_DOCUMENT_T.VO_Content.getValue();
    Class _contentClass;
    if (contentClass == null)
    {
      _contentClass = contentClass = loadClass("com.evtatec.document.Content");
    }
    else
    {
      _contentClass = contentClass;
    }
    
    EngineObjectFactory.register(_contentId, _contentClass);
    
    int _contentFieldId = VO_DOCUMENT_T.VO_ContentField.getValue();
    Class _contentFieldClass;
    if (contentFieldClass == null)
    {
      _contentFieldClass = contentFieldClass = loadClass("com.evtatec.document.ContentField");
    }
    else
    {
      _contentFieldClass = contentFieldClass;
    }
    
    EngineObjectFactory.register(_contentFieldId, _contentFieldClass);
    
    int _layoutId = VO_DOCUMENT_T.VO_Layout.getValue();
    Class _layoutClass;
    if (layoutClass == null)
    {
      _layoutClass = layoutClass = loadClass("com.evtatec.document.Layout");
    }
    else
    {
      _layoutClass = layoutClass;
    }
    
    EngineObjectFactory.register(_layoutId, _layoutClass);
    
    int _layerIteratorId = VO_DOCUMENT_T.VO_LayerIterator.getValue();
    Class _layerIteratorClass;
    if (layerIteratorClass == null)
    {
      _layerIteratorClass = layerIteratorClass = loadClass("com.evtatec.document.LayerIterator");
    }
    else
    {
      _layerIteratorClass = layerIteratorClass;
    }
    
    EngineObjectFactory.register(_layerIteratorId, _layerIteratorClass);
    
    int _penIteratorId = VO_DOCUMENT_T.VO_PenIterator.getValue();
    Class _penIteratorClass;
    if (penIteratorClass == null)
    {
      _penIteratorClass = penIteratorClass = loadClass("com.evtatec.document.PenIterator");
    }
    else
    {
      _penIteratorClass = penIteratorClass;
    }
    
    EngineObjectFactory.register(_penIteratorId, _penIteratorClass);
    
    int _layoutItemIteratorId = VO_DOCUMENT_T.VO_LayoutItemIterator.getValue();
    Class _layoutItemIteratorClass;
    if (layoutItemIteratorClass == null)
    {
      _layoutItemIteratorClass = layoutItemIteratorClass = loadClass("com.evtatec.document.LayoutItemIterator");
    }
    else
    {
      _layoutItemIteratorClass = layoutItemIteratorClass;
    }
    
    EngineObjectFactory.register(_layoutItemIteratorId, _layoutItemIteratorClass);
    
    int _documentFinderId = VO_DOCUMENT_T.VO_DocumentFinder.getValue();
    Class _documentFinderClass;
    if (documentFinderClass == null)
    {
      _documentFinderClass = documentFinderClass = loadClass("com.evtatec.document.DocumentFinder");
    }
    else
    {
      _documentFinderClass = documentFinderClass;
    }
    
    EngineObjectFactory.register(_documentFinderId, _documentFinderClass);
    
    int _documentFindResultId = VO_DOCUMENT_T.VO_DocumentFindResult.getValue();
    Class _documentFindResultClass;
    if (documentFindResultClass == null)
    {
      _documentFindResultClass = documentFindResultClass = loadClass("com.evtatec.document.DocumentFindResult");
    }
    else
    {
      _documentFindResultClass = documentFindResultClass;
    }
    
    EngineObjectFactory.register(_documentFindResultId, _documentFindResultClass);
    
    int _documentFindOccurrenceIteratorId = VO_DOCUMENT_T.VO_DocumentFindOccurrenceIterator.getValue();
    Class _documentFindOccurrenceIteratorClass;
    if (documentFindOccurrenceIteratorClass == null)
    {
      // loadClass needs the fully qualified class name. A misspelt name shows up only at run time,
      // as a NoClassDefFoundError thrown from this block.
      _documentFindOccurrenceIteratorClass = documentFindOccurrenceIteratorClass = loadClass("com.evtatec.document.DocumentFindOccurrenceIterator");
    }
    else
    {
      _documentFindOccurrenceIteratorClass = documentFindOccurrenceIteratorClass;
    }
    
    EngineObjectFactory.register(_documentFindOccurrenceIteratorId, _documentFindOccurrenceIteratorClass);
    
    int _objectIteratorId = VO_DOCUMENT_T.VO_ObjectIterator.getValue();
    Class _objectIteratorClass;
    if (objectIteratorClass == null)
    {
      _objectIteratorClass = objectIteratorClass = loadClass("com.evtatec.document.ObjectIterator");
    }
    else
    {
      _objectIteratorClass = objectIteratorClass;
    }
    
    EngineObjectFactory.register(_objectIteratorId, _objectIteratorClass);
    
    int _contentProcessorId = VO_DOCUMENT_T.VO_ContentProcessor.getValue();
    Class _contentProcessorClass;
    if (contentProcessorClass == null)
    {
      _contentProcessorClass = contentProcessorClass = loadClass("com.evtatec.document.ContentProcessor");
    }
    else
    {
      _contentProcessorClass = contentProcessorClass;
    }
    
    EngineObjectFactory.register(_contentProcessorId, _contentProcessorClass);
    
    int _pageChangeSetId = VO_DOCUMENT_T.VO_PageChangeSet.getValue();
    Class _pageChangeSetClass;
    if (pageChangeSetClass == null)
    {
      _pageChangeSetClass = pageChangeSetClass = loadClass("com.evtatec.document.PageChangeSet");
    }
    else
    {
      _pageChangeSetClass = pageChangeSetClass;
    }
    
    EngineObjectFactory.register(_pageChangeSetId, _pageChangeSetClass);
    
    int _textInspectorId = VO_DOCUMENT_T.VO_TextInspector.getValue();
    Class _textInspectorClass;
    if (textInspectorClass == null)
    {
      _textInspectorClass = textInspectorClass = loadClass("com.evtatec.document.TextInspector");
    }
    else
    {
      _textInspectorClass = textInspectorClass;
    }
    
    EngineObjectFactory.register(_textInspectorId, _textInspectorClass);
    
    int _textIntervalId = VO_DOCUMENT_T.VO_TextInterval.getValue();
    Class _textIntervalClass;
    if (textIntervalClass == null)
    {
      _textIntervalClass = textIntervalClass = loadClass("com.evtatec.document.TextInterval");
    }
    else
    {
      _textIntervalClass = textIntervalClass;
    }
    
    EngineObjectFactory.register(_textIntervalId, _textIntervalClass);
    
    int _typesetDataId = VO_DOCUMENT_T.VO_TypesetData.getValue();
    Class _typesetDataClass;
    if (typesetDataClass == null)
    {
      _typesetDataClass = typesetDataClass = loadClass("com.evtatec.document.TypesetData");
    }
    else
    {
      _typesetDataClass = typesetDataClass;
    }
    
    EngineObjectFactory.register(_typesetDataId, _typesetDataClass);
    
    int _typesetItemId = VO_DOCUMENT_T.VO_TypesetItem.getValue();
    Class _typesetItemClass;
    if (typesetItemClass == null)
    {
      _typesetItemClass = typesetItemClass = loadClass("com.evtatec.document.TypesetItem");
    }
    else
    {
      _typesetItemClass = typesetItemClass;
    }
    
    EngineObjectFactory.register(_typesetItemId, _typesetItemClass);
    
    int _fontIteratorId = VO_DOCUMENT_T.VO_FontIterator.getValue();
    Class _fontIteratorClass;
    if (fontIteratorClass == null)
    {
      // FontIterator's id is the VO_DOCUMENT_T constant built with the explicit value 3260.
      _fontIteratorClass = fontIteratorClass = loadClass("com.evtatec.document.FontIterator");
    }
    else
    {
      _fontIteratorClass = fontIteratorClass;
    }
    
    // This is the last of the twenty registrations. Once the block completes, initialize() has no
    // further work to trigger.
    EngineObjectFactory.register(_fontIteratorId, _fontIteratorClass);
  }

    /**
     * Turns the checked ClassNotFoundException from Class.forName into an unchecked
     * NoClassDefFoundError, keeping the original exception as its cause, so a static initializer
     * can call it without a try block.
     */
    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException ex)
        {
           // The cast is needed because initCause returns Throwable, which the compiler would
           // treat as a checked exception.
           throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    /**
     * Invoking any static method triggers class initialization. The first call therefore runs the
     * static block, and every later call returns at once. Call it before relying on the
     * EngineObjectFactory entries made above.
     */
    public static final void initialize()
  {
    // does nothing: class static initializers do it all
  }

  private ServiceInitializer()
  {
    // prevent instantiation
  }
}
