package com.evtatec.internal.text;

import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.ExceptionFactory;
import com.evtatec.text.AlphabetKnowledge;
import com.evtatec.text.CandidateIterator;
import com.evtatec.text.LinguisticKnowledge;
import com.evtatec.text.MissingAlphabetKnowledgeException;
import com.evtatec.text.MissingSourceException;
import com.evtatec.text.RecognitionResult;
import com.evtatec.text.SegmentIterator;
import com.evtatec.text.StructuredInputRecognizer;
import com.evtatec.text.Vocabulary;

/**
 * Binds the text module's types to their Java classes and its error codes to their exceptions,
 * once, when this class is initialized.
 */
public final class ServiceInitializer
{
  private ServiceInitializer()
  {
    // hidden
  }

  /**
   * Has no body: calling it is enough to run the static block below once.
   */
  public static final void initialize()
  {
    // nothing to do
  }

  static
  {
    EngineObjectFactory.register(VO_TEXT_T.VO_AlphabetKnowledge.getValue(), AlphabetKnowledge.class);
    EngineObjectFactory.register(VO_TEXT_T.VO_LinguisticKnowledge.getValue(), LinguisticKnowledge.class);
    EngineObjectFactory.register(VO_TEXT_T.VO_Vocabulary.getValue(), Vocabulary.class);
    EngineObjectFactory.register(VO_TEXT_T.VO_StructuredInputRecognizer.getValue(), StructuredInputRecognizer.class);
    EngineObjectFactory.register(VO_TEXT_T.VO_RecognitionResult.getValue(), RecognitionResult.class);
    EngineObjectFactory.register(VO_TEXT_T.VO_CandidateIterator.getValue(), CandidateIterator.class);
    EngineObjectFactory.register(VO_TEXT_T.VO_SegmentIterator.getValue(), SegmentIterator.class);
    ExceptionFactory.register(VO_TEXT_ERR.VO_MISSING_ALPHABET_KNOWLEDGE.getValue(), MissingAlphabetKnowledgeException.class);
    ExceptionFactory.register(VO_TEXT_ERR.VO_MISSING_SOURCE.getValue(), MissingSourceException.class);
  }
}
