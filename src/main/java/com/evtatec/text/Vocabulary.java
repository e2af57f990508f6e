package com.evtatec.text;

import com.evtatec.engine.Engine;

/**
 * A list of words, as a vocabulary resource holds it.
 */
public final class Vocabulary extends Resource
{
  Vocabulary(final Engine engine, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(engine, nativeReference);
  }
}
