package com.evtatec.ink;

import com.evtatec.engine.IEngineObject;
import com.evtatec.geometry.Circle;
import com.evtatec.geometry.Point;
import com.evtatec.geometry.Rectangle;

/**
 * Methods that take a SelectionModifier combine the new area with the current selection. selectAll
 * and selectNone take no modifier and act on the whole canvas. A listener registered with
 * addChangeListener is removed by passing the same object to removeChangeListener. combine accepts
 * any ISelection as the other operand.
 */
public interface ISelection extends IEngineObject
{
  /**
   * Adds a listener to track selection changes occurring on this objet.
   * @param listener the listener to register on this selection object
   */
  void addChangeListener(SelectionChangeListener listener);
        
  /**
   * Combines this selection with the selection passed as an argument.
   * @param selection the selection to fuse with this object 
   * @param modifier how the new value is combined with the existing value
   */
  void combine(ISelection selection, SelectionModifier modifier);

  /**
   * Tells if the current selection is empty.
   * @return true if and only if the selection is empty, false otherwise.
   */
  boolean isEmpty();
        
  /**
   * Removes a listener that has been previously registered on this selection object.
   * @param listener the listener to unregister from this selection object
   */
  void removeChangeListener(SelectionChangeListener listener);

  /**
   * Fuses this selection with the whole input area (canvas).
   */
  void selectAll();

  /**
   * Selects inside a circle.
   * @param circle the circle of the selected area
   * @param modifier how the new value is combined with the existing value
   */
  void selectCircle(Circle circle, SelectionModifier modifier);

  /**
   * Removes the whole selected area.
   */
  void selectNone();
        
  /**
   * Selects inside a polygon.
   * @param polygon the polygon of the selected area
   * @param modifier how the new value is combined with the existing value
   */
  void selectPolygon(Point[] polygon, SelectionModifier modifier);

  /**
   * Selects inside a rectangle.
   * @param rectangle the rectangle of the selected area
   * @param modifier how the new value is combined with the existing value
   */
  void selectRectangle(Rectangle rectangle, SelectionModifier modifier);
        
}
