package com.evtatec.engine;

import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.Pointer;
import com.evtatec.internal.engine.ServiceInitializer;
import com.evtatec.internal.engine.UInt32;
import com.evtatec.internal.engine.VO_ENGINE_T;
import com.evtatec.internal.engine.VO_ENGINE_TPROP;
import com.evtatec.internal.engine.voMemoryStatistics;

/**
 * The <code>Engine</code> class wraps a native MyScript Engine object.
 *
 * @see LimitExceededException
 */
public final class Engine implements IDisposable {

  /**
   * The default limit on the number of <code>Engine</code> objects.
   *
   * @see Engine#setLimit(int)
   * @see Engine#resetLimit()
   */
  public static final int DEFAULT_LIMIT = 128;

  /**
   * The version of the native side of the MyScript Engine.
   */
  public static final int NATIVE_VERSION = new Version(7, 3, 5).getValue();

  /**
   * Handle to the native engine. Zero marks this object as disposed, and every method that hands
   * the handle to the native side checks for zero first.
   */
  private long reference;

  static {
    // Provides explicit static initialization on this class
    ServiceInitializer.initialize();
  }

  /**
   * The new object owns the native engine behind reference. It releases it in dispose or, failing
   * that, in finalize.
   */
  Engine(long reference) {
    this.reference = reference;
  }

  /**
   * Keeps a zero handle from reaching the native library after dispose.
   */
  private final void checkDisposed() throws IllegalStateException {
    if (reference == 0) {
      throw new IllegalStateException("invalid method invocation : this Engine object has been disposed of");
    }
  }

  /**
   * Creates a new instance of the <code>Engine</code> class by using the
   * specified <code>certificate</code>.
   *
   * @param certificate the contents of the certificate.
   * @throws InvalidCertificateException If the certificate is not valid.
   * @throws LimitExceededException      If the limit on the number of Engines is exceeded.
   * @throws NullPointerException        If the <code>certificate</code> is <code>null</code>.
   * @throws InvalidVersionException     If the version of this API
   *                                     and the native version of the MyScript Engine are incompatible.
   * @see Engine#setLimit(int)
   * @see Engine#resetLimit()
   * @see LimitExceededException
   * @see InvalidCertificateException
   */
  public static final Engine create(byte[] certificate) throws NullPointerException, InvalidCertificateException, LimitExceededException {
    // Rejected here so that null never crosses into the native call.
    if (certificate == null) {
      throw new NullPointerException("invalid certificate: null it not allowed");
    }

    try {
      // NATIVE_VERSION lets the native side refuse an incompatible API version, and that refusal
      // surfaces as InvalidVersionException.
      long reference = Library.createEngine(NATIVE_VERSION, certificate);
      return new Engine(reference);
    } catch (InvalidVersionException e) {
      // Only the cause of the caught exception is kept. The caught exception itself is replaced by
      // one with a fixed message.
      throw new InvalidVersionException("invalid version: this version is not supported by the native side of the MyScript Engine", e.getCause());
    }
  }

  /**
   * Returns the number of <code>Engine</code> objects.
   *
   * @return the number of Engine objects.
   * @see Engine#getLimit()
   * @see Engine#setLimit(int)
   */
  public static final int getCount() {
    UInt32 count = new UInt32();
    // A zero handle asks about the Engine type as a whole rather than about one instance.
    Library.getTypeProperty(0, VO_ENGINE_T.VO_Engine.getValue(), VO_ENGINE_TPROP.VO_ENGINE_COUNT.getValue(), new Pointer(count));
    // The unsigned native count is narrowed to int.
    return (int) count.get();
  }

  /**
   * Returns the memory statistics.
   *
   * @return The memory statistics.
   * @see MemoryStatistics
   */
  public static final MemoryStatistics getGlobalMemoryStatistics() {
    voMemoryStatistics stats = new voMemoryStatistics();
    Library.getTypeProperty(0, VO_ENGINE_T.VO_Engine.getValue(), VO_ENGINE_TPROP.VO_MEM_STATS.getValue(), new Pointer(stats));
    return new MemoryStatistics(stats.currentMemoryUsage.get(), stats.maximumMemoryUsage.get(), stats.currentAllocationCount.get(), stats.totalAllocationCount.get());
  }

