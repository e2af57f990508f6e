package com.evtatec.inksearch;

/**
 * A query matching at least one of a first query and another query.
 * 
 * @see com.evtatec.inksearch.AndQuery
 * @see com.evtatec.inksearch.NearQuery
 */
public final class OrQuery extends com.evtatec.inksearch.Query
{
  /**
   * Package-private, so code outside the package obtains an OrQuery only through create, which
   * validates its arguments.
   */
  OrQuery(final com.evtatec.engine.Engine parent, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(parent, nativeReference);
  }

  /**
   * Creates an <code>OrQuery</code> instance.
   * 
   * @param parent
   *          The parent {@link com.evtatec.engine.Engine} instance of the <code>OrQuery</code> to be created.
   * @param query1
   *          A first query.
   * @param query2
   *          A second query.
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
   *           There is not enough memory to create the <code>OrQuery</code>.
   */
  public static final OrQuery create(com.evtatec.engine.Engine parent, com.evtatec.inksearch.Query query1, com.evtatec.inksearch.Query query2) throws NullPointerException, IllegalStateException, com.evtatec.engine.InvalidObjectException, com.evtatec.engine.LimitExceededException, com.evtatec.engine.OutOfMemoryException
  {
    // All arguments are checked before the native call, so a rejected argument creates no native
    // object.
    if (parent == null)
      throw new NullPointerException("invalid parent engine: null is not allowed");

    if (query1 == null)
      throw new NullPointerException("invalid first query: null is not allowed");

    if (query2 == null)
      throw new NullPointerException("invalid second query: null is not allowed");

    // Identity comparison: each operand must come from this exact Engine instance; any other
    // engine throws InvalidObjectException.
    if (query1.getEngine() != parent)
      throw new com.evtatec.engine.InvalidObjectException("invalid first query: parent engine mismatch");

    if (query2.getEngine() != parent)
      throw new com.evtatec.engine.InvalidObjectException("invalid second query: parent engine mismatch");

    // The initializer carries both operand references to the native call; the other binary queries
    // use the same layout.
    com.evtatec.internal.inksearch.voBinaryQueryInitializer initializer = new com.evtatec.internal.inksearch.voBinaryQueryInitializer();
    initializer.query1.set(query1.getNativeReference());
    initializer.query2.set(query2.getNativeReference());

    // Only the type constant tells this query apart from the other binary queries.
    final long nativeReference = com.evtatec.internal.engine.Library.createObject(parent.getNativeReference(), com.evtatec.internal.inksearch.VO_INKSEARCH_T.VO_OrQuery.getValue(), new com.evtatec.internal.engine.Pointer(initializer));
    return new OrQuery(parent, nativeReference);
  }
}
