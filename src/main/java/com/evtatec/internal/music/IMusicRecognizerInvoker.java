/*
 * Runs music recognition on a document through the recognizer interface of a native engine object.
 * The method checks both arguments and hands them to Library.checkEngine. It then resolves the
 * engine, target, document and interface handles and passes them to function PROCESS in a
 * ProcessParameters block. When a progress listener is given, it is wrapped in a native callback
 * whose address travels with the call and which is destroyed afterwards. A false result leads to
 * Library.getError in either branch.
 */
package com.evtatec.internal.music;

import com.evtatec.engine.CanceledException;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.IProgress;
import com.evtatec.engine.InvalidObjectException;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.voNotifyProgressFunc;
import com.evtatec.music.MissingMusicStaffException;
import com.evtatec.music.MusicDocument;

public final class IMusicRecognizerInvoker {
	private static final int IFACE = VO_MUSIC_I.VO_IMusicRecognizer.getValue();
	
	/**
	 * function ID for {@link IMusicRecognizer#process}
	 */
	private static final int PROCESS = 0;
	
	public final void process(EngineObject target, MusicDocument document, IProgress progress) throws
		NullPointerException,
		IllegalStateException,
		InvalidOperationException,
		InvalidObjectException,
		CanceledException,
		MissingMusicStaffException
	{
		if (target == null) {
			throw new NullPointerException("invalid target: null is not allowed"); 
		}
		 
		if (document == null) {
			throw new NullPointerException("invalid document: null is not allowed"); 
		}
		
		// Runs before any handle is read, so whatever it rejects never reaches the native call.
		Library.checkEngine(target, document);
		
		final long engine = target.getEngine().getNativeReference();
		
		final long target_handle = target.getNativeReference();
		
		final long document_handle = document.getNativeReference();
		
		// get interface handle
		final long interface_handle = Library.getInterface(engine, target_handle, IFACE);
		
		final ProcessParameters parameters = new ProcessParameters();
		
        // cache parameters
        parameters.engine.set(engine);
        parameters.target.set(target_handle);
		parameters.document.set(document_handle);
        
        // Without a listener, the progress and param slots stay as constructed and the call needs
        // no cleanup.
        if (progress != null)
        {
            final voNotifyProgressFunc progress_function = new voNotifyProgressFunc(progress);
            // Initialized before getAddress is read, so the address stored in the parameters is
            // taken after setup.
            progress_function.initialize();
            parameters.progress.set(progress_function.getAddress());
	        // The extra callback parameter is always zero here; the listener itself is reached
	        // through the callback object.
	        parameters.param.set(0);
	        
	        // invoke function
	        boolean result;
	        try {
	            result = Library.invokeBooleanInterfaceFunction(engine, interface_handle, PROCESS, parameters);
	        } finally {
	            // The callback is destroyed right after the call returns or throws and before the
	            // error is fetched, so it does not outlive this method.
	            progress_function.destroy();
	        }
	        
	        // The result is checked only after the finally block has run, so the error lookup
	        // happens with the callback already gone.
	        if (!result) {
	            Library.getError(engine);
	        }
	    }
        else
        {
	        // invoke function
	        if (!Library.invokeBooleanInterfaceFunction(engine, interface_handle, PROCESS, parameters))
	        {
	            Library.getError(engine);
	        }
        }
	}
	
	/**
	 * Argument block for PROCESS: engine, recognizer, document, callback address and its
	 * parameter, all held as opaque pointers.
	 */
	private static final class ProcessParameters extends ParameterList
	{
		final OpaquePointer
		engine = new OpaquePointer(), 
		target = new OpaquePointer(), 
		document = new OpaquePointer(), 
		progress = new OpaquePointer(), 
		param = new OpaquePointer();
		
		private ProcessParameters()
		{
		}
	}
}
