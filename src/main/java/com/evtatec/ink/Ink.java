package com.evtatec.ink;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.HistoryManager;
import com.evtatec.engine.IVersionable;
import com.evtatec.engine.InvalidObjectException;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.engine.OutOfMemoryException;
import com.evtatec.geometry.Transform;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.IVersionableInvoker;
import com.evtatec.internal.engine.Int8;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.Pointer;
import com.evtatec.internal.engine.VO_ENGINE_T;
import com.evtatec.internal.ink.IInkInvoker;
import com.evtatec.internal.ink.IInkStrokeSetInvoker;
import com.evtatec.internal.ink.ServiceInitializer;
import com.evtatec.internal.ink.VO_INK_T;
import com.evtatec.internal.ink.voInkInitializer;
import com.evtatec.internal.ink.voInkInterval;
import com.evtatec.internal.ink.voInkTagQuery;

import java.io.UnsupportedEncodingException;

/**
 * <p>The Ink class contains a collection of strokes (instances of InkStroke).</p>
 * 
 * <p>The Ink class implements the IVersionable interface making it possible
 * for the user to undo and redo operations on the Ink.</p>
 * 
 * <p>The Ink class supports the update of its strokes through the Erase and 
 * the Paste operations.<br/>
 * To retrieve the raw strokes of the Ink, use Ink.getRawStrokes().<br/>
 * Each stroke of the Ink has an ID: it can be retrieved from the stroke itself 
 * (Ink.getStrokeId()) and the stroke to which corresponds a given ID can be obtained
 * (Ink.getStrokeFromId()).</p>
 * 
 * @see Engine
 * @see HistoryManager
 * @see InkStroke
 */
public final class Ink extends EngineObject implements IInkStrokeSet, IVersionable
{
	/**
	 * One invoker per native interface, shared by every Ink. Each call passes the target Ink
	 * explicitly.
	 */
	private static final IInkStrokeSetInvoker iInkStrokeSetInvoker = new IInkStrokeSetInvoker();
	private static final IInkInvoker iInkInvoker = new IInkInvoker();
	private static final IVersionableInvoker iVersionableInvoker = new IVersionableInvoker();
	
	/**
	 * Runs once at class load, after the invoker fields above are built and before any constructor
	 * or method can run.
	 */
	static
	{
		ServiceInitializer.initialize();
	}
	
	/**
	 * Package-private: it only wraps an existing native reference. Outside code goes through
	 * create.
	 */
	Ink(Engine parentEngine, long nativeReference) throws NullPointerException, IllegalArgumentException
	{
		super(parentEngine, nativeReference);
	}
	
	/** 
	 * Instantiates a new Ink with default stroke format.
	 * 
	 * @param engine engine to create the Ink with.
	 * @return the instantiated Ink.
	 * @throws NullPointerException if null is passed as engine.
	 * @throws IllegalStateException if engine is disposed.
	 * @throws LimitExceededException when the maximum number of objects that can be allocated is exceeded.
	 * @throws OutOfMemoryException if engine does not have enough memory to create the object.
	 */
	public static final Ink create(Engine engine) throws NullPointerException, IllegalStateException, LimitExceededException, OutOfMemoryException
	{
		if (engine == null)
		{
			throw new NullPointerException("invalid parent engine: null is not allowed");
		}
		
		// calls into the System Library
		final long nativeReference = Library.createObject(engine.getNativeReference(),VO_INK_T.VO_Ink.getValue());
		
		return new Ink(engine, nativeReference);
	}
	
