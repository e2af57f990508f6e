/*
 * Binds inksearch engine type ids to their public Java classes in EngineObjectFactory, and binds
 * two inksearch error codes to exception classes in ExceptionFactory, so that native handles and
 * error codes can become the matching Java objects. All registration happens in the static
 * initializer, which runs once when the class is first initialized. initialize() has an empty
 * body; calling it triggers that initialization. Each class is looked up by name through
 * classForName, and the static fields hold the results.
 */
package com.evtatec.internal.inksearch;

import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.ExceptionFactory;

public final class ServiceInitializer
{
  /**
   * Holders for the looked-up classes; each stays null until the static block assigns it, and the
   * block tests for null before each lookup.
   */
  static Class indexerClass;
  static Class structuredInputIndexerClass;
  static Class structuredInputSlimIndexerClass;
  static Class indexClass;
  static Class queryClass;
  static Class vocabularyQueryClass;
  static Class stringQueryClass;
  static Class orQueryClass;
  static Class andQueryClass;
  static Class andNotQueryClass;
  static Class nearQueryClass;
  static Class finderClass;
  static Class findResultClass;
  static Class occurrenceIteratorClass;
  static Class occurrenceCharacterIteratorClass;
  static Class missingIndexExceptionClass;
  static Class missingQueryExceptionClass;

  /**
   * Invoking this static method forces class initialization, which runs the static block below
   * once, so the registrations are in place for later factory calls.
   */
  public static final void initialize()
  {
  }

  /**
   * Class.forName also initializes the named class. A missing class is rethrown as
   * NoClassDefFoundError with the ClassNotFoundException kept as its cause; the cast is needed
   * because initCause returns Throwable.
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * The private constructor prevents instances, so only the static members are used.
   */
  private ServiceInitializer()
  {
  }

  /**
   * Registers fifteen type ids with EngineObjectFactory and two error codes with ExceptionFactory.
   * If any class is missing, the NoClassDefFoundError from classForName aborts initialization, and
   * later uses of ServiceInitializer fail with NoClassDefFoundError.
   */
  static
  {
    EngineObjectFactory.register(VO_INKSEARCH_T.VO_Indexer.getValue(), indexerClass == null ? (indexerClass = classForName("com.evtatec.inksearch.Indexer")) : indexerClass);
    EngineObjectFactory.register(VO_INKSEARCH_T.VO_StructuredInputIndexer.getValue(), structuredInputIndexerClass == null ? (structuredInputIndexerClass = classForName("com.evtatec.inksearch.StructuredInputIndexer")) : structuredInputIndexerClass);
    EngineObjectFactory.register(VO_INKSEARCH_T.VO_StructuredInputSlimIndexer.getValue(), structuredInputSlimIndexerClass == null ? (structuredInputSlimIndexerClass = classForName("com.evtatec.inksearch.StructuredInputSlimIndexer")) : structuredInputSlimIndexerClass);
    EngineObjectFactory.register(VO_INKSEARCH_T.VO_Index.getValue(), indexClass == null ? (indexClass = classForName("com.evtatec.inksearch.Index")) : indexClass);
    EngineObjectFactory.register(VO_INKSEARCH_T.VO_Query.getValue(), queryClass == null ? (queryClass = classForName("com.evtatec.inksearch.Query")) : queryClass);
    EngineObjectFactory.register(VO_INKSEARCH_T.VO_VocabularyQuery.getValue(), vocabularyQueryClass == null ? (vocabularyQueryClass = classForName("com.evtatec.inksearch.VocabularyQuery")) : vocabularyQueryClass);
    EngineObjectFactory.register(VO_INKSEARCH_T.VO_StringQuery.getValue(), stringQueryClass == null ? (stringQueryClass = classForName("com.evtatec.inksearch.StringQuery")) : stringQueryClass);
    EngineObjectFactory.register(VO_INKSEARCH_T.VO_OrQuery.getValue(), orQueryClass == null ? (orQueryClass = classForName("com.evtatec.inksearch.OrQuery")) : orQueryClass);
    EngineObjectFactory.register(VO_INKSEARCH_T.VO_AndQuery.getValue(), andQueryClass == null ? (andQueryClass = classForName("com.evtatec.inksearch.AndQuery")) : andQueryClass);
    EngineObjectFactory.register(VO_INKSEARCH_T.VO_AndNotQuery.getValue(), andNotQueryClass == null ? (andNotQueryClass = classForName("com.evtatec.inksearch.AndNotQuery")) : andNotQueryClass);
    EngineObjectFactory.register(VO_INKSEARCH_T.VO_NearQuery.getValue(), nearQueryClass == null ? (nearQueryClass = classForName("com.evtatec.inksearch.NearQuery")) : nearQueryClass);
    EngineObjectFactory.register(VO_INKSEARCH_T.VO_Finder.getValue(), finderClass == null ? (finderClass = classForName("com.evtatec.inksearch.Finder")) : finderClass);
    EngineObjectFactory.register(VO_INKSEARCH_T.VO_FindResult.getValue(), findResultClass == null ? (findResultClass = classForName("com.evtatec.inksearch.FindResult")) : findResultClass);
    EngineObjectFactory.register(VO_INKSEARCH_T.VO_OccurrenceIterator.getValue(), occurrenceIteratorClass == null ? (occurrenceIteratorClass = classForName("com.evtatec.inksearch.OccurrenceIterator")) : occurrenceIteratorClass);
    EngineObjectFactory.register(VO_INKSEARCH_T.VO_OccurrenceCharacterIterator.getValue(), occurrenceCharacterIteratorClass == null ? (occurrenceCharacterIteratorClass = classForName("com.evtatec.inksearch.OccurrenceCharacterIterator")) : occurrenceCharacterIteratorClass);
    ExceptionFactory.register(VO_INKSEARCH_ERR.VO_MISSING_INDEX.getValue(), missingIndexExceptionClass == null ? (missingIndexExceptionClass = classForName("com.evtatec.inksearch.MissingIndexException")) : missingIndexExceptionClass);
    ExceptionFactory.register(VO_INKSEARCH_ERR.VO_MISSING_QUERY.getValue(), missingQueryExceptionClass == null ? (missingQueryExceptionClass = classForName("com.evtatec.inksearch.MissingQueryException")) : missingQueryExceptionClass);
  }
}
