/*
 * Drives a native document finder through the VO_IDocumentFinder interface. process hands it the
 * native reference of a query object, getResult fetches a result reference with a wait flag, and
 * cancel invokes the cancel function. All three resolve the interface anew on each call and build
 * a fresh parameter block holding the engine and target handles plus any arguments. The boolean
 * functions report failure as false and the pointer function as zero, and each failure is followed
 * by a Library.getError call.
 */
package com.evtatec.internal.document;

import com.evtatec.engine.EngineObject;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;

public final class IDocumentFinderInvoker {
    private static final int IFACE;
    private static final int PROCESS = 0;
    private static final int GET_RESULT = 1;
    private static final int CANCEL = 2;

    static {
        IFACE = VO_DOCUMENT_I.VO_IDocumentFinder.getValue();
    }

    public final void process(EngineObject obj, EngineObject query) {
        long engine = obj.getEngine().getNativeReference();
        long target = obj.getNativeReference();
        // The query's engine is not read; only its own native reference travels in the parameter
        // block.
        long query1 = query.getNativeReference();
        long iFace = Library.getInterface(engine, target, IFACE);
        IDocumentFinderInvoker.ProcessParameters parameters = new IDocumentFinderInvoker.ProcessParameters();
        parameters.engine.set(engine);
        parameters.target.set(target);
        parameters.query.set(query1);
        boolean result = Library.invokeBooleanInterfaceFunction(engine, iFace, PROCESS, parameters);
        if (!result) {
            Library.getError(engine);
        }

    }

    public final long getResult(EngineObject obj, boolean wait) {
        long engine = obj.getEngine().getNativeReference();
        long target = obj.getNativeReference();
        long iFace = Library.getInterface(engine, target, IFACE);
        IDocumentFinderInvoker.GetResultParameters parameters = new IDocumentFinderInvoker.GetResultParameters();
        parameters.engine.set(engine);
        parameters.target.set(target);
        // The Java boolean is narrowed to one unsigned byte, 1 for true and 0 for false, to fit
        // the UInt8 field of GetResultParameters.
        parameters.wait.set(wait ? 1 : 0);
        long result = Library.invokePointerInterfaceFunction(engine, iFace, GET_RESULT, parameters);
        // Unlike the other failure paths in this class, a zero result calls the two-argument
        // getError with false.
        if (result == 0L) {
            Library.getError(engine, false);
        }

        return result;
    }

    public final void cancel(EngineObject obj) {
        long engine = obj.getEngine().getNativeReference();
        long target = obj.getNativeReference();
        long iFace = Library.getInterface(engine, target, IFACE);
        IDocumentFinderInvoker.CancelParameters parameters = new IDocumentFinderInvoker.CancelParameters();
        parameters.engine.set(engine);
        parameters.target.set(target);
        boolean result = Library.invokeBooleanInterfaceFunction(engine, iFace, CANCEL, parameters);
        if (!result) {
            Library.getError(engine);
        }

    }

    private static final class CancelParameters extends ParameterList {
        final OpaquePointer engine;
        final OpaquePointer target;

        private CancelParameters() {
            this.engine = new OpaquePointer();
            this.target = new OpaquePointer();
        }
    }

    /**
     * wait is a UInt8 rather than an OpaquePointer, so it carries only the 0 or 1 set by
     * getResult.
     */
    private static final class GetResultParameters extends ParameterList {
        final OpaquePointer engine;
        final OpaquePointer target;
        final UInt8 wait;

        private GetResultParameters() {
            this.engine = new OpaquePointer();
            this.target = new OpaquePointer();
            this.wait = new UInt8();
        }
    }

    private static final class ProcessParameters extends ParameterList {
        final OpaquePointer engine;
        final OpaquePointer target;
        final OpaquePointer query;

        private ProcessParameters() {
            this.engine = new OpaquePointer();
            this.target = new OpaquePointer();
            this.query = new OpaquePointer();
        }
    }
}
