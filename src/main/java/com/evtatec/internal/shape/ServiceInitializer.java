package com.evtatec.internal.shape;

import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.shape.ShapeBeautifier;
import com.evtatec.shape.ShapeKnowledge;
import com.evtatec.shape.ShapePrimitive;
import com.evtatec.shape.ShapeRecognizer;
import com.evtatec.shape.ShapeSegment;

/**
 * Binds the shape module's types to their Java classes, once, when this class is initialized.
 */
public final class ServiceInitializer
{
  private ServiceInitializer()
  {
    // hidden
  }

  /**
   * Has no body: calling it is enough to run the static block below once.
   */
  public static final void initialize()
  {
    // nothing to do
  }

  static
  {
    EngineObjectFactory.register(VO_SHAPE_T.VO_ShapeKnowledge.getValue(), ShapeKnowledge.class);
    EngineObjectFactory.register(VO_SHAPE_T.VO_ShapeRecognizer.getValue(), ShapeRecognizer.class);
    EngineObjectFactory.register(VO_SHAPE_T.VO_ShapeBeautifier.getValue(), ShapeBeautifier.class);
    EngineObjectFactory.register(VO_SHAPE_T.VO_ShapeSegment.getValue(), ShapeSegment.class);
    EngineObjectFactory.register(VO_SHAPE_T.VO_ShapePrimitive.getValue(), ShapePrimitive.class);
  }
}
