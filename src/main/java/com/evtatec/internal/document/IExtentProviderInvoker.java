/*
 * Reads the bounding extent of a native object that exposes VO_IExtentProvider. getExtent passes a
 * pointer to an empty voExtent, lets function 0 fill it, and copies its four coordinates into a
 * new Extent.
 */
package com.evtatec.internal.document;

import com.evtatec.engine.EngineObject;
import com.evtatec.geometry.Extent;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.geometry.voExtent;

public final class IExtentProviderInvoker {
    private static final int IFACE;
    private static final int GET_EXTENT = 0;

    static {
        IFACE = VO_DOCUMENT_I.VO_IExtentProvider.getValue();
    }

    public final Extent getExtent(EngineObject obj) {
        long engine = obj.getEngine().getNativeReference();
        long target = obj.getNativeReference();
        long iFace = Library.getInterface(engine, target, IFACE);
        // Out-parameter struct; the native call writes xmin, ymin, xmax and ymax into it through
        // the extent pointer.
        voExtent extent = new voExtent();
        IExtentProviderInvoker.GetExtentParameters parameters = new IExtentProviderInvoker.GetExtentParameters();
        parameters.engine.set(engine);
        parameters.target.set(target);
        parameters.extent.set(extent);
        boolean result = Library.invokeBooleanInterfaceFunction(engine, iFace, GET_EXTENT, parameters);
        if (!result) {
            Library.getError(engine);
        }

        // The coordinates are read even when the call reported failure, after Library.getError has
        // run, and are passed to Extent in the order xmin, ymin, xmax, ymax.
        return new Extent(extent.xmin.get(), extent.ymin.get(), extent.xmax.get(), extent.ymax.get());
    }

    private static final class GetExtentParameters extends ParameterList {
        final OpaquePointer engine;
        final OpaquePointer target;
        final Pointer extent;

        private GetExtentParameters() {
            this.engine = new OpaquePointer();
            this.target = new OpaquePointer();
            this.extent = new Pointer();
        }
    }
}
