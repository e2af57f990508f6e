package com.evtatec.gesture;

import com.evtatec.document.Page;
import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.engine.NotPermittedFromThisThreadException;
import com.evtatec.engine.OutOfMemoryException;
import com.evtatec.geometry.Transform;
import com.evtatec.ink.IInkStrokeSet;
import com.evtatec.ink.Ink;
import com.evtatec.ink.InkStroke;
import com.evtatec.ink.InkStrokeFormat;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Float32;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.Pointer;
import com.evtatec.internal.geometry.voTransform;
import com.evtatec.internal.gesture.IInkSamplerInvoker;
import com.evtatec.internal.gesture.ServiceInitializer;
import com.evtatec.internal.gesture.VO_GESTURE_T;
import com.evtatec.internal.gesture.VO_INKSAMPLER_PROP;
import com.evtatec.internal.gesture.voInkSamplerInitializer;
import com.evtatec.internal.ink.IInkStrokeSetInvoker;

import java.util.NoSuchElementException;

/**
 * <p>An InkSampler builds strokes and samples from the raw data provided by
 * pointer down, move and up events.</p>
 *
 * <p>User interface events must be passed explicitly when they occur, using
 * the pointerDown(), pointerUp(), pointerMove() and pointerCancel() methods.</p>
 */
public final class InkSampler extends EngineObject implements IInkStrokeSet
{
	/**
	 * Package-private: instances come from create() or from the listener callbacks, which wrap a
	 * native reference they receive.
	 */
	InkSampler(Engine engine, long reference)
		throws NullPointerException, IllegalArgumentException
	{
		super(engine, reference);
	}

	/**
	 * <p>The number of strokes in the set. Can be 0.</p>
	 *
	 * @return the number of strokes.
	 */
	@Override
	public int getStrokeCount()
	{
		return iInkStrokeSetInvoker.getStrokeCount(this);
	}

	/**
	 * <p>Retrieves a stroke of the stroke set.</p>
	 *
	 * @param i
	 * the index of the stroke to fetch. Must be < the stroke count.
	 *
	 * @return the stroke at the specified index
	 *
	 * @throws IndexOutOfBoundsException
	 * if the given index is out of bounds
	 */
	@Override
	public InkStroke getStrokeAt(int i)
		throws IndexOutOfBoundsException
	{
		// The index is checked against the current stroke count before any native call, so a
		// negative or too-large index throws IndexOutOfBoundsException here. An empty set rejects
		// every index.
		if ((i<0) || (i>=getStrokeCount()))
			throw new IndexOutOfBoundsException();

		// The factory wraps the native handle returned for index i. The cast assumes that handle
		// maps to an InkStroke.
		return (InkStroke)EngineObjectFactory.create(getEngine(),
													 iInkStrokeSetInvoker.getStrokeAt(this, i));
	}

	/**
	 * <p>Adds an InkSamplerListener to the InkSampler.</p>
	 *
	 * @param inkSamplerListener
	 * the listener to add. Cannot be <code>null</code>.
	 *
	 * @throws NullPointerException
	 * if the given listener is <code>null</code>
	 * @throws IllegalStateException
	 * if the InkSampler is not in a valid state
	 */
	public final void addListener(InkSamplerListener inkSamplerListener)
		throws NullPointerException, IllegalStateException
	{
		iInkSamplerInvoker.addListener(this, inkSamplerListener);
	}

	/**
	 * <p>Removes an <code>InkSamplerListener</code> from the InkSampler.</p>
	 *
	 * @param inkSamplerListener
	 * the listener to remove. Cannot be <code>null</code>.
	 *
	 * @throws NullPointerException
	 * if the given listener is <code>null</code>
	 * @throws IllegalStateException
	 * if the InkSampler is not in a valid state
	 */
	public final void removeListener(InkSamplerListener inkSamplerListener)
		throws NullPointerException, IllegalStateException
	{
		iInkSamplerInvoker.removeListener(this, inkSamplerListener);
	}

	/**
	 * <p>Sets the gesture recognizer that handles the sampled strokes.</p>
	 *
	 * @param gestureRecognizer
	 * the recognizer used as handler.
	 */
	public final void setHandler(GestureRecognizer gestureRecognizer)
		throws IllegalStateException
	{
		iInkSamplerInvoker.setHandler(this, gestureRecognizer);
	}

