/*
 * Numbers the ink search module's native types in declaration order. Constants without a value
 * take the one after the constant before them, so the indexers run from 800 to 803 and the queries
 * and finder objects from 805 to 816.
 */
package com.evtatec.internal.inksearch;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Native types of the ink search module. VO_Query must stay 806: the document finder checks a
 * query against that literal.
 */
public final class VO_INKSEARCH_T extends TypeSafeEnum
{
  private static final long serialVersionUID = 1L;

  public static final VO_INKSEARCH_T VO_Indexer = new VO_INKSEARCH_T(800);
  public static final VO_INKSEARCH_T VO_TextIndexer = new VO_INKSEARCH_T();
  public static final VO_INKSEARCH_T VO_StructuredInputIndexer = new VO_INKSEARCH_T();
  public static final VO_INKSEARCH_T VO_StructuredInputSlimIndexer = new VO_INKSEARCH_T();
  /**
   * The explicit 805 leaves 804 unused. It also pins the numbers that follow, so VO_Query is 806,
   * VO_StringQuery 808 and VO_NearQuery 812.
   */
  public static final VO_INKSEARCH_T VO_Index = new VO_INKSEARCH_T(805);
  /**
   * Adding a constant between VO_Index and VO_Query would move VO_Query off 806, which the
   * document finder compares against.
   */
  public static final VO_INKSEARCH_T VO_Query = new VO_INKSEARCH_T();
  public static final VO_INKSEARCH_T VO_VocabularyQuery = new VO_INKSEARCH_T();
  public static final VO_INKSEARCH_T VO_StringQuery = new VO_INKSEARCH_T();
  public static final VO_INKSEARCH_T VO_OrQuery = new VO_INKSEARCH_T();
  public static final VO_INKSEARCH_T VO_AndQuery = new VO_INKSEARCH_T();
  public static final VO_INKSEARCH_T VO_AndNotQuery = new VO_INKSEARCH_T();
  public static final VO_INKSEARCH_T VO_NearQuery = new VO_INKSEARCH_T();
  public static final VO_INKSEARCH_T VO_Finder = new VO_INKSEARCH_T();
  public static final VO_INKSEARCH_T VO_FindResult = new VO_INKSEARCH_T();
  public static final VO_INKSEARCH_T VO_OccurrenceIterator = new VO_INKSEARCH_T();
  public static final VO_INKSEARCH_T VO_OccurrenceCharacterIterator = new VO_INKSEARCH_T();

  private VO_INKSEARCH_T()
  {
  }

  private VO_INKSEARCH_T(int value)
  {
    super(value);
  }
}
