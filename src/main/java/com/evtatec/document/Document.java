package com.evtatec.document;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.HistoryManager;
import com.evtatec.engine.IOFailureException;
import com.evtatec.engine.IVersionable;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.engine.OutOfMemoryException;
import com.evtatec.ink.Ink;
import com.evtatec.internal.document.IDocumentInvoker;
import com.evtatec.internal.document.ServiceInitializer;
import com.evtatec.internal.document.VO_DOCUMENT_PROP;
import com.evtatec.internal.document.VO_DOCUMENT_T;
import com.evtatec.internal.document.voDocumentAsyncCommandCompletionCallback;
import com.evtatec.internal.document.voDocumentInitializer;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.IVersionableInvoker;
import com.evtatec.internal.engine.Int8;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.Pointer;
import com.evtatec.internal.engine.UInt8;
import com.evtatec.internal.engine.VO_ENGINE_T;
import com.evtatec.json.Json;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

/**
 * Represents a MyScript document.
 *
 * A <code>Document</code> is the root container for all possible data of an MyScript
 * <code>Engine</code>. All kinds of objects may be attached to any type of
 * <code>EngineObject</code> for persistency. MyScript documents may be persisted in files,
 * loaded from files or created in memory.
 */
public final class Document extends EngineObject implements IVersionable {
	/** Reference to Document interface */
	private final static IDocumentInvoker iDocumentInvoker = new IDocumentInvoker();
	/** Reference to Versionable interface */
	private final static IVersionableInvoker iVersionableInvoker = new IVersionableInvoker();

	/** List that contains the native callbacks references */
 private final
	List callbacks = new LinkedList();

	static {
		// Runs once when the class loads, before any Document can be created or wrapped.
		ServiceInitializer.initialize();
	}

	/**
	 * Creates a new instance of <code>Document</code> from an already existing
	 * native object.
	 *
	 * @param engine
	 * @param nativeReference
	 * @exception NullPointerException if the {@code engine} parameter is <code>null</code>
	 */
	Document(Engine engine, long nativeReference)
		throws java.lang.NullPointerException, IllegalArgumentException {
		// Wraps an existing native reference; the factory methods below go through this
		// constructor after the native object has been created.
		super(engine, nativeReference);
	}

	/**
	 * Creates a new empty <code>Document</code>.
	 *
	 * @param engine
	 * @return the created document
	 * @exception NullPointerException if the {@code engine} parameter is <code>null</code>
	 * @exception IllegalStateException if an attempt is made to use the object after it has been disposed
	 * @exception LimitExceededException
	 */
	public static final Document create(Engine engine)
		throws java.lang.NullPointerException, IllegalStateException, LimitExceededException, OutOfMemoryException {
		// Checked before engine.getNativeReference() so the caller gets this message rather than a
		// bare dereference failure.
		if(engine == null)
			throw new NullPointerException("invalid parent engine: null is not allowed");
		// No initializer is passed, so the document exists only in memory until saveAs gives it a
		// file.
		return new Document(engine, Library.createObject(engine.getNativeReference(), VO_DOCUMENT_T.VO_Document.getValue()));
	}

	/**
	 * Creates a new <code>Document</code> from a native MyScript document
	 * file.
	 *
	 * @param engine
	 * @param fileName
	 * @param temporaryDirectoryName
	 * @return the created document
	 * @exception NullPointerException if the {@code engine} and/or the {@code fileName} parameters are/is <code>null</code>
	 * @exception IllegalStateException if an attempt is made to use the object after it has been disposed
	 * @exception LimitExceededException
	 * @exception IOFailureException an error occurred while trying to access file {@code fileName}
	 */
	public static final Document create(Engine engine, String fileName, String temporaryDirectoryName)
		throws java.lang.NullPointerException, IllegalStateException, LimitExceededException, OutOfMemoryException, IOFailureException {
		// Defaults: no directory creation and no overwriting of an existing file.
		return create(engine, fileName, temporaryDirectoryName, false, false);
	}

