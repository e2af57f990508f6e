/*
 * Bridges native gesture-analysis notifications to overridable Java methods. The constructor
 * builds three native callbacks, initializes them, stores their addresses in a three-slot function
 * table, and registers that table with the native side under the gesture handler interface id.
 * When native code calls a slot, the matching callback reads the object handle from its parameter
 * list and wraps it in a temporary GestureRecognizer or GestureResults. It then calls added,
 * removed or onResults on the handler, disposes the wrapper and sets the native return value.
 * finalize destroys the three callbacks.
 */
package com.evtatec.gesture;

import com.evtatec.engine.Engine;
import com.evtatec.engine.UserObject;
import com.evtatec.internal.engine.IUserObjectInvoker;
import com.evtatec.internal.engine.NativeCallback;
import com.evtatec.internal.engine.NativeFunctionCallInterface;
import com.evtatec.internal.engine.OpaquePointer;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.gesture.VO_GESTURE_I;

/**
 * The gesture handler defines callbacks used when a recognition result is produced.
 * 
 * 
 */
public class GestureHandler extends UserObject
{

    /**
     * Constructs a gesture handler bound to a specific engine.
     *
     * @exception NullPointerException when the parent engine is not valid
     */
    protected GestureHandler(Engine engine) throws NullPointerException
    {
        super(engine);
        init();

        // Each callback keeps a reference to this handler, so native calls reach whatever subclass
        // overrides of added, removed and onResults exist.
        this.addedCallback = new AddedCallback(this);
        this.removedCallback = new RemovedCallback(this);
        this.onResultsCallback = new OnResultsCallback(this);

        // Each callback is initialized before its address is read into the table below.
        this.addedCallback.initialize();
        this.removedCallback.initialize();
        this.onResultsCallback.initialize();

        // Native interface table: added, removed, onResults
        this.interfaceFunctions = OpaquePointer.newArray(3);
        // The table is positional: slot 0 is added, slot 1 removed, slot 2 onResults, so
        // reordering these lines would route notifications to the wrong method.
        this.interfaceFunctions[0].set(this.addedCallback.getAddress());

        this.interfaceFunctions[1].set(this.removedCallback
                .getAddress());

        this.interfaceFunctions[2].set(this.onResultsCallback
                .getAddress());

        // Registration happens only after all three slots are filled, so the table handed over is
        // complete.
        IUserObjectInvoker.registerInterface(this, VO_GESTURE_I.VO_IGestureHandler.getValue(),
                this.interfaceFunctions);
    }

    /**
     * Called when a recognizer was added into the gesture analysis.
     *
     * @param recognizer
     *            The added recognizer.
     */
    protected void added(GestureRecognizer recognizer)
    {
    }

    @Override
    protected void finalize()
    {
        // The superclass finalization runs first, then the callbacks are destroyed, ending their
        // use for this handler.
        super.finalize();

        this.addedCallback.destroy();
        this.removedCallback.destroy();
        this.onResultsCallback.destroy();
    }

    /**
     * Called when the recognition results are available.
     *
     * @param results
     *            The results.
     *
     * @return error code
     */
    protected int onResults(GestureResults results)
    {
        // The default reports 0 as the error code, and OnResultsCallback passes whatever value is
        // returned here back to native code unchanged.
        return 0;
    }

    /**
     * Called when a recognizer was removed from the gesture analysis.
     *
     * @param recognizer
     *            The removed recognizer.
     */
    protected void removed(GestureRecognizer recognizer)
    {
    }

    /**
     * Held as fields so finalize can reach and destroy the same callback instances whose addresses
     * were registered.
     */
    private final AddedCallback addedCallback;
    private final RemovedCallback removedCallback;
    private final OnResultsCallback onResultsCallback;

    /**
     * Function table given to registerInterface, in slot order added, removed, onResults.
     */
    private final OpaquePointer[] interfaceFunctions;

    /**
     * Adapts the native added notification into a call to GestureHandler.added.
     */
    private static final class AddedCallback extends NativeCallback
    {

