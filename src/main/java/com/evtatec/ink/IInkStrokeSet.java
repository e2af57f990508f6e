package com.evtatec.ink;

import com.evtatec.engine.IEngineObject;

/**
 * getStrokeAt declares IndexOutOfBoundsException, so keep the index between 0 and getStrokeCount()
 * - 1.
 */
public interface IInkStrokeSet extends IEngineObject
{   
  /**
   * Returns the stroke object at the given index.
   * @param index the index of the stroke object to return
   * @return the stroke object at the given index.
   */
  InkStroke getStrokeAt(int index) throws IndexOutOfBoundsException;
    
  /**
   * Returns the number of strokes of the current iInkStrokeSet object.
   * @return the number of strokes.
   */
  int getStrokeCount();
}