  /**
   * Returns the limit specified on the number of <code>Engine</code>
   * objects.
   *
   * @return the limit specified on the number of Engine objects.
   * @see Engine#setLimit(int)
   * @see Engine#resetLimit()
   */
  public static final int getLimit() {
    UInt32 limit = new UInt32();
    Library.getTypeProperty(0, VO_ENGINE_T.VO_Engine.getValue(), VO_ENGINE_TPROP.VO_ENGINE_LIMIT.getValue(), new Pointer(limit));
    return (int) limit.get();
  }

  /**
   * Resets the limit for the number of <code>Engine</code> objects.
   *
   * @see Engine#getLimit()
   * @see Engine#setLimit(int)
   */
  public static final void resetLimit() {
    // Passing Pointer.NULL instead of a value resets the limit rather than setting one.
    Library.setTypeProperty(0, VO_ENGINE_T.VO_Engine.getValue(), VO_ENGINE_TPROP.VO_ENGINE_LIMIT.getValue(), Pointer.NULL);
  }

  /**
   * Sets the limit for
   * the number of <code>Engine</code> objects.
   *
   * @param limit    the new limit to be assumed.
   * @throws IllegalArgumentException If the specified <code>limit</code> is less than zero.
   * @see Engine#getLimit()
   * @see Engine#resetLimit()
   */
  public static final void setLimit(int limit) throws IllegalArgumentException {
    // The native property is unsigned, so negative values are rejected here. Zero is accepted.
    if (limit < 0) {
      throw new IllegalArgumentException("invalid limit: must be >= 0");
    }
    UInt32 new_limit = new UInt32();
    new_limit.set(limit);
    Library.setTypeProperty(0, VO_ENGINE_T.VO_Engine.getValue(), VO_ENGINE_TPROP.VO_ENGINE_LIMIT.getValue(), new Pointer(new_limit));
  }

  /**
   * Disposes of this <code>Engine</code> by destroying
   * the underlying native engine. This method can be invoked multiple times.
   */
  @Override
  public final void dispose() {
    // A second call does nothing, because the first one zeroes reference.
    if (isDisposed() == false) {
      Library.destroyEngine(reference);
      // Zeroing makes later calls fail in checkDisposed instead of passing a destroyed handle.
      reference = 0;
    }
  }

  /**
   * Identity equality, since each instance owns its own native engine.
   */
  @Override
  public final boolean equals(Object object) {
    return (this == object);
  }

  /**
   * Releases the native engine if dispose was never called. This relies on dispose doing nothing
   * once reference is zero.
   */
  @Override
  protected final void finalize() throws Throwable {
    dispose();
  }

  /**
   * Returns the memory statistics of this <code>Engine</code>
   * object.
   *
   * @return the memory statistics of this <code>Engine</code> object.
   * @throws IllegalStateException If this <code>Engine</code> has been already disposed of.
   * @see MemoryStatistics
   */

  public final MemoryStatistics getMemoryStatistics() throws IllegalStateException {
    checkDisposed();

    voMemoryStatistics stats = new voMemoryStatistics();
    // Unlike getGlobalMemoryStatistics, this passes the instance handle instead of zero.
    Library.getTypeProperty(reference, VO_ENGINE_T.VO_Engine.getValue(), VO_ENGINE_TPROP.VO_MEM_STATS.getValue(), new Pointer(stats));
    return new MemoryStatistics(stats.currentMemoryUsage.get(), stats.maximumMemoryUsage.get(), stats.currentAllocationCount.get(), stats.totalAllocationCount.get());
  }

  /**
   * Returns an internal reference to the native Engine object.
   *
   * @return an internal reference to the native Engine object
   * @throws IllegalStateException If this <code>Engine</code> has been disposed of.
   */
  public final long getNativeReference() throws IllegalStateException {
    checkDisposed();

    return reference;
  }

  /**
   * Identity hash, matching the identity-based equals.
   */
  @Override
  public final int hashCode() {
    return System.identityHashCode(this);
  }

  /**
   * Returns <code>true</code> when this <code>Engine</code> instance has been disposed of by invoking the
   * {@link Engine#dispose() dispose} method.
   *
   * @return <code>true</code> when this <code>Engine</code> instance has been disposed of
   */
  public final boolean isDisposed() {
    return (reference == 0);
  }

  @Override
  public final String toString() {
    // Shows the native handle in hex, or DISPOSED once it is zero.
    return (isDisposed() ? "Engine(DISPOSED)" : "Engine(" + Long.toHexString(reference) + ')');
  }
}
