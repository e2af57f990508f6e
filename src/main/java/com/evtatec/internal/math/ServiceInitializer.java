package com.evtatec.internal.math;

import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.math.MathBorderNode;
import com.evtatec.math.MathCellNode;
import com.evtatec.math.MathGrammar;
import com.evtatec.math.MathNonTerminalNode;
import com.evtatec.math.MathRuleNode;
import com.evtatec.math.MathTableNode;
import com.evtatec.math.MathTerminalNode;

/**
 * Binds the math module's types to their Java classes, once, when this class is initialized.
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
    EngineObjectFactory.register(VO_MATH_T.VO_MathGrammar.getValue(), MathGrammar.class);
    EngineObjectFactory.register(VO_MATH_T.VO_MathTerminalNode.getValue(), MathTerminalNode.class);
    EngineObjectFactory.register(VO_MATH_T.VO_MathNonTerminalNode.getValue(), MathNonTerminalNode.class);
    EngineObjectFactory.register(VO_MATH_T.VO_MathRuleNode.getValue(), MathRuleNode.class);
    EngineObjectFactory.register(VO_MATH_T.VO_MathTableNode.getValue(), MathTableNode.class);
    EngineObjectFactory.register(VO_MATH_T.VO_MathCellNode.getValue(), MathCellNode.class);
    EngineObjectFactory.register(VO_MATH_T.VO_MathBorderNode.getValue(), MathBorderNode.class);
  }
}
