package com.evtatec.ink;

import com.evtatec.engine.Engine;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.engine.OutOfMemoryException;
import com.evtatec.geometry.Circle;
import com.evtatec.geometry.Point;
import com.evtatec.geometry.Rectangle;
import com.evtatec.internal.engine.Int64;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.Pointer;
import com.evtatec.internal.geometry.voCircle;
import com.evtatec.internal.geometry.voPoint;
import com.evtatec.internal.geometry.voRectangle;
import com.evtatec.internal.ink.IInkSelectionInvoker;
import com.evtatec.internal.ink.ISelectionInvoker;
import com.evtatec.internal.ink.VO_INK_T;
import com.evtatec.internal.ink.voInkInterval;
import com.evtatec.internal.ink.voInkSelectionInitializer;

/**
 * A selection of regions on an Ink.<br/>
 * Regions can be selected by strokes, tags, intervals or geometric areas
 * (circle, polygon, rectangle).
 * 
 * @see Ink
 */
public final class InkSelection extends InkIntervals implements ISelection, IInkSelection
{
	/**
	 * One invoker per native interface, shared by every selection.
	 */
	private static final ISelectionInvoker iSelectionInvoker = new ISelectionInvoker();
	private static final IInkSelectionInvoker iInkSelectionInvoker = new IInkSelectionInvoker();

	/* package */ InkSelection(Engine parentEngine, long nativeReference) throws NullPointerException, IllegalArgumentException
	{
		super(parentEngine, nativeReference);
	}

	/**
	 * Instantiates a new InkSelection.
	 * 
	 * @param ink the Ink the selection applies to.
	 * @return the instantiated InkSelection.
	 * @throws NullPointerException if ink is null.
	 * @throws IllegalStateException The engine is "disposed".
	 * @throws LimitExceededException when the maximum number of objects that can 
	 *         be allocated is exceeded.
	 * @throws OutOfMemoryException if the engine does not have enough memory to create the object.
	 */
	public static final InkSelection create(Ink ink)
			throws NullPointerException, IllegalStateException, 
			LimitExceededException, OutOfMemoryException
	{
		if (ink == null)
		{
			throw new NullPointerException("invalid format: ink is not allowed");
		}

		// The selection is created under the same engine as its Ink.
		final Engine engine = ink.getEngine();

		final voInkSelectionInitializer initializer = new voInkSelectionInitializer();
		// The initializer carries only the Ink's native reference.
		initializer.ink.set(ink.getNativeReference());

		final long nativeReference = Library.createObject(engine.getNativeReference(),
				VO_INK_T.VO_InkSelection.getValue(),
				new Pointer(initializer));

		return new InkSelection(engine, nativeReference);
	}

    /**
     * Adds the specified change listener.
     * 
     * @param listener the listener to add.
	 */
	@Override
	public final void addChangeListener(SelectionChangeListener listener)
	{
		iSelectionInvoker.addChangeListener(this, listener);
	}

	/**
	 * Adjusts the selection to be consistent with strokes boundaries.
	 * 
	 * @param margin distance from the contour of the stroke
	 */
	@Override
	public final void adjustToStrokeBoundaries(float margin)
	{
		iInkSelectionInvoker.adjustToStrokeBoundaries(this, margin);
	}

	/**
	 * Adjusts the selection to be consistent with tag boundaries.
	 * 
	 * @param tagSpace space of the tags.
	 * @param margin distance from the contour of the stroke.
	 */
	@Override
	public final void adjustToTagBoundaries(String tagSpace, float margin)
	{
		iInkSelectionInvoker.adjustToTagBoundaries(this, tagSpace, margin);
	}

	/**
	 * Combines this selection with another selection using the specified modifier:
	 * <ul>
	 * <li>SET : replace the current selection with the new one.
	 * <li>ADD : add the new selection to the current selection.
	 * <li>SUBTRACT : subtract the new selection from the current selection.
	 * <li>TOGGLE : toggle the state of the selected items.
	 * </ul>
	 * 
	 * @param other selection to use for combination with this one.
	 * @param modifier the modifier to apply, defaults to SET if null.
	 * @throws IllegalArgumentException if the argument has not the same class as this object
	 */
	@Override
	public final void combine(ISelection other, SelectionModifier modifier)
	{
		// other must be exactly an InkSelection. A null other throws NullPointerException from
		// getClass before this check.
		if (this.getClass() != other.getClass())
		{
			throw new IllegalArgumentException("invalid other: don't have the same class");
		}

		final InkSelection that = (InkSelection)other;

		// A null modifier falls back to SET, here and in every selection method below.
		iSelectionInvoker.combine(this, that, (modifier == null) ? SelectionModifier.SET :modifier);
	}

