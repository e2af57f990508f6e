/*
 * Reads a non-terminal node's candidates through VO_IMathNonTerminalNode: the index of the
 * selected candidate, and the candidate at a given index wrapped as a new MathNode.
 */
package com.evtatec.internal.math;

import com.evtatec.engine.EngineObject;
import com.evtatec.math.MathNode;

/**
 * Invoker class for {@link VO_MATH_I#VO_IMathNonTerminalNode}.
 */
public final class IMathNonTerminalNodeInvoker extends MathNodeInvoker
{
  /**
   * Slot numbers of the functions in the interface table, passed as function to the shared calls.
   */
  private static final int GET_SELECTED_CANDIDATE_INDEX = 0;
  private static final int GET_CANDIDATE_AT = 1;

  public IMathNonTerminalNodeInvoker()
  {
    super(VO_MATH_I.VO_IMathNonTerminalNode.getValue());
  }

  public final int getSelectedCandidateIndex(EngineObject target)
  {
    // Index 0 fills the index parameter that every call carries. A result of -1 is passed to
    // Library.getError.
    return getInt(target, GET_SELECTED_CANDIDATE_INDEX, 0);
  }

  public final MathNode getCandidateAt(EngineObject target, int index)
  {
    return getNode(target, GET_CANDIDATE_AT, index);
  }
}
