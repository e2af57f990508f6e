package com.evtatec.text;

import com.evtatec.engine.Engine;

/**
 * The words and their frequencies in a language, as a linguistic knowledge resource file holds them.
 */
public final class LinguisticKnowledge extends Resource
{
  LinguisticKnowledge(final Engine engine, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(engine, nativeReference);
  }
}