	/**
	 * Gets the Ink associated to this Selection.
	 * 
	 * @return associated Ink.
	 */
	@Override
	public final Ink getInk()
	{
		final long nativeReference = iInkSelectionInvoker.getInk(this);

		// Each call builds a new Ink wrapper around the returned reference, so comparing it with
		// == against the caller's Ink object gives false.
		return new Ink(this.getEngine(), nativeReference);
	}

	/**
	 * Ink-specific selection test of a stroke.
	 * 
	 * @param circle test circle in which the stroke lies.
	 * @param modifier the modifier to apply, defaults to SET if null.
	 * @throws NullPointerException if circle is null.
	 */
	@Override
	public final void hitStroke(Circle circle, SelectionModifier modifier)
	{
		if (circle == null)
		{
			throw new NullPointerException("invalid circle: null is not allowed");
		}

		final voCircle vCircle = new voCircle(circle);

		iInkSelectionInvoker.hitStroke(this, vCircle, ((modifier == null) ? SelectionModifier.SET : modifier));
	}

	/**
	 * Ink-specific selection test of a tag.
	 * 
	 * @param tagSpace space of the tag.
	 * @param circle test circle in which the tag lies.
	 * @param modifier the modifier to apply, defaults to SET if null.
	 * @throws NullPointerException if circle is null.
	 * @return the id of the tag found.
	 */
	@Override
	public final long hitTag(String tagSpace, Circle circle, SelectionModifier modifier)
	{
		if (circle == null)
		{
			throw new NullPointerException("invalid circle: null is not allowed");
		}

		final voCircle vCircle = new voCircle(circle);

		final Int64 result = new Int64();
		// The native call writes the id of the tag found into result, which is then returned.
		iInkSelectionInvoker.hitTag(this, tagSpace, vCircle, result, ((modifier == null) ? SelectionModifier.SET : modifier));

		return result.get();
	}

	/**
	 * Returns true if there's no selected items.
	 * 
	 * @return true if there's no selected items.
	 */
	@Override
	public final boolean isEmpty()
	{
		return iSelectionInvoker.isEmpty(this);
	}

	/**
	 * Reads an encoded selection and combines it with this selection.
	 *
	 * @param encodedSelection an encoded description of the selection
	 * @param modifier the modifier to apply, defaults to SET if null.
	 * @throws NullPointerException if encodedSelection is null.
	 */ 
	@Override
	public final void parse(String encodedSelection, SelectionModifier modifier)
	{
		if (encodedSelection == null)
		{
			throw new NullPointerException("invalid string: null is not allowed");
		}

		iInkSelectionInvoker.parse(this, encodedSelection, ((modifier == null) ? SelectionModifier.SET : modifier));
	}

	 /**
     * Removes the specified change listener.
     * 
     * @see #addChangeListener(SelectionChangeListener)
     * @param listener the listener to remove.
     */
	@Override
	public final void removeChangeListener(SelectionChangeListener listener)
	{
		iSelectionInvoker.removeChangeListener(this, listener);
	}

	/**
	 * Selects the whole Ink.
	 */
	@Override
	public final void selectAll()
	{
		iSelectionInvoker.selectAll(this);
	}

	/**
	 * Selects the part of the Ink defined by a circle.
	 * 
	 * @param circle the area being hit, delimited by a circular region.
	 * @param modifier the modifier to apply, defaults to SET if null.
	 * @throws NullPointerException if circle is null.
	 */
	@Override
	public final void selectCircle(Circle circle, SelectionModifier modifier)
	{
		if (circle == null)
		{
			throw new NullPointerException("invalid circle: null is not allowed");
		}
		
		final voCircle vCircle = new voCircle(circle);
		
		iSelectionInvoker.selectCircle(this, vCircle, ((modifier == null) ? SelectionModifier.SET :modifier));
	}
	
	/**
	 * Selects the part of the Ink covered by a single interval.
	 * 
	 * @param interval the interval to select.
	 * @param modifier the modifier to apply, defaults to SET if null.
	 * @throws NullPointerException if interval is null.
	 */
	@Override
	public final void selectInterval(InkInterval interval, SelectionModifier modifier)
	{
		if (interval == null)
		{
			throw new NullPointerException("invalid interval: null is not allowed");
		}
		
		final voInkInterval vInterval = new voInkInterval();
		// Both cursors must be non-null, since either one null throws NullPointerException here.
		// included is sent as 1 or 0.
		vInterval.from.stroke.set(interval.from.stroke);
		vInterval.from.point.set(interval.from.point);
		vInterval.from.included.set(interval.from.included ? 1 : 0);
		vInterval.to.stroke.set(interval.to.stroke);
		vInterval.to.point.set(interval.to.point);
		vInterval.to.included.set(interval.to.included ? 1 : 0);

		iInkSelectionInvoker.selectInterval(this, vInterval, ((modifier == null) ? SelectionModifier.SET : modifier));
	}