	/**
	 * <p>Returns the pen width.</p>
	 *
	 * @return the pen width.
	 *
	 * @throws IllegalStateException
	 * if the InkSampler is not in a valid state
	 */
	public final float getPenWidth()
		throws IllegalStateException
	{
		// The native getProperty fills this Float32 through the Pointer. Its value is only
		// meaningful after the call returns.
		final Float32 penWidthValue = new Float32();
		com.evtatec.internal.engine.Library.getProperty(getEngine().getNativeReference(), getNativeReference(),
														 VO_INKSAMPLER_PROP.VO_INKSAMPLER_PEN_WIDTH.getValue(), new Pointer(penWidthValue));
		return penWidthValue.get();
	}

	/**
	 * <p>Defines the pen width, must be a strictly positive value.</p>
	 *
	 * @param newPenWidth
	 * the new pen width, must be > 0.
	 *
	 * @throws IllegalArgumentException
	 * if newPenWidth is not a strictly positive value.
	 * @throws IllegalStateException
	 * if the InkSampler is not in a valid state
	 */
	public final void setPenWidth(float newPenWidth)
		throws IllegalStateException, IllegalArgumentException
	{
		// Zero and negative widths are rejected before reaching the engine. Use resetPenWidth() to
		// go back to the default.
		if (newPenWidth <= 0)
			throw new IllegalArgumentException("invalid penWidth: must be > 0");

		final Float32 penWidthValue = new Float32();
		penWidthValue.set(newPenWidth);
		com.evtatec.internal.engine.Library.setProperty(getEngine().getNativeReference(), getNativeReference(),
														 VO_INKSAMPLER_PROP.VO_INKSAMPLER_PEN_WIDTH.getValue(), new Pointer(penWidthValue));
	}

	/**
	 * <p>Clears the pen width property, so that the default value will be used.</p>
	 *
	 * @throws IllegalStateException
	 * if the InkSampler is not in a valid state
	 */
	public final void resetPenWidth()
		throws IllegalStateException
	{
		// Passing Pointer.NULL instead of a value clears the property, so the engine falls back to
		// its default pen width.
		com.evtatec.internal.engine.Library.setProperty(getEngine().getNativeReference(), getNativeReference(),
														 VO_INKSAMPLER_PROP.VO_INKSAMPLER_PEN_WIDTH.getValue(), Pointer.NULL);
	}

	/**
	 * <p>Returns the view transform.</p>
	 *
	 * @throws IllegalStateException
	 * if the InkSampler is not in a valid state
	 */
	public final Transform getViewTransform()
		throws IllegalStateException
	{
		// This native transform struct is filled by getProperty, then converted to a Transform.
		final voTransform nativeTransform = new voTransform();
		com.evtatec.internal.engine.Library.getProperty(getEngine().getNativeReference(), getNativeReference(),
														 VO_INKSAMPLER_PROP.VO_INKSAMPLER_VIEW_TRANSFORM.getValue(), new Pointer(nativeTransform));
		return nativeTransform.toTransform();
	}

	/**
	 * <p>Defines the view transform, replacing any previous one.</p>
	 *
	 * @param newTransform
	 * The view transform which should be used for this InkSampler.
	 *
	 * @throws NullPointerException
	 * If the given transform is <code>null</code>
	 * @throws IllegalStateException
	 * If the InkSampler is not in a valid state
	 */
	public final void setViewTransform(Transform newTransform)
		throws IllegalStateException, NullPointerException
	{
		// The check comes before copyFrom, so null fails here with an explicit message.
		if (newTransform == null) {
			throw new NullPointerException("invalid transform: null is not allowed");
		}

		final voTransform nativeTransform = new voTransform();
		nativeTransform.copyFrom(newTransform);
		com.evtatec.internal.engine.Library.setProperty(getEngine().getNativeReference(), getNativeReference(),
														 VO_INKSAMPLER_PROP.VO_INKSAMPLER_VIEW_TRANSFORM.getValue(), new Pointer(nativeTransform));
	}

	/**
	 * <p>Clears the view transform property, so that the default value will be used.</p>
	 *
	 * @throws IllegalStateException
	 * if the InkSampler is not in a valid state
	 */
	public final void resetViewTransform()
		throws IllegalStateException
	{
		// As in resetPenWidth, Pointer.NULL clears the property rather than setting an identity or
		// zero transform.
		com.evtatec.internal.engine.Library.setProperty(getEngine().getNativeReference(), getNativeReference(),
														 VO_INKSAMPLER_PROP.VO_INKSAMPLER_VIEW_TRANSFORM.getValue(), Pointer.NULL);
	}