	/** 
	 * Instantiates a new Ink, with a given format.
	 * 
	 * @param engine engine to create the Ink with
	 * @param format {@link InkStrokeFormat} object defining the format of the Ink.
	 * @return The instantiated Ink object
	 * @throws NullPointerException if null is passed as engine or as format.
	 * @throws IllegalStateException if engine is disposed.
	 * @throws LimitExceededException when the maximum number of objects that can be allocated is exceeded.
	 * @throws OutOfMemoryException if engine does not have enough memory to create the object.
	 */
	public static final Ink create(Engine engine, InkStrokeFormat format) throws NullPointerException, IllegalStateException, LimitExceededException, OutOfMemoryException
	{
		if (engine == null)
		{
			throw new NullPointerException("invalid parent engine: null is not allowed");
		}
			
		if (format == null)
		{
			throw new NullPointerException("invalid stroke format: null is not allowed");
		}

		// The initializer carries only the format's native reference. Its byte size is passed
		// along with the pointer.
		final long formatRef = format.getNativeReference();
		final voInkInitializer initializer = new voInkInitializer();
		initializer.strokeFormat.set(formatRef);
		// calls into the System Library
		final long nativeReference = Library.createObject(engine.getNativeReference(), VO_INK_T.VO_Ink.getValue(), new Pointer(initializer), initializer.getSize());

		return new Ink(engine, nativeReference);
	}

	/** 
	 * Adds a listener that will be notified when the strokes are changed.
	 * 
	 * @param listener the listener to add.
	 * @throws NullPointerException if listener is null.
	 */
	public void addListener(InkUpdateListener listener)
	{
		if (listener == null)
		{
			throw new NullPointerException("invalid listener: null is not allowed");
		}
		iInkInvoker.addListener(this, listener);
	}
	
	/** 
	 * Add a stroke.
	 * 
	 * @param stroke stroke to add.
	 * @throws NullPointerException if stroke is null.
	 */
	public void addStroke(InkStroke stroke)
	{
		if (stroke == null)
		{
			throw new NullPointerException("invalid stroke: null is not allowed");
		}
		
		iInkInvoker.addStroke(this, stroke);
	}
	
	/** 
	 * Adds a stroke with given tag ids.
	 * 
	 * @param stroke stroke to add.
	 * @param tags tag ids.
	 * @throws NullPointerException if either the stroke or the tags are null.
	 */
	public void addStroke(InkStroke stroke, long[] tags)
	{
		if (stroke == null)
		{
			throw new NullPointerException("invalid stroke: null is not allowed");
		}
		
		if (tags == null)
		{
			throw new NullPointerException("invalid tags: null is not allowed");
		}
		
		// The tag ids go to the extended add call. An empty array is passed through as is.
		iInkInvoker.addStrokeEx(this, stroke, tags);
	}
	
	/** 
	 * Adds a tag that will be linked to the whole Ink document.
	 * 
	 * @param text text string associated with this tag.
	 * @return tag number, unique within the entire Ink document
	 */
	public long addTag(String text)
	{
		// Null boundaries and null data are what make the tag apply to the whole document.
		return iInkInvoker.addTag(this, text, null, null);
	}
	
	/** 
	 * Adds a tag linked to a set of intervals.
	 * 
	 * @param text text string associated with this tag 
	 * @param boundaries boundaries of this node.
	 * @return tag number, unique within the entire Ink document
	 */
	public long addTag(String text, InkIntervals boundaries)
	{
		return iInkInvoker.addTag(this, text, boundaries, null);
	}
	
	/** 
	 * Adds a tag linked to a set of intervals, with associated data.
	 * 
	 * @param text text string associated with this tag 
	 * @param boundaries boundaries of this node.
	 * @param data additional data associated with this node.
	 * @return tag number, unique within the entire Ink document
	 */
	public long addTag(String text, InkIntervals boundaries, EngineObject data)
	{
		return iInkInvoker.addTag(this, text, boundaries, data);
	}

	/** 
	 * Splits an Ink according to a given pattern intervals.<br/>
	 * 
	 * The regions that are inside an interval of "intervals" remain 
	 * untouched, whereas the others are removed.
	 * 
	 * @param intervals intervals to keep.
	 * @throws NullPointerException if intervals is null.
	 */
	public void chop(InkIntervals intervals)
	{
		if (intervals == null)
		{
			throw new NullPointerException("invalid intervals: null is not allowed");
		}
		
		// Keeps what lies inside intervals. erase below removes it instead.
		iInkInvoker.chop(this, intervals);
	}
	
