package com.evtatec.shape;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.internal.engine.IAttachTargetInvoker;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.shape.ServiceInitializer;
import com.evtatec.internal.shape.VO_SHAPE_T;

/**
 * Turns recognized shapes into clean geometric primitives with the shape knowledge attached to it.
 */
public final class ShapeBeautifier extends EngineObject
{
  private static final IAttachTargetInvoker iAttachTargetInvoker = new IAttachTargetInvoker();

  static
  {
    ServiceInitializer.initialize();
  }

  ShapeBeautifier(final Engine engine, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(engine, nativeReference);
  }

  /**
   * Creates a beautifier with nothing attached.
   *
   * @throws NullPointerException   if engine is null.
   * @throws IllegalStateException  if engine has been disposed of.
   * @throws LimitExceededException if no more object of this type can be created.
   */
  public static final ShapeBeautifier create(final Engine engine) throws NullPointerException, IllegalStateException, LimitExceededException
  {
    if (engine == null)
      throw new NullPointerException("invalid engine: null is not allowed");
    final long engineReference = engine.getNativeReference();
    final long reference = Library.createObject(engineReference, VO_SHAPE_T.VO_ShapeBeautifier.getValue());
    if (reference == 0)
      Library.getError(engineReference);
    return new ShapeBeautifier(engine, reference);
  }

  /**
   * Attaches object, a shape knowledge, to this beautifier.
   *
   * @throws NullPointerException if object is null.
   */
  public final void attach(final EngineObject object) throws NullPointerException, IllegalStateException
  {
    iAttachTargetInvoker.attach(this, object);
  }
}