	/**
	 * <p>Removes all strokes.</p>
	 *
	 * @throws IllegalStateException
	 * if the InkSampler is not in a valid state
	 */
	public void clearStrokes()
		throws IllegalStateException
	{
		iInkSamplerInvoker.clearStrokes(this);
	}

	/**
	 * <p>Detaches the stroke at the given index and returns it.</p>
	 *
	 * @param index Value between 0 and getStrokeCount()-1 inclusive.
	 *
	 * @throws IllegalStateException
	 * if the InkSampler is not in a valid state
	 * @throws IndexOutOfBoundsException
	 * if the index is out of range.
	 * @throws NoSuchElementException
	 * if the stroke does not exist.
	 */
	public final InkStroke detachStrokeAt(int index)
		throws IllegalStateException, IndexOutOfBoundsException,
			   NoSuchElementException
	{
		// Unlike getStrokeAt, the index is passed to the invoker without a bounds check in this
		// class.
		return iInkSamplerInvoker.detachStrokeAt(this, index) ;
	}

	/**
	 * <p>Returns true if the given device is registered, otherwise false.</p>
	 *
	 * @throws IllegalStateException
	 * If the InkSampler is not in a valid state
	 */
	public final boolean isDeviceRegistered(long deviceId)
		throws IllegalStateException
	{
		return iInkSamplerInvoker.isDeviceRegistered(this, deviceId);
	}

	/**
	 * <p>Determines if a pointer is registered within a given device.</p>
	 *
	 * @throws IllegalArgumentException
	 * if an argument is invalid
	 * @throws IllegalStateException
	 * if the InkSampler is not in a valid state
	 */
	public final boolean isPointerRegistered(long deviceId, long pointerId)
		throws IllegalArgumentException, IllegalStateException
	{
		return iInkSamplerInvoker.isPointerRegistered(this, deviceId, pointerId);
	}

	/**
	 * <p>Registers an input device.</p>
	 *
	 * @throws IllegalArgumentException
	 * if an argument is invalid
	 * @throws NullPointerException
	 * if a required argument is <code>null</code>
	 * @throws IllegalStateException
	 * if the InkSampler is not in a valid state
	 */
	public final void registerDevice(long deviceId, DeviceType type,
									 InkStrokeFormat inputFormat)
		throws IllegalArgumentException, NullPointerException,
			   IllegalStateException
	{
		// A device must be registered here before registerPointer can attach pointers to its id.
		iInkSamplerInvoker.registerDevice(this, deviceId, type, inputFormat);
	}

	/**
	 * <p>Registers an input pointer to a previously registered device.</p>
	 *
	 * @throws IllegalArgumentException
	 * if an argument is invalid
	 * @throws NullPointerException
	 * if a required argument is <code>null</code>
	 * @throws IllegalStateException
	 * if the InkSampler is not in a valid state
	 */
	public final void registerPointer(long deviceId, long pointerId, PointerType type)
		throws IllegalArgumentException, NullPointerException,
			   IllegalStateException
	{
		iInkSamplerInvoker.registerPointer(this, deviceId, pointerId, type);
	}

	/**
	 * The pointer event methods declare NotPermittedFromThisThreadException, so they can be
	 * refused depending on the calling thread. The deviceId and pointerId pair is expected to be
	 * registered first.
	 */
	public void pointerDown(long deviceId, long pointerId, Object[] records)
		throws IllegalArgumentException, NullPointerException,
			   IllegalStateException, NotPermittedFromThisThreadException
	{
		iInkSamplerInvoker.pointerDown(this, deviceId, pointerId, records);
	}

	/**
	 * Same event as the Object[] overload, but with samples given as a flat float array.
	 */
	public void pointerDown(long deviceId, long pointerId, float[] records)
		throws IllegalArgumentException, NullPointerException,
			   IllegalStateException, NotPermittedFromThisThreadException
	{
		iInkSamplerInvoker.pointerDown(this, deviceId, pointerId, records);
	}