	/**
	 * Creates a new <code>Document</code> from a native MyScript document
	 * file and gives the createDirectory and overwrite parameters.
	 *
	 * @param engine
	 * @param fileName
	 * @param temporaryDirectoryName
	 * @param createDirectory
	 * @param overwrite
	 * @return the created document
	 * @exception NullPointerException if the {@code engine} and/or the {@code fileName} parameters are/is <code>null</code>
	 * @exception IllegalStateException if an attempt is made to use the object after it has been disposed
	 * @exception LimitExceededException
	 * @exception IOFailureException an error occurred while trying to access file {@code fileName}
	 */
	public static final Document create(Engine engine, String fileName, String temporaryDirectoryName,
		boolean createDirectory, boolean overwrite) throws java.lang.NullPointerException, IllegalStateException,
		LimitExceededException, OutOfMemoryException, IOFailureException {
		if(engine == null)
			throw new NullPointerException("invalid parent engine: null is not allowed");
		if(fileName == null)
			throw new NullPointerException("invalid fileName: null is not allowed");
		// Initialize initializer
		voDocumentInitializer initializer = new voDocumentInitializer();
		try {
			// The length passed is the UTF-8 byte count, not the char count. For example, "é.txt"
			// is 5 chars but 6 bytes. An empty name gives a byte count of 0.
			byte[] fileNameBuffer = fileName.getBytes("UTF-8");
			// bytes is set to the first element of an Int8 array built from the buffer, and
			// byteCount carries the length, so no terminator byte is added.
			if (fileNameBuffer.length > 0)
				initializer.fileName.bytes.set(Int8.newArray(fileNameBuffer)[0]);
			initializer.fileName.byteCount.set(fileNameBuffer.length);
		}
		catch(UnsupportedEncodingException e) {
			// UTF-8 should always be supported
			throw new AssertionError("Non conforming JVM");
		}
		// A null temporary directory is sent as a byte count of 0 and its bytes field is left
		// unset.
		if(temporaryDirectoryName == null) {
			initializer.temporaryDirectoryName.byteCount.set(0L);
		}
		else {
			try {
				byte[] temporaryDirectoryNameBuffer = temporaryDirectoryName.getBytes("UTF-8");
				if (temporaryDirectoryNameBuffer.length > 0)
					initializer.temporaryDirectoryName.bytes.set(Int8.newArray(temporaryDirectoryNameBuffer)[0]);
				initializer.temporaryDirectoryName.byteCount.set(temporaryDirectoryNameBuffer.length);
			}
			catch(UnsupportedEncodingException e) {
				// UTF-8 should always be supported
				throw new AssertionError("Non conforming JVM");
			}
		}
		initializer.charset.set(0L);
		// Booleans cross into native code as 1 or 0.
		initializer.createDirectory.set(createDirectory ? 1 : 0);
		initializer.overwrite.set(overwrite ? 1 : 0);
		return new Document(engine, Library.createObject(engine.getNativeReference(), VO_DOCUMENT_T.VO_Document.getValue(), new Pointer(initializer)));
	}

	/**
	 * Adds an object referenced by given path to this <code>Document</code>.
	 *
	 * @param objectName
	 * @param objectPath
	 * @param completionCallback
	 * @exception IllegalStateException
	 */
	public final void addObject(String objectName, String objectPath, IAsyncCommandHandler completionCallback) {
		// Register callback if any
		if(completionCallback == null)
			iDocumentInvoker.addObject(this, objectName, objectPath, null);
		else {
			// The completion callback is initialized before it is handed to native code, so it has
			// an address when the command is queued.
			voDocumentAsyncCommandCompletionCallback callback = new voDocumentAsyncCommandCompletionCallback(completionCallback, this.getEngine());
			callback.initialize();
			try {
				iDocumentInvoker.addObject(this, objectName, objectPath, callback);
			}
			catch(RuntimeException e) {
				callback.destroy();
				throw e;
			}
			synchronized(this.callbacks) {
				// It is kept in the list so it stays reachable, and undestroyed, until sync() has
				// waited for the command. If the native call throws, it is destroyed instead.
				this.callbacks.add(callback);
			}
		}
	}

