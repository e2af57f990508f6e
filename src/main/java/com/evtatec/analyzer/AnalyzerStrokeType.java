/*
 * Typed constants for analyzer stroke kinds, each wrapping the matching VO_ANALYZER_STROKE_TYPE
 * value through TypeSafeEnum. The private constructor means these eight static instances are the
 * only ones, so callers pick among them and never build their own.
 */
package com.evtatec.analyzer;

import com.evtatec.internal.analyzer.VO_ANALYZER_STROKE_TYPE;
import com.evtatec.internal.engine.TypeSafeEnum;

public final class AnalyzerStrokeType extends TypeSafeEnum {
  private static final long serialVersionUID = 1;
  public static final AnalyzerStrokeType UNKNOWN = new AnalyzerStrokeType(VO_ANALYZER_STROKE_TYPE.VO_ANALYZER_STROKE_TYPE_UNKNOWN);
  public static final AnalyzerStrokeType TEXT = new AnalyzerStrokeType(VO_ANALYZER_STROKE_TYPE.VO_ANALYZER_STROKE_TYPE_TEXT);
  public static final AnalyzerStrokeType NON_TEXT = new AnalyzerStrokeType(VO_ANALYZER_STROKE_TYPE.VO_ANALYZER_STROKE_TYPE_NON_TEXT);
  public static final AnalyzerStrokeType UNDERLINE = new AnalyzerStrokeType(VO_ANALYZER_STROKE_TYPE.VO_ANALYZER_STROKE_TYPE_UNDERLINE);
  public static final AnalyzerStrokeType TABLE = new AnalyzerStrokeType(VO_ANALYZER_STROKE_TYPE.VO_ANALYZER_STROKE_TYPE_TABLE);
  public static final AnalyzerStrokeType SHAPE = new AnalyzerStrokeType(VO_ANALYZER_STROKE_TYPE.VO_ANALYZER_STROKE_TYPE_SHAPE);
  public static final AnalyzerStrokeType CORRECTION = new AnalyzerStrokeType(VO_ANALYZER_STROKE_TYPE.VO_ANALYZER_STROKE_TYPE_CORRECTION);
  public static final AnalyzerStrokeType ERASED_TEXT = new AnalyzerStrokeType(VO_ANALYZER_STROKE_TYPE.VO_ANALYZER_STROKE_TYPE_ERASED_TEXT);
  
  /**
   * The argument is the matching VO_ANALYZER_STROKE_TYPE constant, so each public constant is tied
   * to exactly one internal value.
   */
  private AnalyzerStrokeType(TypeSafeEnum type) {
    super(type);
  }

}