        @Override
        protected NativeFunctionCallInterface getCallInterface()
        {
            return this.callInterface;
        }

        @Override
        protected void invoke()
        {
            // Args unmarshalling
            this.callInterface.engine.get();
            this.callInterface.target.get();
            // The native recognizer handle is wrapped using the handler's own engine.
            long recognizerHandle = this.callInterface.recognizer.get();
            // The wrapper is disposed right after added returns, so an override must not keep the
            // recognizer object for later use.
            GestureRecognizer recognizer = new GestureRecognizer(this.target.getEngine(), recognizerHandle);

            // Actual call
            this.target.added(recognizer);

            // Cleanup
            recognizer.dispose();

            // Return value marshalling
            this.callInterface.retval.set();
        }

        private final CallInterface callInterface;

        private final GestureHandler target;

        public AddedCallback(GestureHandler target)
        {
            this.target = target;
            this.callInterface = new CallInterface();
        }

        private static final class CallInterface extends NativeFunctionCallInterface
        {

            /**
             * Void return slot, since added yields no value to native code.
             */
            final NativeFunctionCallInterface.Void retval = new NativeFunctionCallInterface.Void();
            final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
            final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
            final ParameterList.OpaquePointer recognizer = new ParameterList.OpaquePointer();

            private CallInterface()
            {
            }
        }
    }

    /**
     * Same flow as AddedCallback, but it dispatches to GestureHandler.removed.
     */
    private static final class RemovedCallback extends NativeCallback
    {

        @Override
        protected NativeFunctionCallInterface getCallInterface()
        {
            return this.callInterface;
        }

        @Override
        protected void invoke()
        {
            // Args unmarshalling
            this.callInterface.engine.get();
            this.callInterface.target.get();
            long recognizerHandle = this.callInterface.recognizer.get();
            // Disposed after removed returns, so the recognizer is valid only during that call.
            GestureRecognizer recognizer = new GestureRecognizer(this.target.getEngine(), recognizerHandle);

            // Actual call
            this.target.removed(recognizer);

            // Cleanup
            recognizer.dispose();

            // Return value marshalling
            this.callInterface.retval.set();
        }

        private final CallInterface callInterface;

        private final GestureHandler target;

        public RemovedCallback(GestureHandler target)
        {
            this.target = target;
            this.callInterface = new CallInterface();
        }

        private static final class CallInterface extends NativeFunctionCallInterface
        {

            final NativeFunctionCallInterface.Void retval = new NativeFunctionCallInterface.Void();
            final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
            final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
            final ParameterList.OpaquePointer recognizer = new ParameterList.OpaquePointer();

            private CallInterface()
            {
            }
        }
    }

    /**
     * Same unmarshal, call and dispose flow as the other callbacks, except that the int returned
     * by onResults is written back as the native return value.
     */
    private static final class OnResultsCallback extends NativeCallback
    {

        @Override
        protected NativeFunctionCallInterface getCallInterface()
        {
            return this.callInterface;
        }

        @Override
        protected void invoke()
        {
            // Args unmarshalling
            this.callInterface.engine.get();
            this.callInterface.target.get();
            long resultsHandle = this.callInterface.results.get();
            // The results wrapper is disposed once onResults returns, so an override must read
            // every result it needs during the call.
            GestureResults results = new GestureResults(this.target.getEngine(), resultsHandle);

            // Actual call
            int error = this.target.onResults(results);

            // Cleanup
            results.dispose();

            // Return value marshalling
            this.callInterface.retval.set(error);
        }

        private final CallInterface callInterface;

        private final GestureHandler target;

        public OnResultsCallback(GestureHandler target)
        {
            this.target = target;
            this.callInterface = new CallInterface();
        }

        private static final class CallInterface extends NativeFunctionCallInterface
        {

            /**
             * Int32 return slot carrying the error code from onResults, where the default override
             * gives 0.
             */
            final ParameterList.Int32 retval = new ParameterList.Int32();
            final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
            final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
            final ParameterList.OpaquePointer results = new ParameterList.OpaquePointer();

            private CallInterface()
            {
            }
        }
    }
}