	/**
	 * Adds a <code>Page</code> to this <code>Document</code>.
	 *
	 * @return the created page
	 * @exception IllegalStateException
	 */
	public final Page addPage() {
		// Every call wraps the returned handle in a new Page object.
		return new Page(this.getEngine(), iDocumentInvoker.addPage(this));
	}

	/**
	 * Adds a <code>Page</code> to this <code>Document</code>.
	 *
	 * @param ink
	 * @return the created page
	 * @exception IllegalStateException
	 * @exception NullPointerException if the {@code ink} parameter is <code>null</code>
	 */
	public final Page addPage(Ink ink) {
		return new Page(this.getEngine(), iDocumentInvoker.addPageWithInk(this, ink));
	}

	/**
	 * Tells whether this <code>Document</code> has an object with the specified
	 * name.
	 *
	 * @param objectName
	 * @return {@code true} if this <code>Document</code> has this object,
	 *         {@code false} else
	 * @exception NullPointerException if the {@code objectName} parameter is <code>null</code>
	 * @exception IllegalStateException
	 */
	public final boolean containsObject(String objectName) {
		return iDocumentInvoker.containsObject(this, objectName);
	}

	/**
	 * Discards the changes relative to the content of this document in order to
	 * rollback to the actual document's content on disk.
	 *
	 * @param completionCallback
	 * @exception IllegalStateException
	 */
	public final void discardChanges(IAsyncCommandHandler completionCallback) {
		// Register callback if any
		if(completionCallback == null)
			iDocumentInvoker.discardChanges(this, null);
		else {
			// Same lifetime rule as addObject: keep the callback until sync() destroys it.
			voDocumentAsyncCommandCompletionCallback callback = new voDocumentAsyncCommandCompletionCallback(completionCallback, this.getEngine());
			callback.initialize();
			try {
				iDocumentInvoker.discardChanges(this, callback);
			}
			catch(RuntimeException e) {
				callback.destroy();
				throw e;
			}
			synchronized(this.callbacks) {
				this.callbacks.add(callback);
			}
		}
	}

	/**
	 * Extracts the object specified by <code>objectName</code> from this
	 * <code>Document</code> to the file specified by
	 * <code>extractedObjectFileName</code>.
	 *
	 * @param objectName
	 * @param extractedObjectFileName
	 * @param completionCallback
	 * @exception IllegalStateException
	 */
	public final void extractObjectTo(String objectName, String extractedObjectFileName, IAsyncCommandHandler completionCallback) {
		// Register callback if any
		if(completionCallback == null)
			iDocumentInvoker.extractObjectTo(this, objectName, extractedObjectFileName, null);
		else {
			voDocumentAsyncCommandCompletionCallback callback = new voDocumentAsyncCommandCompletionCallback(completionCallback, this.getEngine());
			callback.initialize();
			try {
				iDocumentInvoker.extractObjectTo(this, objectName, extractedObjectFileName, callback);
			}
			catch(RuntimeException e) {
				callback.destroy();
				throw e;
			}
			synchronized(this.callbacks) {
				this.callbacks.add(callback);
			}
		}
	}

	/**
	 * Gets a flag indicating if the document is in autoSaveMode
	 *
	 * @return {@code true} if document is in autosave mode
	 * @exception IllegalStateException
	 */
	public final boolean getAutoSave()
		throws java.lang.IllegalStateException {
		// The property value is written into this UInt8, and any non-zero value reads as true.
		UInt8 autosave = new UInt8();
		Library.getProperty(this.getEngine().getNativeReference(), this.getNativeReference(), VO_DOCUMENT_PROP.VO_DOCUMENT_AUTO_SAVE.getValue(), new Pointer(autosave));
		return autosave.get() != 0;
	}

