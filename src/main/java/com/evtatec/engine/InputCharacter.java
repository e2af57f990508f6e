package com.evtatec.engine;

/**
 * A character of the input together with its recognition candidates, as glyphs and music
 * documents take it.
 */
public final class InputCharacter extends EngineObject
{
  InputCharacter(final Engine engine, final long nativeReference) throws NullPointerException, IllegalArgumentException
  {
    super(engine, nativeReference);
  }
}
