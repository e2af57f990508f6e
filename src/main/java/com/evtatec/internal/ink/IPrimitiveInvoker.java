/*
 * Bridges Java callers to a native engine's IPrimitive interface. Each public method turns an
 * EngineObject into its engine and object handles, resolves the interface with
 * Library.getInterface, fills a small ParameterList subclass and invokes one function by its
 * index. Boolean-returning calls signal failure with false and int-returning ones with -1, and
 * either case calls Library.getError with the engine handle. Angles come back through a Float32
 * out-parameter read after the call, while getData fills the caller's Structure; no state is kept
 * between calls.
 */
package com.evtatec.internal.ink;

import com.evtatec.engine.EngineObject;
import com.evtatec.internal.engine.Float32;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.Structure;

/** invoker for the functions of the IPrimitive engine interface */
final public class IPrimitiveInvoker
{
    /** IPrimitive */
    private static final int IFACE = VO_INK_I.VO_IPrimitive.getValue();

    /** Interface function index */
    private static final int GET_DATA = 0;
    /** Interface function index */
    private static final int GET_FIRST_DECORATION = 1;
    /** Interface function index */
    private static final int GET_FIRST_TANGENT_ANGLE = 2;
    /** Interface function index */
    private static final int GET_LAST_DECORATION = 3;
    /** Interface function index */
    private static final int GET_LAST_TANGENT_ANGLE = 4;

    
    /**
     * Copies the primitive's data into the caller-supplied Structure, which is passed by pointer
     * together with its own getSize() so the engine is told how large the target area is; a false
     * result leads to Library.getError.
     */
    public final void getData(EngineObject target_, Structure data)
    {
        long engine_ = target_.getEngine().getNativeReference();
        long target = target_.getNativeReference();
        // The interface handle is resolved anew on every call from the engine and target handles,
        // and nothing is cached in this class.
        long interfaze = Library.getInterface(engine_, target, IFACE);
        final GetDataParameters parameters = new GetDataParameters();
        parameters.engine.set(engine_);
        parameters.target.set(target);
        parameters.data.set(data);
        // The size goes into an OpaquePointer slot rather than an Int32 one, matching how
        // GetDataParameters declares sizeOfData.
        parameters.sizeOfData.set(data.getSize());
        if (!Library.invokeBooleanInterfaceFunction(engine_, interfaze, GET_DATA, parameters))
        {
            Library.getError(engine_);
        }
    }    

    /**
     * Returns the decoration value the engine reports for the primitive's start. -1 is the failure
     * sentinel, so Library.getError runs, and if it returns, -1 reaches the caller unchanged.
     */
    public final int getFirstDecoration(EngineObject target_)
    {
        long engine_ = target_.getEngine().getNativeReference();
        long target = target_.getNativeReference();
        long interfaze = Library.getInterface(engine_, target, IFACE);
        final GetDecorationParameters parameters = new GetDecorationParameters();
        parameters.engine.set(engine_);
        parameters.target.set(target);
        int res_ = Library.invokeIntInterfaceFunction(engine_, interfaze, GET_FIRST_DECORATION, parameters);
        if (res_ == -1)
        {
            Library.getError(engine_);
        }
        return res_;
    }

    /**
     * Reads the tangent angle at the primitive's start. A fresh Float32 is passed by pointer and
     * its value is returned after the call, so on failure the caller gets whatever that Float32
     * holds once Library.getError returns.
     */
    public final float getFirstTangentAngle(EngineObject target_)
    {
        long engine_ = target_.getEngine().getNativeReference();
        long target = target_.getNativeReference();
        long interfaze = Library.getInterface(engine_, target, IFACE);
        final Float32 res_ = new Float32();
        final GetTangentAngleParameters parameters = new GetTangentAngleParameters();
        parameters.engine.set(engine_);
        parameters.target.set(target);
        // The result is read from res_ after the invoke, so the pointer has to be placed in the
        // list before the call.
        parameters.angle.set(res_);
        if (!Library.invokeBooleanInterfaceFunction(engine_, interfaze, GET_FIRST_TANGENT_ANGLE, parameters))
        {
            Library.getError(engine_);
        }
        return res_.get();
    }

    /**
     * Same flow as getFirstDecoration but with function index GET_LAST_DECORATION; -1 again marks
     * failure and is returned as is.
     */
    public final int getLastDecoration(EngineObject target_)
    {
        long engine_ = target_.getEngine().getNativeReference();
        long target = target_.getNativeReference();
        long interfaze = Library.getInterface(engine_, target, IFACE);
        final GetDecorationParameters parameters = new GetDecorationParameters();
        parameters.engine.set(engine_);
        parameters.target.set(target);
        int res_ = Library.invokeIntInterfaceFunction(engine_, interfaze, GET_LAST_DECORATION, parameters);
        if (res_ == -1)
        {
            Library.getError(engine_);
        }
        return res_;
    }

    /**
     * Mirror of getFirstTangentAngle for the primitive's end, differing only in the function
     * index.
     */
    public final float getLastTangentAngle(EngineObject target_)
    {
        long engine_ = target_.getEngine().getNativeReference();
        long target = target_.getNativeReference();
        long interfaze = Library.getInterface(engine_, target, IFACE);
        final Float32 res_ = new Float32();
        final GetTangentAngleParameters parameters = new GetTangentAngleParameters();
        parameters.engine.set(engine_);
        parameters.target.set(target);
        parameters.angle.set(res_);
        if (!Library.invokeBooleanInterfaceFunction(engine_, interfaze, GET_LAST_TANGENT_ANGLE, parameters))
        {
            Library.getError(engine_);
        }
        return res_.get();
    }

    /**
     * Argument list for GET_DATA: engine and target handles, a pointer to the caller's Structure
     * and that structure's size.
     */
    final static private class GetDataParameters extends ParameterList
    {
        final ParameterList.OpaquePointer engine;
        final ParameterList.OpaquePointer target;
        final ParameterList.Pointer data;
        final ParameterList.OpaquePointer sizeOfData;

        private GetDataParameters()
        {
            engine = new ParameterList.OpaquePointer();
            target = new ParameterList.OpaquePointer();
            data = new ParameterList.Pointer();
            sizeOfData = new ParameterList.OpaquePointer();
        }
    }
    
    /**
     * Argument list shared by both decoration queries, which need only the engine and target
     * handles.
     */
    final static private class GetDecorationParameters extends ParameterList
    {
        final ParameterList.OpaquePointer engine;
        final ParameterList.OpaquePointer target;

        private GetDecorationParameters()
        {
            engine = new ParameterList.OpaquePointer();
            target = new ParameterList.OpaquePointer();
        }
    }
    
    /**
     * Argument list shared by both tangent-angle queries; angle points at the Float32 the result
     * is read from.
     */
    final static private class GetTangentAngleParameters extends ParameterList
    {
        final ParameterList.OpaquePointer engine;
        final ParameterList.OpaquePointer target;
        final ParameterList.Pointer angle;

        private GetTangentAngleParameters()
        {
            engine = new ParameterList.OpaquePointer();
            target = new ParameterList.OpaquePointer();
            angle = new ParameterList.Pointer();
        }
    }
}