	@Override
	public final HistoryManager getHistoryManager()
		throws java.lang.IllegalStateException {
		long handle = iVersionableInvoker.getHistoryManager(this);
		// A 0 handle means there is no history manager, and null is returned instead of a wrapper.
		return (handle == 0) ? null : (HistoryManager)EngineObjectFactory.create(this.getEngine(), VO_ENGINE_T.VO_HistoryManager.getValue(), handle);
	}

	/**
	 * Asynchronously gets the JSON <code>DocumentMetadata</code> object from the
	 * document.
	 *
	 * @param completionCallback
	 * @exception IllegalStateException
	 */
	public final void getMetadata(IAsyncCommandHandler completionCallback) {
		// Register callback if any
		if(completionCallback == null)
			iDocumentInvoker.getMetadata(this, null);
		else {
			voDocumentAsyncCommandCompletionCallback callback = new voDocumentAsyncCommandCompletionCallback(completionCallback, this.getEngine());
			callback.initialize();
			try {
				iDocumentInvoker.getMetadata(this, callback);
			}
			catch(RuntimeException e) {
				callback.destroy();
				throw e;
			}
			synchronized(this.callbacks) {
				this.callbacks.add(callback);
			}
		}
	}

	/**
	 * Gets an iterator for the objects of this <code>Document</code>.
	 *
	 * @return an iterator for the objects of this <code>Document</code>
	 * @exception IllegalStateException
	 */
	public final ObjectIterator getObjects() {
		return new ObjectIterator(this.getEngine(), iDocumentInvoker.getObjects(this));
	}

	/**
	 * Gets the <code>Page</code> for the specified name.
	 *
	 * @param pageName
	 * @return a <code>Page</code>
	 * @exception IllegalStateException
	 * @exception NullPointerException if the {@code pageName} parameter is <code>null</code>
	 */
	public final Page getPage(String pageName) {
		return new Page(this.getEngine(), iDocumentInvoker.getPage(this, pageName));
	}

	/**
	 * Gets the <code>Page</code> at the specified index.
	 *
	 * @param index
	 * @return a <code>Page</code>
	 * @exception IllegalStateException
	 * @exception IndexOutOfBoundsException if the {@code index} parameter is not in range
	 */
	public final Page getPageAt(int index) {
		return new Page(this.getEngine(), iDocumentInvoker.getPageAt(this, index));
	}

	/**
	 * Gets the number of <code>Page</code> objects contained in this
	 * <code>Document</code>.
	 *
	 * @return the number of <code>Page</code> objects contained in this
	 *         <code>Document</code>
	 * @exception IllegalStateException
	 */
	public final int getPageCount() {
		return iDocumentInvoker.getPageCount(this);
	}

	/**
	 * Imports the specified <code>Page</code> into this <code>Document</code>.
	 *
	 * @param page
	 * @param completionCallback
	 * @exception IllegalStateException
	 */
	public final void importPage(Page page, IAsyncCommandHandler completionCallback) {
		// Register callback if any
		if(completionCallback == null)
			iDocumentInvoker.importPage(this, page, null);
		else {
			// Same lifetime rule as addObject: keep the callback until sync() destroys it.
			voDocumentAsyncCommandCompletionCallback callback = new voDocumentAsyncCommandCompletionCallback(completionCallback, this.getEngine());
			callback.initialize();
			try {
				iDocumentInvoker.importPage(this, page, callback);
			}
			catch(RuntimeException e) {
				callback.destroy();
				throw e;
			}
			synchronized(this.callbacks) {
				this.callbacks.add(callback);
			}
		}
	}

	/**
	 * Gets the index of the specified <code>Page</code> in this
	 * <code>Document</code>.
	 *
	 * @param page
	 * @return the index of the specified <code>Page</code>
	 * @exception IllegalStateException
	 * @exception NullPointerException if the {@code page} parameter is <code>null</code>
	 */
	public final int indexOfPage(Page page) {
		return iDocumentInvoker.indexOfPage(this, page);
	}

