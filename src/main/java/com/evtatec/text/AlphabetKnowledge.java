package com.evtatec.text;

import com.evtatec.engine.Engine;

/**
 * The shapes of the characters of a language and writing style, as an alphabet knowledge resource file holds them.
 */
public final class AlphabetKnowledge extends Resource
{
  AlphabetKnowledge(final Engine engine, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(engine, nativeReference);
  }
}