	/** 
	 * Erases a set of intervals in the Ink.<br/>
	 * 
	 * Using the set of intervals as a pattern, this method erases all the regions that match this 
	 * pattern.
	 * 
	 * @param intervals boundaries of the regions to remove
	 * @throws NullPointerException if intervals is null.
	 */
	public void erase(InkIntervals intervals)
	{
		if (intervals == null)
		{
			throw new NullPointerException("invalid intervals: null is not allowed");
		}
		
		iInkInvoker.erase(this, intervals);
	}	
	
	/**
	 * Returns the HistoryManager associated to this IVersionable object. 
	 * 
	 * @return The HistoryManager associated to this IVersionable object, or null if there is none
	 */
	@Override
	public HistoryManager getHistoryManager() throws IllegalStateException
	{
		// A zero reference means no history manager and gives null. Otherwise a new wrapper is
		// built on each call.
		final long historyManagerRef = iVersionableInvoker.getHistoryManager(this);
		return (historyManagerRef == 0) ? null : 
										(HistoryManager)
										EngineObjectFactory.create(
												this.getEngine(), 
												VO_ENGINE_T.VO_HistoryManager.getValue(), 
												historyManagerRef);
	}

	/** 
	 * Gets the raw strokes.
	 * 
	 * @return the rawStrokes.
	 */
	public IInkStrokeSet getRawStrokes()
	{
		// Each call wraps the returned reference in a new InkStrokeSet.
		return new InkStrokeSet(this.getEngine(),iInkInvoker.getRawStrokes(this));
	}
	
	/** 
	 * Gets a stroke at a given position.
	 * 
	 * @param index index to look up this stroke at.
	 * @return the stroke at the given index.
	 * @throws IndexOutOfBoundsException if index is out of bounds.
	 */
	@Override
	public InkStroke getStrokeAt(int index) throws IndexOutOfBoundsException
	{
		// The valid range is 0 to getStrokeCount() - 1. The count is read from the native side on
		// every call, so the check follows the current strokes.
		if ((index < 0) || (index >= getStrokeCount()))
		{
			throw new IndexOutOfBoundsException();
		}

		final long nativeRef = iInkStrokeSetInvoker.getStrokeAt(this, index);

		// The cast relies on the reference at a stroke index producing an InkStroke wrapper.
		return (InkStroke)EngineObjectFactory.create(this.getEngine(), nativeRef);
	}
	
	/** 
	 * Gets the number of strokes attached to this set.
	 * 
	 * @return number of strokes attached to this set.
	 */
	@Override
	public int getStrokeCount()
	{
		return iInkStrokeSetInvoker.getStrokeCount(this);
	}
	
	/** 
	 * Gets the stroke with a given id.
	 * 
	 * @param id stroke id to look for.
	 * @return the stroke with the given id.
	 */
	public InkStroke getStrokeFromId(long id)
	{
		// Wrapped directly rather than through the factory. A missing id gets no special handling
		// here.
		return new InkStroke(this.getEngine(),iInkInvoker.getStrokeFromId(this,id));
	}
	
	/** 
	 * Gets the id of a stroke of this Ink.
	 * 
	 * @param stroke stroke to get the id for.
	 * @return the stroke id.
	 * @throws NullPointerException if stroke is null.
	 */
	public long getStrokeId(InkStroke stroke) throws NullPointerException
	{
		if (stroke == null)
		{
			throw new NullPointerException("invalid stroke: null is not allowed");
		}
		
		return iInkInvoker.getStrokeId(this,stroke);
	}
	
	/** 
	 * Gets the interval of a stroke in this Ink.
	 * 
	 * @param stroke the stroke
	 * @return interval occupied by the given stroke in the Ink
	 */
	public InkInterval getStrokeInterval(InkStroke stroke)
	{
		final voInkInterval interval = new voInkInterval();
		// The native call fills the struct in place. Its cursors are then copied into new Java
		// objects.
		iInkInvoker.getStrokeInterval(this, stroke, interval);
		return new InkInterval(interval);
	}
	