	/**
	 * Tells whether the internal state of this <code>Document</code> has been
	 * modified.
	 *
	 * @return {@code true} if this <code>Document</code> has been modified
	 * @exception IllegalStateException
	 */
	public final boolean isModified() {
		return iDocumentInvoker.isModified(this);
	}

	@Override
	public void lock() throws IllegalStateException {
		iVersionableInvoker.lock(this);
	}

	/**
	 * Moves the <code>Page</code> at the <code>fromIndex</code> position of the
	 * <code>Document</code> to the <code>toIndex</code> position.
	 *
	 * @param fromIndex
	 * @param toIndex
	 * @exception IllegalStateException
	 */
	public final void movePage(int fromIndex, int toIndex) {
		iDocumentInvoker.movePage(this, fromIndex, toIndex);
	}

	/**
	 * Removes the object associated with {@code objectName} from this
	 * <code>Document</code>.
	 *
	 * @param objectName
	 * @exception IllegalStateException
	 * @exception NullPointerException if the {@code objectName} parameter is <code>null</code>
	 */
	public final void removeObject(String objectName) {
		iDocumentInvoker.removeObject(this, objectName);
	}

	/**
	 * Removes the <code>Page</code> at the specified index.
	 *
	 * @param index
	 * @exception IllegalStateException
	 * @exception IndexOutOfBoundsException if the {@code index} parameter is not in range
	 */
	public final void removePage(int index) {
		iDocumentInvoker.removePage(this, index);
	}

	/**
	 * Resets the document to manual save mode.
	 *
	 * @exception IllegalStateException
	 */
	public final void resetAutoSave()
		throws java.lang.IllegalStateException {
		// This passes a null pointer rather than a value of 0, which differs from
		// setAutoSave(false).
		Library.setProperty(this.getEngine().getNativeReference(), this.getNativeReference(), VO_DOCUMENT_PROP.VO_DOCUMENT_AUTO_SAVE.getValue(), Pointer.NULL);
	}

	/**
	 * Saves the modifications of the objects and the <code>Page</code> objects
	 * of this <code>Document</code> to disk.
	 *
	 * @param completionCallback
	 * @exception IllegalStateException
	 */
	public final void save(IAsyncCommandHandler completionCallback) {
		// Register callback if any
		if(completionCallback == null)
			iDocumentInvoker.save(this, null);
		else {
			voDocumentAsyncCommandCompletionCallback callback = new voDocumentAsyncCommandCompletionCallback(completionCallback, this.getEngine());
			callback.initialize();
			try {
				iDocumentInvoker.save(this, callback);
			}
			catch(RuntimeException e) {
				callback.destroy();
				throw e;
			}
			synchronized(this.callbacks) {
				this.callbacks.add(callback);
			}
		}
	}

	/**
	 * Saves the objects and the <code>Page</code> objects of this
	 * <code>Document</code> under <code>documentAlternateName</code>.
	 *
	 * @param documentAlternateName
	 * @param completionCallback
	 * @exception IllegalStateException
	 */
	public final void saveAs(String documentAlternateName, IAsyncCommandHandler completionCallback) {
		// Register callback if any
		if(completionCallback == null)
			iDocumentInvoker.saveAs(this, documentAlternateName, null);
		else {
			voDocumentAsyncCommandCompletionCallback callback = new voDocumentAsyncCommandCompletionCallback(completionCallback, this.getEngine());
			callback.initialize();
			try {
				iDocumentInvoker.saveAs(this, documentAlternateName, callback);
			}
			catch(RuntimeException e) {
				callback.destroy();
				throw e;
			}
			synchronized(this.callbacks) {
				this.callbacks.add(callback);
			}
		}
	}

