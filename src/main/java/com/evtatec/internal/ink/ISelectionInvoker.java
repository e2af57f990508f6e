/*
 * Drives a native engine's ISelection interface from Java. Each method turns the target
 * EngineObject, and any second object, into native handles, resolves the interface with
 * Library.getInterface, fills one of the private ParameterList subclasses and invokes a function
 * by its index. The selection changes by shape (rectangle, circle, polygon), by whole-set calls
 * (select all or none), or by combining with another engine object, and the shape and combine
 * calls pass a SelectionModifier as its integer value. Change listeners are added and removed by
 * the listener's native handle. A false result, or -1 from isEmpty, leads to Library.getError on
 * the engine handle.
 */
package com.evtatec.internal.ink;

import com.evtatec.engine.EngineObject;
import com.evtatec.ink.SelectionModifier;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.geometry.voCircle;
import com.evtatec.internal.geometry.voPoint;
import com.evtatec.internal.geometry.voRectangle;

/** invoker for the functions of the ISelection engine interface */
public final class ISelectionInvoker
{
    /** ISelection */
    private static final int IFACE = VO_INK_I.VO_ISelection.getValue();

    /** Interface function index */
    private static final int ADD_CHANGE_LISTENER = 0;
    /** Interface function index */
    private static final int REMOVE_CHANGE_LISTENER = 1;
    /** Interface function index */
    private static final int SELECT_RECTANGLE = 2;
    /** Interface function index */
    private static final int SELECT_POLYGON = 3;
    /** Interface function index */
    private static final int SELECT_CIRCLE = 4;
    /** Interface function index */
    private static final int SELECT_ALL = 5;
    /** Interface function index */
    private static final int SELECT_NONE = 6;
    /** Interface function index */
    private static final int COMBINE = 7;
    /** Interface function index */
    private static final int IS_EMPTY = 8;

    /**
     * Registers object as a change listener on the target's selection, sending only object's
     * native handle. Both arguments must be non-null, because their native references are read
     * before any engine call.
     */
    public final void addChangeListener(EngineObject target_, EngineObject object)
    {
        long engine_ = target_.getEngine().getNativeReference();
        long target = target_.getNativeReference();
        long object_ = object.getNativeReference();
        long interfaze = Library.getInterface(engine_, target, IFACE);
        final DefaultWithObjectParameters parameters = new DefaultWithObjectParameters();
        parameters.engine.set(engine_);
        parameters.target.set(target);
        parameters.object.set(object_);
        if (!Library.invokeBooleanInterfaceFunction(engine_, interfaze, ADD_CHANGE_LISTENER, parameters))
        {
            Library.getError(engine_);
        }
    }

    /**
     * Combines the target with object under the given modifier. The modifier crosses to the engine
     * as the Int32 from getValue(), alongside the engine, target and object handles.
     */
    public final void combine(EngineObject target_, EngineObject object, SelectionModifier modifier)
    {
        long engine_ = target_.getEngine().getNativeReference();
        long target = target_.getNativeReference();
        long object_ = object.getNativeReference();
        long interfaze = Library.getInterface(engine_, target, IFACE);
        final SelectObjectParameters parameters = new SelectObjectParameters();
        parameters.engine.set(engine_);
        parameters.target.set(target);
        parameters.object.set(object_);
        parameters.modifier.set(modifier.getValue());
        if (!Library.invokeBooleanInterfaceFunction(engine_, interfaze, COMBINE, parameters))
        {
            Library.getError(engine_);
        }
    }

    /**
     * The only method here that checks target_ explicitly, throwing a NullPointerException with a
     * message instead of failing later on getEngine().
     */
    public final boolean isEmpty(EngineObject target_) throws IllegalStateException
    {
        if (target_ == null)
        {
            throw new NullPointerException("invalid target: null is not allowed");
        }

        long engine_ = target_.getEngine().getNativeReference();
        long target = target_.getNativeReference();
        long interfaze = Library.getInterface(engine_, target, IFACE);
        final DefaultParameters parameters = new DefaultParameters();
        parameters.engine.set(engine_);
        parameters.target.set(target);
        // The initial -1 is overwritten at once by the invoke result.
        int res_ = -1;
        res_ = Library.invokeIntInterfaceFunction(engine_, interfaze, IS_EMPTY, parameters);
        if (res_ == -1)
        {
            Library.getError(engine_);
        }
        // Any value other than 1 maps to false: 0 gives false, and so does -1 if Library.getError
        // returns.
        return res_ == 1 ? true : false;
    }

