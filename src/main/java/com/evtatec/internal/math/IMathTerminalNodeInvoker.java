/*
 * Reads a terminal node through VO_IMathTerminalNode: its name, the index of its selected
 * candidate, and the label of a candidate, either as a UTF-8 decoded string or as bytes in a given
 * charset.
 */
package com.evtatec.internal.math;

import com.evtatec.engine.Charset;
import com.evtatec.engine.EngineObject;

/**
 * Invoker class for {@link VO_MATH_I#VO_IMathTerminalNode}.
 */
public final class IMathTerminalNodeInvoker extends MathNodeInvoker
{
  private static final int GET_NAME = 0;
  private static final int GET_SELECTED_CANDIDATE_INDEX = 1;
  private static final int GET_CANDIDATE_LABEL_AT = 2;

  public IMathTerminalNodeInvoker()
  {
    super(VO_MATH_I.VO_IMathTerminalNode.getValue());
  }

  public final String getName(EngineObject target)
  {
    return getString(target, GET_NAME, 0);
  }

  public final int getSelectedCandidateIndex(EngineObject target)
  {
    return getInt(target, GET_SELECTED_CANDIDATE_INDEX, 0);
  }

  public final String getCandidateLabelAt(EngineObject target, int index)
  {
    // Passes charset 0, which gives UTF-8, and decodes the bytes into a String.
    return getString(target, GET_CANDIDATE_LABEL_AT, index);
  }

  /**
   * A null charset throws NullPointerException. Library.checkEngine is then called on the node and
   * the charset before the two-call read, and the raw bytes are returned undecoded.
   */
  public final byte[] getCandidateLabelAt(EngineObject target, int index, Charset charset)
  {
    return getBytes(target, GET_CANDIDATE_LABEL_AT, index, charset);
  }
}