	/**
	 * Saves the objects and the <code>Page</code> objects of this
	 * <code>Document</code> to a temporary file.
	 *
	 * @param completionCallback
	 * @exception IllegalStateException
	 */
	public final void saveToTemp(IAsyncCommandHandler completionCallback) {
		// Register callback if any
		if(completionCallback == null)
			iDocumentInvoker.saveToTemp(this, null);
		else {
			voDocumentAsyncCommandCompletionCallback callback = new voDocumentAsyncCommandCompletionCallback(completionCallback, this.getEngine());
			callback.initialize();
			try {
				iDocumentInvoker.saveToTemp(this, callback);
			}
			catch(RuntimeException e) {
				callback.destroy();
				throw e;
			}
			synchronized(this.callbacks) {
				this.callbacks.add(callback);
			}
		}
	}

	/**
	 * Set the autoSave mode.
	 *
	 * @param newAutoSave
	 * @exception IllegalStateException
	 */
	public final void setAutoSave(boolean newAutoSave)
		throws java.lang.IllegalStateException {
		UInt8 autosave = new UInt8();
		// Only true writes 1; false relies on the initial value of the new UInt8.
		if(newAutoSave) {
			autosave.set(1);
		}
		Library.setProperty(this.getEngine().getNativeReference(), this.getNativeReference(), VO_DOCUMENT_PROP.VO_DOCUMENT_AUTO_SAVE.getValue(), new Pointer(autosave));
	}

	/**
	 * Asynchronously sets the <code>DocumentMetadata</code> object to the
	 * document.
	 *
	 * @param metadata
	 * @param completionCallback
	 * @exception IllegalStateException
	 */
	public final void setMetadata(Json metadata, IAsyncCommandHandler completionCallback) {
		// Register callback if any
		if(completionCallback == null)
			iDocumentInvoker.setMetadata(this, metadata, null);
		else {
			voDocumentAsyncCommandCompletionCallback callback = new voDocumentAsyncCommandCompletionCallback(completionCallback, this.getEngine());
			callback.initialize();
			try {
				iDocumentInvoker.setMetadata(this, metadata, callback);
			}
			catch(RuntimeException e) {
				callback.destroy();
				throw e;
			}
			synchronized(this.callbacks) {
				this.callbacks.add(callback);
			}
		}
	}

	/**
	 * Sets the path for the temporary directory to be used by this
	 * <code>Document</code>.
	 *
	 * @param temporaryDirectoryName
	 * @exception IllegalStateException
	 */
	public final void setTemporaryDirectory(String temporaryDirectoryName) {
		iDocumentInvoker.setTemporaryDirectory(this, temporaryDirectoryName);
	}

	/**
	 * Blocks until various asynchronous callbacks related to this
	 * <code>Document</code> are completed.
	 * <p>
	 * Possibly waiting callbacks can be any of those passed as parameters to
	 * APIs taking asynchronous callback parameters such as
	 * {@link #save(IAsyncCommandHandler)}, {@link #setMetadata(Json, IAsyncCommandHandler)} or
	 * {@link #discardChanges(IAsyncCommandHandler)}.
	 */
	public final void sync() {
		// The callback list is snapshotted and cleared under the lock, and the native sync runs
		// outside the lock, so other threads can still queue commands meanwhile. Callbacks they
		// add are kept for the next sync().
		voDocumentAsyncCommandCompletionCallback[] completionCallbacks = null;
	 	synchronized(this.callbacks) {
			completionCallbacks = (voDocumentAsyncCommandCompletionCallback[])this.callbacks.toArray(
					new voDocumentAsyncCommandCompletionCallback[this.callbacks.size()]);
			this.callbacks.clear();
		}
		// The snapshotted callbacks are destroyed only after this wait returns, so native code
		// never calls one that is already destroyed.
		iDocumentInvoker.sync(this);
		// Each snapshotted callback is destroyed exactly once, because it was removed from the
		// list before this loop.
		for(int i = 0; i < completionCallbacks.length; ++i) {
			completionCallbacks[i].destroy();
		}
	}

	@Override
	public void unlock() throws IllegalStateException {
		iVersionableInvoker.unlock(this);
	}

}
