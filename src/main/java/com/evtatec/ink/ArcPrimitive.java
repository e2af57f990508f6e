/*
 * Builds and reads arc strokes that live in a native engine. Each create path validates its input,
 * fills an initializer with the arc geometry, the decorations for both ends and an optional UTF-8
 * label, and then asks Library.createObject for a native object. The reference it returns is
 * wrapped in a new ArcPrimitive. There is one path for centered arcs and one for endpoint arcs.
 * Getters go through one shared IPrimitiveInvoker: geometry is copied out through a temporary
 * value object, and decoration codes are mapped back to DecorationType constants.
 */
package com.evtatec.ink;

import com.evtatec.engine.Engine;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.engine.OutOfMemoryException;
import com.evtatec.geometry.CenterEllipticArc;
import com.evtatec.geometry.EndpointEllipticArc;
import com.evtatec.internal.engine.Int8;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.Pointer;
import com.evtatec.internal.geometry.voCenterEllipticArc;
import com.evtatec.internal.geometry.voEndpointEllipticArc;
import com.evtatec.internal.ink.IPrimitiveInvoker;
import com.evtatec.internal.ink.ServiceInitializer;
import com.evtatec.internal.ink.VO_INK_T;
import com.evtatec.internal.ink.voArcPrimitiveInitializer;
import com.evtatec.internal.ink.voArcPrimitiveInitializer2;

public final class ArcPrimitive extends InkStroke
{
  /**
   * Runs ServiceInitializer.initialize once, when the class is loaded, so it has run before any
   * factory or getter below.
   */
  static
  {
    ServiceInitializer.initialize();
  }

  /* package */ ArcPrimitive(Engine engine, long nativeReference)
    throws NullPointerException, IllegalArgumentException
  {
    // Package-private: the create factories use it to wrap the reference returned by
    // Library.createObject.
    super(engine, nativeReference);
  }

  // ARC / ELLIPSE (CENTERED REPRESENTATION)
  public static final ArcPrimitive create(Engine engine, CenterEllipticArc data, DecorationType firstDecoration, DecorationType lastDecoration)
    throws NullPointerException, IllegalStateException, LimitExceededException, OutOfMemoryException
  {
    // Passing a null label leaves the native label byte count at 0.
    return create(engine, data, firstDecoration, lastDecoration, null);
  }

  public static final ArcPrimitive create(Engine engine, CenterEllipticArc data, DecorationType firstDecoration, DecorationType lastDecoration, String label)
    throws NullPointerException, IllegalStateException, LimitExceededException, OutOfMemoryException
  {
    // Engine and geometry are checked before an initializer is built, so a null here throws before
    // any native call.
    if (engine == null)
      throw new NullPointerException("invalid parent engine: null is not allowed");

    if (data == null)
      throw new NullPointerException("invalid data: null is not allowed");

    // Null decorations are not errors; each end falls back to NONE, so create(engine, arc, null,
    // ARROW_HEAD) gives a plain start and an arrow-head end.
    if (firstDecoration == null)
      firstDecoration = DecorationType.NONE;

    if (lastDecoration == null)
      lastDecoration = DecorationType.NONE;

    final voArcPrimitiveInitializer initializer = new voArcPrimitiveInitializer();

    initializer.data.copyFrom(data);
    initializer.firstDecoration.set(firstDecoration.getValue());
    initializer.lastDecoration.set(lastDecoration.getValue());
    initializer.charset.set(0);
    // A null label sets byteCount to 0. "ab" encodes to 2 UTF-8 bytes, so bytes is set from
    // element 0 of the Int8 array and byteCount becomes 2. An empty string skips bytes and records
    // 0.
    if (label == null)
    {
      initializer.unit.byteCount.set(0);
    }  
    else
    {
      try
      {
        final byte data1[] = label.getBytes("UTF-8");
        if (data1.length > 0)
          initializer.unit.bytes.set(Int8.newArray(data1)[0]);
        initializer.unit.byteCount.set(data1.length);
      }
      catch (java.io.UnsupportedEncodingException ex)
      {
        // Every Java platform must support UTF-8, so this branch is treated as unreachable rather
        // than exposed as a checked exception.
        throw new AssertionError("Non conforming JVM");
      } 
    }

    // The native side receives the engine reference, the arc type code, a pointer to the filled
    // initializer and its size in bytes.
    final long nativeReference = Library.createObject(engine.getNativeReference(), VO_INK_T.VO_ArcPrimitive.getValue(), new Pointer(initializer), initializer.getSize());
    return new ArcPrimitive(engine, nativeReference);  
  }

