/*
 * Fetches the occurrences of a native document find result by resolving the VO_IDocumentFindResult
 * interface for the object and invoking function 0 with the engine and target handles. The raw
 * native reference comes back as a long, and zero signals failure and is passed to
 * Library.getError.
 */
package com.evtatec.internal.document;

import com.evtatec.engine.EngineObject;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;

public final class IDocumentFindResultInvoker {
    private static final int IFACE;
    private static final int GET_OCCURRENCES = 0;

    static {
        IFACE = VO_DOCUMENT_I.VO_IDocumentFindResult.getValue();
    }

    public final long getOccurrences(EngineObject obj) {
        long engine = obj.getEngine().getNativeReference();
        long target = obj.getNativeReference();
        long iFace = Library.getInterface(engine, target, IFACE);
        IDocumentFindResultInvoker.GetOccurrencesParameters parameters = new IDocumentFindResultInvoker.GetOccurrencesParameters();
        parameters.engine.set(engine);
        parameters.target.set(target);
        long result = Library.invokePointerInterfaceFunction(engine, iFace, GET_OCCURRENCES, parameters);
        // Zero is the failure case; the method still returns 0 after Library.getError has run.
        if (result == 0L) {
            Library.getError(engine);
        }

        return result;
    }

    private static final class GetOccurrencesParameters extends ParameterList {
        final OpaquePointer engine;
        final OpaquePointer target;

        private GetOccurrencesParameters() {
            this.engine = new OpaquePointer();
            this.target = new OpaquePointer();
        }
    }
}