	/** 
	 * Locks the state of this IVersionable object by associating the action of locking
	 * to any subsequent actions.<br/>
	 * In order to properly lock the state of this IVersionable object, all action triggered
	 * from a lock to its unlock method, must be successful.
	 * 
	 * @throws IllegalStateException if the lock counter is already at its maximum value.
	 */
	@Override
	public void lock() throws IllegalStateException
	{
		// Every lock must be matched by an unlock. The counter is bounded at both ends, and
		// passing a bound throws IllegalStateException.
		iVersionableInvoker.lock(this);
	}
	
	/** 
	 * Paste an IInkStrokeSet into this Ink.
	 *  
	 * @param strokeSet stroke set to paste
	 * @throws NullPointerException if strokeSet is null.
	 * @throws InvalidObjectException if strokeSet is not an EngineObject.
	 */
	public void paste(IInkStrokeSet strokeSet)
	{
		if (strokeSet == null)
		{
			throw new NullPointerException("invalid strokeSet: null is not allowed");
		}
		
		// The invoker works on native references, so only stroke sets backed by an EngineObject,
		// such as Ink or InkIntervals, can be pasted.
		if (!(strokeSet instanceof EngineObject))
		{
			throw new InvalidObjectException("invalid strokeSet: must be an EngineObject");
		}
		
		iInkInvoker.paste(this, (EngineObject) strokeSet);
	}
	
	/** 
	 * Removes a listener previously set.
	 * 
	 * @param listener listener to remove
	 * @throws NullPointerException if listener is null.
	 */
	public void removeListener(InkUpdateListener listener)
	{
		if (listener == null)
		{
			throw new NullPointerException("invalid listener: null is not allowed");
		}
		
		iInkInvoker.removeListener(this, listener);
	}
	
	/** 
	 * Looks up the tags matching the query.
	 * 
	 * @param query query with filtering criteria.
	 * @return an iterator which enumerates the tags matching the query.
	 * @throws NullPointerException if query is null.
	 * @throws IllegalArgumentException if intervals is set in the query without a match mode.
	 */
	public InkTagIterator tagLookup(InkTagQuery query)
	{	
		if (query == null)
		{
			throw new NullPointerException("invalid query: null is not allowed");
		}
		// Rejected here because a null mode would otherwise be sent as 0 alongside real intervals,
		// which the native query cannot match against.
		if (query.intervals != null && query.mode == null)
		{
			throw new IllegalArgumentException("invalid query: match mode must be set if intervals is set"); 
		}
	    
		final voInkTagQuery vQuery = new voInkTagQuery();
		
		// A null id is sent as -1.
		vQuery.id.set(query.id==null ? -1 : query.id);
		
		if (query.name == null)
		{
			// A null name is sent with a byte count of zero and no byte pointer.
			vQuery.name.byteCount.set(0);
		}	
		else
		{
			try
			{
				// UTF-8 is a charset every Java platform must support, so the catch below cannot
				// be reached on a conforming JVM.
				final byte[] bytes = query.name.getBytes("UTF-8");
			
				// The struct holds a pointer to the first byte plus a byte count, not the String
				// itself; for example "é" gives 2 bytes and a count of 2.
				if (bytes.length > 0)
				{
					vQuery.name.bytes.set(Int8.newArray(bytes)[0]);
				}
				vQuery.name.byteCount.set(bytes.length);
			}
			catch (UnsupportedEncodingException e)
			{
				throw new AssertionError("Non conforming JVM");
			}
		}
		
		vQuery.charset.set(0);
		// Null intervals and a null mode are both sent as 0.
		vQuery.intervals.set(query.intervals == null ? 0 : query.intervals.getNativeReference());
		vQuery.mode.set(query.mode == null ? 0 : query.mode.getValue());
		
		final long iteratorRef = iInkInvoker.tagLookup(this, vQuery);
		
		return new InkTagIterator(this.getEngine(), iteratorRef);
	}
	
