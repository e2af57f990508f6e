package com.evtatec.document;

import com.evtatec.engine.EngineObject;
import com.evtatec.engine.IEngineObject;
import com.evtatec.engine.IProgress;

/**
 * An engine object that processes the content of a {@link ContentField}, for instance a
 * recognizer or an indexer.
 */
public interface IContentFieldProcessor extends IEngineObject
{
  /**
   * Processes field.
   */
  void process(EngineObject field);

  /**
   * Processes field, reporting its progress to progress.
   */
  void process(EngineObject field, IProgress progress);
}
