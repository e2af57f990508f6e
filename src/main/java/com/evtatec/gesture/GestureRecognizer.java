package com.evtatec.gesture;

import com.evtatec.configurationmanager.ConfigurationManager;
import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.engine.OutOfMemoryException;
import com.evtatec.internal.engine.Int32;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.Pointer;
import com.evtatec.internal.gesture.IGestureRecognizerInvoker;
import com.evtatec.internal.gesture.ServiceInitializer;
import com.evtatec.internal.gesture.VO_GESTURERECOGNIZER_PROP;
import com.evtatec.internal.gesture.VO_GESTURE_T;

/**
 * The gesture recognizer defines the parameters and components used to generate results.
 * 
 * 
 */
public final class GestureRecognizer extends EngineObject
{

    /**
     * Creates a recognizer bound to a specific engine.
     * 
     * @param engine
     *            the parent engine
     * @exception NullPointerException
     *                when the parent engine is not valid
     * @exception IllegalStateException
     *                if the recognizer cannot be created in the parent engine's current state
     * @exception LimitExceededException
     *                if the maximum number of gesture recognizers in the engine has been reached
     * @exception OutOfMemoryException
     *                if there is no more memory available to create the recognizer
     */
    public final static GestureRecognizer create(Engine engine) throws NullPointerException, IllegalStateException,
            LimitExceededException, OutOfMemoryException
    {
        // The null check comes before getNativeReference, so a null engine fails with a clear
        // message.
        if (engine == null) {
            throw new NullPointerException("invalid parent engine: null is not allowed");
        }
        // The native object is created first and then wrapped; a failure there throws before any
        // Java wrapper exists.
        return new GestureRecognizer(engine, Library.createObject(engine.getNativeReference(),
                VO_GESTURE_T.VO_GestureRecognizer.getValue()));
    }

    /**
     * Internal constructor.
     *
     * @throws NullPointerException
     * @throws IllegalArgumentException
     */
    GestureRecognizer(Engine engine, long reference) throws NullPointerException, IllegalArgumentException
    {
        // Package-private so callbacks and results can wrap handles that already exist, without
        // creating a new native recognizer.
        super(engine, reference);
    }

    /**
     * Intent and type switches take a context argument, so one recognizer can carry different
     * settings per context.
     */
    public final void disableIntent(GestureIntent intent, GestureContext context) throws NullPointerException,
            IllegalArgumentException, IllegalStateException
    {
        iGestureRecognizerInvoker.disableIntent(this, intent, context);
    }

    public final void disableType(GestureType type, GestureContext context) throws NullPointerException,
            IllegalArgumentException, IllegalStateException
    {
        iGestureRecognizerInvoker.disableType(this, type, context);
    }

    public final void enableIntent(GestureIntent intent, GestureContext context) throws NullPointerException,
            IllegalArgumentException, IllegalStateException
    {
        iGestureRecognizerInvoker.enableIntent(this, intent, context);
    }

    public final void enableType(GestureType type, GestureContext context) throws NullPointerException,
            IllegalArgumentException, IllegalStateException
    {
        iGestureRecognizerInvoker.enableType(this, type, context);
    }

    public final ConfigurationManager getConfigurationManager() throws IllegalStateException
    {
        return iGestureRecognizerInvoker.getConfigurationManager(this);
    }

    /**
     * Gets a decision delay when recognizing a gesture.
     * 
     * @see #setDecisionDelay
     * @see #resetDecisionDelay
     * @return the current decision delay in milliseconds
     * @exception IllegalStateException
     *                if engine has been destroyed
     */
    public final int getDecisionDelay() throws IllegalStateException
    {
        // Out-parameter: the native property read writes the delay into this Int32 through the
        // pointer.
        Int32 delay = new Int32();
        Library.getProperty(this.getEngine().getNativeReference(), this.getNativeReference(),
                VO_GESTURERECOGNIZER_PROP.VO_GESTURE_DECISION_DELAY.getValue(), new Pointer(delay));
        return delay.get();
    }

    /**
     * Sensitivity is set per geometry, not per gesture type.
     */
    public final float getDetectionSensitivity(GestureGeometry type) throws NullPointerException,
            IllegalArgumentException, IllegalStateException
    {
        return iGestureRecognizerInvoker.getDetectionSensitivity(this, type);
    }

    public final boolean isIntentEnabled(GestureIntent intent, GestureContext context) throws NullPointerException,
            IllegalArgumentException, IllegalStateException
    {
        return iGestureRecognizerInvoker.isIntentEnabled(this, intent, context);
    }

    public final boolean isTypeEnabled(GestureType type, GestureContext context) throws NullPointerException,
            IllegalArgumentException, IllegalStateException
    {
        return iGestureRecognizerInvoker.isTypeEnabled(this, type, context);
    }

    /**
     * Resets the decision delay setting to its default value.
     * 
     * @see #getDecisionDelay
     * @see #setDecisionDelay
     * @exception IllegalStateException
     *                if engine has been destroyed
     */
    public final void resetDecisionDelay() throws IllegalStateException
    {
        // Passing Pointer.NULL as the value restores the default instead of setting a specific
        // delay.
        Library.setProperty(this.getEngine().getNativeReference(), this.getNativeReference(),
                VO_GESTURERECOGNIZER_PROP.VO_GESTURE_DECISION_DELAY.getValue(), Pointer.NULL);
    }

    public final void setConfigurationManager(ConfigurationManager configurationManager) throws IllegalStateException
    {
        iGestureRecognizerInvoker.setConfigurationManager(this, configurationManager);
    }

    /**
     * Sets a decision delay when recognizing a gesture.
     * 
     * @param delay
     *            the decision delay in milliseconds, must be >= 0
     * @see #getDecisionDelay
     * @see #resetDecisionDelay
     * @exception IllegalStateException
     *                if engine has been destroyed
     * @exception IllegalArgumentException
     *                if delay is strictly negative
     */
    public final void setDecisionDelay(int delay) throws IllegalStateException, IllegalArgumentException
    {
        // Negative values are rejected before the native call; zero is accepted.
        if (delay < 0) {
            throw new IllegalArgumentException("invalid delay: must be >= 0");
        }
        // The value is copied into an Int32 so it can be passed by pointer.
        Int32 delayValue = new Int32();
        delayValue.set(delay);
        Library.setProperty(this.getEngine().getNativeReference(), this.getNativeReference(),
                VO_GESTURERECOGNIZER_PROP.VO_GESTURE_DECISION_DELAY.getValue(), new Pointer(delayValue));
    }

    public final void setDetectionSensitivity(GestureGeometry type, float sensitivity) throws NullPointerException,
            IllegalArgumentException, IllegalStateException
    {
        iGestureRecognizerInvoker.setDetectionSensitivity(this, type, sensitivity);
    }

    public final void setHandler(GestureHandler handler) throws IllegalStateException
    {
        iGestureRecognizerInvoker.setHandler(this, handler);
    }

    /**
     * One invoker is shared by all recognizers.
     */
    private static final IGestureRecognizerInvoker iGestureRecognizerInvoker = new IGestureRecognizerInvoker();

    static {
        // Runs once when the class loads, before any invoker call.
        ServiceInitializer.initialize();
    }
}
