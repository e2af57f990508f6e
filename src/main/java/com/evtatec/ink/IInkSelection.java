package com.evtatec.ink;

import com.evtatec.engine.IEngineObject;
import com.evtatec.geometry.Circle;

/**
 * Every method that changes the selection takes a SelectionModifier that decides how the new part
 * combines with what is already selected. adjustToStrokeBoundaries and adjustToTagBoundaries do
 * not take one. The tag forms differ in how they name a tag: adjustToTagBoundaries and hitTag take
 * it as a String, while selectTag takes a long id. hitTag also returns a long, where hitStroke
 * returns nothing.
 */
public interface IInkSelection extends IEngineObject
{
  /**
   * Returns the ink strokes using this service instance.
   * @return the ink strokes
   */
  Ink getInk();

  /**
   * Adjusts the selection on stroke boundaries meaning that entire strokes are either selected or not. 
   * When the selection cuts a stroke, this service decides if the stroke is selected or not. The stroke
   * is selected if at least a certain percentage of the stroke (the "threshold") is included in the 
   * selection area.
   * @param threshold the threshold value
   */
  void adjustToStrokeBoundaries(float threshold);
    
  /**
   * Similar to adjustToStrokeBoundaries but constrained by a certain tag
   * @param threshold the threshold value
   */
  void adjustToTagBoundaries(String tag, float threshold);

  /**
   * Hits strokes located at the given circle area.
   * @param circle the circle area
   * @param modifier how the new value is combined with the existing value
   */
  void hitStroke(Circle circle, SelectionModifier modifier);

  /**
   * Hit a tag located at the given circle area.
   * @param tag the tag that we have to hit
   * @param circle the circle area
   * @param modifier how the new value is combined with the existing value
   */
  long hitTag(String tag, Circle circle, SelectionModifier modifier);

  /**
   * Parses the ink elements of this iInkSelection object.
   * @param configuration a String with the configuration for the current parsing
   */
  void parse(String configuration, SelectionModifier modifier);

  /**
   * Selects all the elements from interval.
   * @param interval which has to be selected
   * @param modifier how the new value is combined with the existing value
   */
  void selectInterval(InkInterval interval, SelectionModifier modifier);

  /**
   * Selects the elements contained in the collection.
   * @param intervals an InkIntervals collection
   * @param modifier how the new value is combined with the existing value
   */
  void selectIntervals(InkIntervals intervals, SelectionModifier modifier);

  /**
   * Selects the elements belonging to a stroke from interval.
   * @param stroke the stroke that has to be selected
   * @param modifier how the new value is combined with the existing value
   */
  void selectStroke(InkStroke stroke, SelectionModifier modifier);

  /**
   * Selects elements by tag
   * @param tagId the tag id to search by
   * @param modifier how the new value is combined with the existing value
   */
  void selectTag(long tagId, SelectionModifier modifier);
}