	/**
	 * Selects the part of the Ink covered by a set of intervals.
	 *
	 * @param intervals 	the intervals to select.
	 * @param modifier 	the modifier to apply, defaults to SET if null.
	 * @throws NullPointerException if intervals is null.
	 */
	@Override
	public final void selectIntervals(InkIntervals intervals, SelectionModifier modifier)
	{
		if (intervals == null)
		{
			throw new NullPointerException("invalid stroke: null is not allowed");
		}
		
		iInkSelectionInvoker.selectIntervals(this, intervals, ((modifier == null) ? SelectionModifier.SET : modifier));
	}

	/**
	 * Clears the selection: nothing is selected.
	 */
	@Override
	public final void selectNone()
	{
		iSelectionInvoker.selectNone(this);
	}

	/**
	 * Selects the part of the Ink defined by a polygon.
	 * 
	 * @param vertices array of vertices defining the polygon.
	 * @param modifier the modifier to apply, defaults to SET if null.
	 * @throws NullPointerException if vertices is null.
	 * @throws IllegalArgumentException if vertices has fewer than 3 elements.
	 * @throws NullPointerException if one of the vertices is null.
	 */
	@Override
	public final void selectPolygon(Point[] vertices, SelectionModifier modifier)
	{
		if (vertices == null)
		{
			throw new NullPointerException("invalid vertices: null is not allowed");
		}
		// All checks run before the native array is allocated. A bad argument therefore throws
		// before the selection is touched.
		if (vertices.length < 3)
		{
			throw new IllegalArgumentException("invalid vertices: a polygon must have at least 3 vertices");
		}
		for (int i=0;i<vertices.length;i++)
		{
			if (vertices[i] == null)
			{
				throw new NullPointerException("invalid vertices[" + i + "]: null is not allowed");
			}
		}
		
		// Only x and y are copied. For example, a triangle gives a native array of 3 points.
		final voPoint[] vVertices = voPoint.newArray(vertices.length);
		
		for (int i=0; i<vertices.length; i++)
		{
			vVertices[i].x.set(vertices[i].x);
			vVertices[i].y.set(vertices[i].y);
		}
		
		iSelectionInvoker.selectPolygon(this, vVertices, ((modifier == null) ? SelectionModifier.SET : modifier));
	}

	/**
	 * Selects the part of the Ink defined by a rectangle.
	 * 
	 * @param rectangle the area being hit, defined as a rectangle.
	 * @param modifier the modifier to apply, defaults to SET if null.
	 * @throws NullPointerException if rectangle is null.
	 */
	@Override
	public final void selectRectangle(Rectangle rectangle, SelectionModifier modifier)
	{
		if (rectangle == null)
		{
			throw new NullPointerException("invalid rectangle: null is not allowed");
		}
		
		final voRectangle vRectangle = new voRectangle();
		// The rectangle is copied field by field, with no check on negative width or height.
		vRectangle.x.set(rectangle.x);
		vRectangle.y.set(rectangle.y);
		vRectangle.width.set(rectangle.width);
		vRectangle.height.set(rectangle.height);
		
		iSelectionInvoker.selectRectangle(this, vRectangle, ((modifier == null) ? SelectionModifier.SET : modifier));
	}

	/**
	 * Selects a stroke of this Ink.
	 * 
	 * @param stroke 	the stroke to select.
	 * @param modifier 	the modifier to apply, defaults to SET if null.
	 * @throws NullPointerException if stroke is null.
	 */
	@Override
	public final void selectStroke(InkStroke stroke, SelectionModifier modifier)
	{
		if (stroke == null)
		{
			throw new NullPointerException("invalid stroke: null is not allowed");
		}
		
		iInkSelectionInvoker.selectStroke(this, stroke, ((modifier == null) ? SelectionModifier.SET : modifier));
	}
	
	/**
	 * Selects a tag of this Ink.
	 * 
	 * @param tag 	id of the tag.
	 * @param modifier 	the modifier to apply, defaults to SET if null.
	 */
	@Override
	public final void selectTag(long tag, SelectionModifier modifier)
	{
		// The tag id is passed through without any check.
		iInkSelectionInvoker.selectTag(this, tag, ((modifier == null) ? SelectionModifier.SET : modifier)); 
	} 
}