    /**
     * Counterpart of addChangeListener. It sends the same three handles in a
     * DefaultWithObjectParameters list, but to REMOVE_CHANGE_LISTENER.
     */
    public final void removeChangeListener(EngineObject target_, EngineObject object)
    {
        long engine_ = target_.getEngine().getNativeReference();
        long target = target_.getNativeReference();
        long object_ = object.getNativeReference();
        long interfaze = Library.getInterface(engine_, target, IFACE);
        final DefaultWithObjectParameters parameters = new DefaultWithObjectParameters();
        parameters.engine.set(engine_);
        parameters.target.set(target);
        parameters.object.set(object_);
        if (!Library.invokeBooleanInterfaceFunction(engine_, interfaze, REMOVE_CHANGE_LISTENER, parameters))
        {
            Library.getError(engine_);
        }
    }

    /**
     * Selects everything in the target with no shape or modifier; only the engine and target
     * handles are sent.
     */
    public final void selectAll(EngineObject target_)
    {
        long engine_ = target_.getEngine().getNativeReference();
        long target = target_.getNativeReference();
        long interfaze = Library.getInterface(engine_, target, IFACE);
        final DefaultParameters parameters = new DefaultParameters();
        parameters.engine.set(engine_);
        parameters.target.set(target);
        if (!Library.invokeBooleanInterfaceFunction(engine_, interfaze, SELECT_ALL, parameters))
        {
            Library.getError(engine_);
        }
    }

    /**
     * Selects by circle. The voCircle argument rect is passed by pointer, together with the
     * modifier's integer value.
     */
    public final void selectCircle(EngineObject target_, voCircle rect, SelectionModifier modifier)
    {
        long engine_ = target_.getEngine().getNativeReference();
        long target = target_.getNativeReference();
        long interfaze = Library.getInterface(engine_, target, IFACE);
        final SelectCircleParameters parameters = new SelectCircleParameters();
        parameters.engine.set(engine_);
        parameters.target.set(target);
        parameters.circle.set(rect);
        parameters.modifier.set(modifier.getValue());
        if (!Library.invokeBooleanInterfaceFunction(engine_, interfaze, SELECT_CIRCLE, parameters))
        {
            Library.getError(engine_);
        }
    }

    /**
     * Clears the selection using the same two-handle list as selectAll, differing only in the
     * function index.
     */
    public final void selectNone(EngineObject target_)
    {
        long engine_ = target_.getEngine().getNativeReference();
        long target = target_.getNativeReference();
        long interfaze = Library.getInterface(engine_, target, IFACE);
        final DefaultParameters parameters = new DefaultParameters();
        parameters.engine.set(engine_);
        parameters.target.set(target);
        if (!Library.invokeBooleanInterfaceFunction(engine_, interfaze, SELECT_NONE, parameters))
        {
            Library.getError(engine_);
        }
    }

    /**
     * Selects by the polygon given by vertices. The array must hold at least one point, because
     * vertices[0] is read unconditionally and an empty array throws ArrayIndexOutOfBoundsException
     * before any engine call.
     */
    public final void selectPolygon(EngineObject target_, voPoint[] vertices, SelectionModifier modifier)
    {
        long engine_ = target_.getEngine().getNativeReference();
        long target = target_.getNativeReference();
        long interfaze = Library.getInterface(engine_, target, IFACE);
        final SelectPolygonParameters parameters = new SelectPolygonParameters();
        parameters.engine.set(engine_);
        parameters.target.set(target);
        // Only the first voPoint goes into the pointer slot, and the count comes from the array
        // length. For example, a triangle sends vertices[0] and a vertexCount of 3.
        parameters.vertices.set(vertices[0]);
        parameters.vertexCount.set(vertices.length);
        parameters.modifier.set(modifier.getValue());
       
        
        if (!Library.invokeBooleanInterfaceFunction(engine_, interfaze, SELECT_POLYGON, parameters))
        {
            Library.getError(engine_);
        }
    }

