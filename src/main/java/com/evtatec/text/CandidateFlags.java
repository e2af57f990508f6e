package com.evtatec.text;

import com.evtatec.internal.engine.TypeSafeBitFlags;

/**
 * Flags of a recognition candidate. Modules that add flags of their own, as prediction does,
 * derive from this class and register their constants under it.
 */
public class CandidateFlags extends TypeSafeBitFlags
{
  private static final long serialVersionUID = 1;

  protected CandidateFlags(final int value)
  {
    super(value);
  }

  protected CandidateFlags(final TypeSafeBitFlags flags)
  {
    super(flags);
  }
}
