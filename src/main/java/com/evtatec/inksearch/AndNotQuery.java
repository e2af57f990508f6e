package com.evtatec.inksearch;

/**
 * A query matching a first query but not another query.
 * 
 * @see com.evtatec.inksearch.OrQuery
 * @see com.evtatec.inksearch.NearQuery
 */
public final class AndNotQuery extends com.evtatec.inksearch.Query
{
  /**
   * Package-private, so code outside the package obtains an AndNotQuery only through create, which
   * checks every argument first.
   */
  AndNotQuery(final com.evtatec.engine.Engine parent, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(parent, nativeReference);
  }

  /**
   * Creates an <code>AndNotQuery</code> instance.
   * 
   * @param parent
   *          The parent {@link com.evtatec.engine.Engine} instance of the <code>AndNotQuery</code> to be created.
   * @param query1
   *          A query whose result set is to match.
   * @param query2
   *          A query whose result set not to match.
   * @throws NullPointerException
   *           <code>parent</code>, <code>query1</code> or <code>query2</code> is <code>null</code>.
   * @throws IllegalStateException
   *           The input <code>parent</code> {@link com.evtatec.engine.Engine} instance is invalid.
   * @throws com.evtatec.engine.InvalidObjectException
   *           <code>query1</code> or <code>query2</code> objects have not the same parent engine instance as the one passed as the <code>parent</code>
   *           argument.
   * @throws com.evtatec.engine.LimitExceededException
   *           No more object can be created because a licensed limit has been reached.
   * @throws com.evtatec.engine.OutOfMemoryException
   *           There is not enough memory to create the <code>AndNotQuery</code>.
   */
  public static final AndNotQuery create(com.evtatec.engine.Engine parent, com.evtatec.inksearch.Query query1, com.evtatec.inksearch.Query query2) throws NullPointerException, IllegalStateException, com.evtatec.engine.InvalidObjectException, com.evtatec.engine.LimitExceededException, com.evtatec.engine.OutOfMemoryException
  {
    // All null checks come before any native call, so a rejected argument never leaves a
    // half-built native object behind.
    if (parent == null)
      throw new NullPointerException("invalid parent engine: null is not allowed");

    if (query1 == null)
      throw new NullPointerException("invalid first query: null is not allowed");

    if (query2 == null)
      throw new NullPointerException("invalid second query: null is not allowed");

    // Identity comparison: an operand must belong to this exact Engine instance; a different
    // engine throws even if it is configured the same way.
    if (query1.getEngine() != parent)
      throw new com.evtatec.engine.InvalidObjectException("invalid first query: parent engine mismatch");

    if (query2.getEngine() != parent)
      throw new com.evtatec.engine.InvalidObjectException("invalid second query: parent engine mismatch");

    // Field order carries the meaning: query1 is the query to match and query2 the one to exclude,
    // so swapping them inverts the result.
    com.evtatec.internal.inksearch.voBinaryQueryInitializer initializer = new com.evtatec.internal.inksearch.voBinaryQueryInitializer();
    initializer.query1.set(query1.getNativeReference());
    initializer.query2.set(query2.getNativeReference());

    // The type constant selects the AndNot kind; the initializer supplies the two operand
    // references.
    final long nativeReference = com.evtatec.internal.engine.Library.createObject(parent.getNativeReference(), com.evtatec.internal.inksearch.VO_INKSEARCH_T.VO_AndNotQuery.getValue(), new com.evtatec.internal.engine.Pointer(initializer));
    return new AndNotQuery(parent, nativeReference);
  }
}