    /**
     * Selects by rectangle under the modifier, passing the voRectangle by pointer.
     */
    public final void selectRectangle(EngineObject target_, voRectangle rect, SelectionModifier modifier)
    {
        long engine_ = target_.getEngine().getNativeReference();
        long target = target_.getNativeReference();
        long interfaze = Library.getInterface(engine_, target, IFACE);
        final SelectRectangleParameters parameters = new SelectRectangleParameters();
        parameters.engine.set(engine_);
        parameters.target.set(target);
        parameters.rectangle.set(rect);
        parameters.modifier.set(modifier.getValue());
        if (!Library.invokeBooleanInterfaceFunction(engine_, interfaze, SELECT_RECTANGLE, parameters))
        {
            Library.getError(engine_);
        }
    }

    /**
     * Two-handle list used by isEmpty, selectAll and selectNone.
     */
    final static private class DefaultParameters extends ParameterList
    {
        final ParameterList.OpaquePointer engine;
        final ParameterList.OpaquePointer target;

        private DefaultParameters()
        {
            this.engine = new ParameterList.OpaquePointer();
            this.target = new ParameterList.OpaquePointer();
        }
    }

    /**
     * Engine and target handles plus a second object's handle; shared by addChangeListener and
     * removeChangeListener.
     */
    final static private class DefaultWithObjectParameters extends ParameterList
    {
        final ParameterList.OpaquePointer engine;
        final ParameterList.OpaquePointer target;
        final ParameterList.OpaquePointer object;

        private DefaultWithObjectParameters()
        {
            this.engine = new ParameterList.OpaquePointer();
            this.target = new ParameterList.OpaquePointer();
            this.object = new ParameterList.OpaquePointer();
        }
    }

    /**
     * Used by combine: the three handles plus the modifier's integer value.
     */
    final static private class SelectObjectParameters extends ParameterList
    {
        final ParameterList.OpaquePointer engine;
        final ParameterList.OpaquePointer target;
        final ParameterList.OpaquePointer object;
        final ParameterList.Int32 modifier;

        private SelectObjectParameters()
        {
            engine = new ParameterList.OpaquePointer();
            target = new ParameterList.OpaquePointer();
            object = new ParameterList.OpaquePointer();
            modifier = new ParameterList.Int32();
        }
    }

    /**
     * Used by selectRectangle; rectangle points at the caller's voRectangle.
     */
    final static private class SelectRectangleParameters extends ParameterList
    {
        final ParameterList.OpaquePointer engine;
        final ParameterList.OpaquePointer target;
        final ParameterList.Pointer rectangle;
        final ParameterList.Int32 modifier;

        private SelectRectangleParameters()
        {
            engine = new ParameterList.OpaquePointer();
            target = new ParameterList.OpaquePointer();
            rectangle = new ParameterList.Pointer();
            modifier = new ParameterList.Int32();
        }
    }
    
    /**
     * Used by selectCircle; circle points at the caller's voCircle.
     */
    final static private class SelectCircleParameters extends ParameterList
    {
        final ParameterList.OpaquePointer engine;
        final ParameterList.OpaquePointer target;
        final ParameterList.Pointer circle;
        final ParameterList.Int32 modifier;

        private SelectCircleParameters()
        {
            engine = new ParameterList.OpaquePointer();
            target = new ParameterList.OpaquePointer();
            circle = new ParameterList.Pointer();
            modifier = new ParameterList.Int32();
        }
    }

    /**
     * Used by selectPolygon; vertices points at the first voPoint and vertexCount carries the
     * array length.
     */
    final static private class SelectPolygonParameters extends ParameterList
    {
        final ParameterList.OpaquePointer engine;
        final ParameterList.OpaquePointer target;
        final ParameterList.Pointer vertices;
        final ParameterList.Int32 vertexCount;
        final ParameterList.Int32 modifier;

        private SelectPolygonParameters()
        {
            engine = new ParameterList.OpaquePointer();
            target = new ParameterList.OpaquePointer();
            vertices = new ParameterList.Pointer();
            vertexCount = new ParameterList.Int32();
            modifier = new ParameterList.Int32();
        }
    }
}