	public void pointerMove(long deviceId, long pointerId, Object[] records)
		throws IllegalArgumentException, NullPointerException,
			   IllegalStateException, NotPermittedFromThisThreadException
	{
		iInkSamplerInvoker.pointerMove(this, deviceId, pointerId, records);
	}

	public void pointerMove(long deviceId, long pointerId, float[] records)
		throws IllegalArgumentException, NullPointerException,
			   IllegalStateException, NotPermittedFromThisThreadException
	{
		iInkSamplerInvoker.pointerMove(this, deviceId, pointerId, records);
	}

	/**
	 * Ends the pointer's stroke without adding any final samples.
	 */
	public void pointerUp(long deviceId, long pointerId)
		throws IllegalArgumentException, NullPointerException,
			   IllegalStateException, NotPermittedFromThisThreadException
	{
		iInkSamplerInvoker.pointerUp(this, deviceId, pointerId);
	}

	public void pointerUp(long deviceId, long pointerId, Object[] records)
		throws IllegalArgumentException, NullPointerException,
			   IllegalStateException, NotPermittedFromThisThreadException
	{
		iInkSamplerInvoker.pointerUp(this, deviceId, pointerId, records);
	}

	public void pointerUp(long deviceId, long pointerId, float[] records)
		throws IllegalArgumentException, NullPointerException,
			   IllegalStateException, NotPermittedFromThisThreadException
	{
		iInkSamplerInvoker.pointerUp(this, deviceId, pointerId, records);
	}

	/**
	 * Cancels the pointer's current stroke instead of finishing it as pointerUp does.
	 */
	public void pointerCancel(long deviceId, long pointerId)
		throws IllegalArgumentException, NullPointerException,
			   IllegalStateException, NotPermittedFromThisThreadException
	{
		iInkSamplerInvoker.pointerCancel(this, deviceId, pointerId);
	}

	private static final IInkSamplerInvoker iInkSamplerInvoker = new IInkSamplerInvoker();
	private static final IInkStrokeSetInvoker iInkStrokeSetInvoker = new IInkStrokeSetInvoker();
	static {
		// Static initializers run in text order when the class loads, so both invokers exist and
		// the native services are initialized before any instance or create() call.
		ServiceInitializer.initialize();
	}
	
	/**
	 * Creates an InkSampler targeting the given page.
	 *
	 * @throws NullPointerException
	 * if the page is <code>null</code>
	 */
	public final static InkSampler create(Page page)
		throws NullPointerException, IllegalStateException,
			   LimitExceededException, OutOfMemoryException
	{
		// Checked first so that a null page fails with a message instead of failing later inside
		// page.getEngine().
		if (page == null) {
			throw new NullPointerException("invalid ink: null is not allowed");
		}

		// The sampler is created on the page's own engine, and the wrapper below uses that same
		// engine.
		final long engine = page.getEngine().getNativeReference();
		final voInkSamplerInitializer nativeInitializer = new voInkSamplerInitializer();
		// The initializer carries only the target's native reference; the engine uses it to bind
		// the sampler to this page.
		nativeInitializer.target.set(page.getNativeReference());
		final long inkSampler = com.evtatec.internal.engine.Library.createObject(engine, VO_GESTURE_T.VO_InkSampler.getValue(), new Pointer(nativeInitializer));
		// createObject returns the raw native handle, which the wrapper now owns.
		return new InkSampler(page.getEngine(), inkSampler);
	}
	
	/**
	 * Creates an InkSampler targeting the given ink.
	 *
	 * @throws NullPointerException
	 * if the ink is <code>null</code>
	 */
	public final static InkSampler create(Ink ink)
		throws NullPointerException, IllegalStateException,
			   LimitExceededException, OutOfMemoryException
	{
		// Checked first so that a null ink fails with a message instead of failing later inside
		// ink.getEngine().
		if (ink == null) {
			throw new NullPointerException("invalid ink: null is not allowed");
		}

		final long engine = ink.getEngine().getNativeReference();
		final voInkSamplerInitializer nativeInitializer = new voInkSamplerInitializer();
		// Same as the Page variant, except that the sampler is bound to the ink object's native
		// reference.
		nativeInitializer.target.set(ink.getNativeReference());
		final long inkSampler = com.evtatec.internal.engine.Library.createObject(engine, VO_GESTURE_T.VO_InkSampler.getValue(), new Pointer(nativeInitializer));
		return new InkSampler(ink.getEngine(), inkSampler);
	}
}
