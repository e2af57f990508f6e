package com.evtatec.internal.inksearch;

import com.evtatec.internal.engine.Structure;

/**
 * Initializer of a vocabulary query: the vocabulary resource it searches for.
 */
public final class voVocabularyQueryInitializer extends Structure
{
  public final OpaquePointer vocabulary = new OpaquePointer();
}
