/*
 * Creates and drives a native document finder that runs a query over a document and can report
 * progress to an optional handler. create wraps the handler in a Callback, stores the document
 * reference and the callback address in an initializer, and asks Library to build the native
 * object; if that fails, the callback is destroyed before the exception is rethrown. process hands
 * a type-checked query to the native side, and getResult wraps any available result. dispose
 * releases the native finder first and then the callback.
 */
package com.evtatec.document;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidObjectException;
import com.evtatec.internal.document.IDocumentFinderInvoker;
import com.evtatec.internal.document.VO_DOCUMENT_T;
import com.evtatec.internal.document.voDocumentFinderInitializer;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.NativeCallback;
import com.evtatec.internal.engine.NativeFunctionCallInterface;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.Pointer;

/**
 * <code>DocumentFinder</code> processes a <code>Query</code> on a <code>Document</code> to find previously added occurrences.
 */
public class DocumentFinder extends EngineObject
{
	private final static IDocumentFinderInvoker iDocumentFinderInvoker = new IDocumentFinderInvoker();

	/**
	 * Null when no handler was given; otherwise owned by this finder and destroyed in dispose.
	 */
	private final Callback callback;

	DocumentFinder(Engine engine, long nativeReference, Callback callback) throws NullPointerException, IllegalArgumentException
	{
		super(engine, nativeReference);
		this.callback = callback;
	}



	/**
	 * Creates a <code>DocumentFinder</code>.
	 *
	 * @param document	{@link Document} instance to query.
	 * @param documentFinderHandler {@link IDocumentFinderHandler} instance to install a handler for asynchronous notifications
	 */
	public final static DocumentFinder create(Document document, IDocumentFinderHandler documentFinderHandler) {
		if ((document) == null)
			throw new NullPointerException("invalid document: null is not allowed");

		Engine engine = document.getEngine();
		Callback callback = null;
		if (documentFinderHandler != null) {
			callback = new Callback(documentFinderHandler, engine);
			callback.initialize();
		}
		voDocumentFinderInitializer initializer = new voDocumentFinderInitializer();


		initializer.document.set(document.getNativeReference());
		// An address of 0 means no notifications are delivered.
		initializer.callback.set(((callback) == null) ? 0L : callback.getAddress());
		// invoke reads this parameter back but ignores it.
		initializer.userParam.set(0L);

		long nativeReference;
		try {
			nativeReference =  Library.createObject(engine.getNativeReference(), VO_DOCUMENT_T.VO_DocumentFinder.getValue(), new Pointer(initializer));
		} catch (RuntimeException e) {
			if ((callback) != null) {
				callback.destroy();
			}
			throw e;
		}

		return new DocumentFinder(engine, nativeReference, callback);
	}








	/**
	 * Cancels processing.
	 * @see IDocumentFinderHandler#onCancelled
	 */
	public void cancel()
	{
		iDocumentFinderInvoker.cancel(this);

	}




	/**
	 * {@link EngineObject#dispose()} override. This is where we destroy the native {@link Callback}.
	 */
	@Override
	public void dispose()
	{
		// The native finder is disposed before the callback is destroyed.
		super.dispose();

		if ((callback) != null) {
			callback.destroy();
		}
	}




	/**
	 * Gets result iterator.
	 * @param discardPreviousOccurrences
	 * 		If <code>true</code> previously found occurrences (if any) are discarded and will no longer be available.
	 * @return the result, or <code>null</code> if no result is available.
	 */
	public DocumentFindResult getResult(boolean discardPreviousOccurrences)
	{
		long nativeReference =  iDocumentFinderInvoker.getResult(this,  discardPreviousOccurrences);

		// A zero reference means no result, so callers get null instead of a wrapper around
		// reference 0.
		return ((nativeReference) != 0)? new DocumentFindResult(getEngine(), nativeReference) : null;
	}




	/**
	 * Processes the query.
	 * @param query
	 * 		<code>Query</code> to be processed.
	 */
	public void process(EngineObject query)
	{
		if ((query) == null)
			throw new NullPointerException("invalid query: null is not allowed.");

		long engineRef = getEngine().getNativeReference();
		// The query's native type is checked before the call, so an incompatible object raises
		// InvalidObjectException instead of reaching process.
		final int objectType =  Library.getType(engineRef, query.getNativeReference());

		if (!Library.isCompatible(engineRef, objectType, 806))
			throw new InvalidObjectException("invalid query: must have class com.evtatec.inksearch.Query");

		iDocumentFinderInvoker.process(this, query);

	}




	private final static class Callback extends NativeCallback
	{
		public Callback(IDocumentFinderHandler target, Engine engine)
		{
			this.target = target;
			this.engine = engine;
			callInterface = new CallInterface();
		}

		@Override
		protected NativeFunctionCallInterface getCallInterface()
		{
			return callInterface;
		}

		@Override
		protected final void invoke()
		{
			// Event codes map to handler calls as follows: 0 is onStart, 1 is onNewOccurrences, 2
			// is onDone and 3 is onCancelled; any other code calls nothing.
			int eventCode = callInterface.eventId.get();
			long pointer = callInterface.occurrenceIterator.get();
			@SuppressWarnings("unused")
			long userParam = callInterface.userParam.get();
			switch (eventCode)
			{
			case 0:
				target.onStart();
				break;
			case 1:
			{
					{
						// The iterator wraps the native pointer only for the length of the handler
						// call and is disposed in finally even if the handler throws, so a handler
						// must not keep it.
						DocumentFindOccurrenceIterator data = new DocumentFindOccurrenceIterator(engine, pointer);
						try {
							target.onNewOccurrences(data);
						} finally {
							data.dispose();
						}
					}
				break;
			}
			case 2:
				target.onDone();
				break;
			case 3:
				target.onCancelled();
				break;
			}
			// The void return value is set after each dispatch that returns normally, including
			// unknown codes.
			callInterface.retval.set();
		}

		/**
		 * The fields give the native call's signature in order: a void return, an int32 event id,
		 * and two opaque pointers.
		 */
		private final static class CallInterface extends NativeFunctionCallInterface
		{
			public CallInterface()
			{
				retval = new NativeFunctionCallInterface.Void();
				eventId = new ParameterList.Int32();
				occurrenceIterator = new ParameterList.OpaquePointer();
				userParam = new ParameterList.OpaquePointer();
			}

			NativeFunctionCallInterface.Void retval;
			ParameterList.Int32 eventId;
			ParameterList.OpaquePointer occurrenceIterator;
			ParameterList.OpaquePointer userParam;
		}

		private final IDocumentFinderHandler target;
		private final Engine engine;
		private final CallInterface callInterface;
	}
}