  // ARC / ELLIPSE (ENDPOINTS REPRESENTATION)
  public static final ArcPrimitive create(Engine engine, EndpointEllipticArc data, DecorationType firstDecoration, DecorationType lastDecoration)
    throws NullPointerException, IllegalStateException, LimitExceededException, OutOfMemoryException
  {
    return create(engine, data, firstDecoration, lastDecoration, null);
  }

  public static final ArcPrimitive create(Engine engine, EndpointEllipticArc data, DecorationType firstDecoration, DecorationType lastDecoration, String label)
    throws NullPointerException, IllegalStateException, LimitExceededException, OutOfMemoryException
  {
    if (engine == null)
      throw new NullPointerException("invalid parent engine: null is not allowed");

    if (data == null)
      throw new NullPointerException("invalid data: null is not allowed");

    if (firstDecoration == null)
      firstDecoration = DecorationType.NONE;

    if (lastDecoration == null)
      lastDecoration = DecorationType.NONE;

    // Endpoint arcs use the second initializer layout. Both overloads register under the same
    // VO_ArcPrimitive type code.
    final voArcPrimitiveInitializer2 initializer = new voArcPrimitiveInitializer2();

    initializer.data.copyFrom(data);
    initializer.firstDecoration.set(firstDecoration.getValue());
    initializer.lastDecoration.set(lastDecoration.getValue());
    initializer.charset.set(0);
    if (label == null)
    {
      initializer.unit.byteCount.set(0);
    }     
    else
    {
      try
      {
        final byte data1[] = label.getBytes("UTF-8");
        if (data1.length > 0)
          initializer.unit.bytes.set(Int8.newArray(data1)[0]);
        initializer.unit.byteCount.set(data1.length);
      }
      catch (java.io.UnsupportedEncodingException ex)
      {
        throw new AssertionError("Non conforming JVM");
      } 
    }

    final long nativeReference = Library.createObject(engine.getNativeReference(), VO_INK_T.VO_ArcPrimitive.getValue(), new Pointer(initializer), initializer.getSize());
    return new ArcPrimitive(engine, nativeReference);  
  }

  /**
   * The invoker fills a new native-layout value object, which is then copied into the caller's
   * CenterEllipticArc, so the caller supplies the object that receives the result.
   */
  public final void getData(CenterEllipticArc data)
  {
    final voCenterEllipticArc data1 = new voCenterEllipticArc();
    iPrimitiveInvoker.getData(this, data1);
    data1.copyTo(data);
  }

  public final void getData(EndpointEllipticArc data)
  {
    final voEndpointEllipticArc data1 = new voEndpointEllipticArc();
    iPrimitiveInvoker.getData(this, data1);
    data1.copyTo(data);
  }

  public DecorationType getFirstDecoration()
  {
    // The native decoration code is looked up among DecorationType's constants and element 0 of
    // the result is returned. The Class is loaded on first use and cached in decorationTypeClass.
    Object[] val = com.evtatec.ink.DecorationType.valueOf(decorationTypeClass != null?decorationTypeClass:(decorationTypeClass = classForName("com.evtatec.ink.DecorationType")), iPrimitiveInvoker.getFirstDecoration(this));
    return (DecorationType) val[0];
  }

  public float getFirstTangentAngle()
  {
    // Read straight from the native stroke; nothing is cached on the Java side.
    return iPrimitiveInvoker.getFirstTangentAngle(this);
  }

  public DecorationType getLastDecoration()
  {
    Object[] val = com.evtatec.ink.DecorationType.valueOf(decorationTypeClass != null?decorationTypeClass:(decorationTypeClass = classForName("com.evtatec.ink.DecorationType")), iPrimitiveInvoker.getLastDecoration(this));
    return (DecorationType) val[0];
  }

  public float getLastTangentAngle()
  {
    return iPrimitiveInvoker.getLastTangentAngle(this);
  }

  /**
   * Converts a ClassNotFoundException into a NoClassDefFoundError that keeps the original
   * exception as its cause, so callers need no checked-exception handling.
   */
  static java.lang.Class classForName(String name)
  {
    Class cls = null;
    try
    {
      cls = Class.forName(name);
    }
    catch (ClassNotFoundException ex)
    {
      NoClassDefFoundError err = new NoClassDefFoundError();
      err.initCause(ex);
      throw err;
    }
    return (cls);
  }

  /**
   * Null until the first decoration getter runs; after that it holds the Class that classForName
   * returned.
   */
  static java.lang.Class decorationTypeClass;
  /**
   * Shared by all instances; each getter passes this stroke to it.
   */
  private static final IPrimitiveInvoker iPrimitiveInvoker = new IPrimitiveInvoker();
}
