package com.evtatec.math;

import com.evtatec.engine.Charset;
import com.evtatec.engine.Engine;
import com.evtatec.engine.InvalidObjectException;
import com.evtatec.internal.math.IMathTerminalNodeInvoker;

/**
 * A leaf of the parse tree: a recognized symbol with its label candidates.
 */
public final class MathTerminalNode extends MathNode
{
  private static final IMathTerminalNodeInvoker iMathTerminalNodeInvoker = new IMathTerminalNodeInvoker();

  MathTerminalNode(final Engine engine, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(engine, nativeReference);
  }

  /**
   * Returns the name of the grammar symbol this node stands for.
   */
  public final String getName() throws IllegalStateException
  {
    return iMathTerminalNodeInvoker.getName(this);
  }

  /**
   * Returns the index of the selected label candidate.
   */
  public final int getSelectedCandidateIndex() throws IllegalStateException
  {
    return iMathTerminalNodeInvoker.getSelectedCandidateIndex(this);
  }

  /**
   * Returns the label of the candidate at index.
   */
  public final String getCandidateLabelAt(final int index) throws IllegalStateException, IndexOutOfBoundsException
  {
    return iMathTerminalNodeInvoker.getCandidateLabelAt(this, index);
  }

  /**
   * Returns the label of the candidate at index as bytes in charset.
   */
  public final byte[] getCandidateLabelAt(final int index, final Charset charset) throws NullPointerException, IllegalStateException, IndexOutOfBoundsException, InvalidObjectException
  {
    return iMathTerminalNodeInvoker.getCandidateLabelAt(this, index, charset);
  }
}