	/** 
	 * Gets the number of tags matching the query.
	 * 
	 * @param query query with filtering criteria.
	 * @return number of tags matching the query.
	 * @throws NullPointerException if query is null.
	 * @throws IllegalArgumentException if intervals is set in the query without a match mode.
	 */
	public int tagLookupCount(InkTagQuery query)
	{
		if (query == null)
		{
			throw new NullPointerException("invalid query: null is not allowed");
		}
		if (query.intervals != null && query.mode == null)
		{
			throw new IllegalArgumentException("invalid query: match mode must be set if intervals is set"); 
		}
		
		final voInkTagQuery vQuery = new voInkTagQuery();
		
		// Builds the query exactly as tagLookup does; a change to one must be made to the other.
		vQuery.id.set(query.id==null ? -1 : query.id);
		
		if (query.name == null)
		{
			vQuery.name.byteCount.set(0);
		}	
		else
		{
			try
			{
				final byte[] bytes = query.name.getBytes("UTF-8");
			
				if (bytes.length > 0)
				{
					vQuery.name.bytes.set(Int8.newArray(bytes)[0]);
				}
				vQuery.name.byteCount.set(bytes.length);
			}
			catch (UnsupportedEncodingException e)
			{
				throw new AssertionError("Non conforming JVM");
			}
		}
		
		vQuery.charset.set(0);
		vQuery.intervals.set(query.intervals == null ? 0 : query.intervals.getNativeReference());
		vQuery.mode.set(query.mode == null ? 0 : query.mode.getValue());
		
		return iInkInvoker.tagLookupCount(this, vQuery);
	}	
	
	/** 
	 * Transforms the strokes of the Ink belonging to the set of intervals.
	 * 
	 * @param intervals set of intervals defining the strokes to transform.
	 * @param transform affine transform.
	 * @throws NullPointerException if intervals or transform is null.
	 */
    public void transform(InkIntervals intervals, Transform transform)
    {
    	// Both arguments are checked before any native call, so a null argument leaves the Ink
    	// untouched.
    	if (intervals == null)
		{
			throw new NullPointerException("invalid intervals: null is not allowed");
		}
    	
    	if (transform == null)
		{
			throw new NullPointerException("invalid transform: null is not allowed");
		}
    	
		iInkInvoker.transform(this, intervals, transform);
    }
    
    /** 
	 * Unlocks the state of this IVersionable object.
     * 
	 * @throws IllegalStateException if the lock counter is already at its minimum value.
	 */
   	@Override
    public void unlock() throws IllegalStateException
    {
    	iVersionableInvoker.unlock(this);
    }
    
    /** 
	 * Updates a tag of the Ink: sets the boundaries and removes the previously associated data.
     * 
	 * @param tag tag to update.
	 * @param boundaries new boundaries for the tag.
	 * @throws NullPointerException if boundaries is null.
	 */
   	public void updateTag(long tag, InkIntervals boundaries)
    {
   		if (boundaries == null)
		{
			throw new NullPointerException("newIntervals can't be null");
		}
		// Passing null data here drops any data the tag had before.
		iInkInvoker.updateTag(this, tag, boundaries, null);
    }
    
    /** 
	 * Updates a tag of the Ink: sets the boundaries and/or updates the associated data.
     * 
	 * @param tag tag to update.
	 * @param boundaries new boundaries for the tag.
	 * @param data new data for the tag.
	 * @throws NullPointerException if boundaries and data are both null.
	 */
    public void updateTag(long tag, InkIntervals boundaries, EngineObject data)
    {
    	// Either argument may be null on its own; only both null is rejected.
    	if (boundaries == null && data == null)
		{
			throw new NullPointerException("newIntervals and newData can't be both null");
		}
		iInkInvoker.updateTag(this, tag, boundaries, data);
    }    
}
