package com.evtatec.math;

import com.evtatec.engine.Engine;
import com.evtatec.internal.math.IMathNonTerminalNodeInvoker;

/**
 * A node of the parse tree with several candidate subtrees, one of them selected.
 */
public final class MathNonTerminalNode extends MathNode
{
  private static final IMathNonTerminalNodeInvoker iMathNonTerminalNodeInvoker = new IMathNonTerminalNodeInvoker();

  MathNonTerminalNode(final Engine engine, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(engine, nativeReference);
  }

  /**
   * Returns the index of the selected candidate.
   */
  public final int getSelectedCandidateIndex() throws IllegalStateException
  {
    return iMathNonTerminalNodeInvoker.getSelectedCandidateIndex(this);
  }

  /**
   * Returns a new wrapper of the candidate at index, which the caller disposes of.
   */
  public final MathNode getCandidateAt(final int index) throws IllegalStateException, IndexOutOfBoundsException
  {
    return iMathNonTerminalNodeInvoker.getCandidateAt(this, index);
  }
}
