package com.evtatec.inksearch;

/**
 * A query matching both a first query and another query.
 */
public final class AndQuery extends com.evtatec.inksearch.Query
{
  /**
   * Package-private, so code outside the package obtains an AndQuery only through create, which
   * validates its arguments.
   */
  AndQuery(final com.evtatec.engine.Engine parent, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(parent, nativeReference);
  }

  /**
   * Creates an <code>AndQuery</code> instance.
   * 
   * @param parent
   *          The parent {@link com.evtatec.engine.Engine} instance of the <code>AndQuery</code> to be created.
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
   *           There is not enough memory to create the <code>AndQuery</code>.
   */
  public static final AndQuery create(com.evtatec.engine.Engine parent, com.evtatec.inksearch.Query query1, com.evtatec.inksearch.Query query2) throws NullPointerException, IllegalStateException, com.evtatec.engine.InvalidObjectException, com.evtatec.engine.LimitExceededException, com.evtatec.engine.OutOfMemoryException
  {
    // Every argument is checked before the native call, so a bad argument throws without creating
    // any native object.
    if (parent == null)
      throw new NullPointerException("invalid parent engine: null is not allowed");

    if (query1 == null)
      throw new NullPointerException("invalid first query: null is not allowed");

    if (query2 == null)
      throw new NullPointerException("invalid second query: null is not allowed");

    // Identity comparison: each operand must come from this exact Engine instance, otherwise
    // InvalidObjectException is thrown before creation.
    if (query1.getEngine() != parent)
      throw new com.evtatec.engine.InvalidObjectException("invalid first query: parent engine mismatch");

    if (query2.getEngine() != parent)
      throw new com.evtatec.engine.InvalidObjectException("invalid second query: parent engine mismatch");

    // The initializer passes the two operand references to the native call; the same initializer
    // type also builds the Or, Near and AndNot queries.
    com.evtatec.internal.inksearch.voBinaryQueryInitializer initializer = new com.evtatec.internal.inksearch.voBinaryQueryInitializer();
    initializer.query1.set(query1.getNativeReference());
    initializer.query2.set(query2.getNativeReference());

    // Only the type constant tells this query apart from the other binary queries.
    final long nativeReference = com.evtatec.internal.engine.Library.createObject(parent.getNativeReference(), com.evtatec.internal.inksearch.VO_INKSEARCH_T.VO_AndQuery.getValue(), new com.evtatec.internal.engine.Pointer(initializer));
    return new AndQuery(parent, nativeReference);
  }
}
