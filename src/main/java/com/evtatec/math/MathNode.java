package com.evtatec.math;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.internal.math.ServiceInitializer;

/**
 * A node of the parse tree of a math recognition result: a terminal, a non-terminal with its
 * candidates, or a rule with its children.
 */
public abstract class MathNode extends EngineObject
{
  static
  {
    ServiceInitializer.initialize();
  }

  MathNode(final Engine engine, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(engine, nativeReference);
  }
}
