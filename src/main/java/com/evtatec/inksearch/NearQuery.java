package com.evtatec.inksearch;

/**
 * A query matching a first query and another query near each other.
 * 
 * @see com.evtatec.inksearch.OrQuery
 * @see com.evtatec.inksearch.AndQuery
 */
public final class NearQuery extends com.evtatec.inksearch.Query
{
  /**
   * Package-private, so code outside the package obtains a NearQuery only through create, which
   * validates its arguments.
   */
  NearQuery(final com.evtatec.engine.Engine parent, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(parent, nativeReference);
  }

  /**
   * Creates a <code>NearQuery</code> instance.
   * 
   * @param parent
   *          The parent {@link com.evtatec.engine.Engine} instance of the <code>NearQuery</code> to be created.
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
   *           There is not enough memory to create the <code>NearQuery</code>.
   */
  public static final NearQuery create(com.evtatec.engine.Engine parent, com.evtatec.inksearch.Query query1, com.evtatec.inksearch.Query query2) throws NullPointerException, IllegalStateException, com.evtatec.engine.InvalidObjectException, com.evtatec.engine.LimitExceededException, com.evtatec.engine.OutOfMemoryException
  {
    // All arguments are checked before the native call, so no native object is created when an
    // argument is rejected.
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

    // The same initializer layout as the other binary queries; the two operand references are
    // written into it.
    com.evtatec.internal.inksearch.voBinaryQueryInitializer initializer = new com.evtatec.internal.inksearch.voBinaryQueryInitializer();
    initializer.query1.set(query1.getNativeReference());
    initializer.query2.set(query2.getNativeReference());

    // Only the type constant makes this a NearQuery rather than an And or Or query.
    final long nativeReference = com.evtatec.internal.engine.Library.createObject(parent.getNativeReference(), com.evtatec.internal.inksearch.VO_INKSEARCH_T.VO_NearQuery.getValue(), new com.evtatec.internal.engine.Pointer(initializer));
    return new NearQuery(parent, nativeReference);
  }
}
