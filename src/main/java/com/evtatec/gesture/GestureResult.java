package com.evtatec.gesture;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.geometry.Point;
import com.evtatec.internal.gesture.IGestureResultInvoker;
import com.evtatec.internal.gesture.ServiceInitializer;

/**
 * The gesture result provides information about a gesture.
 * 
 * 
 */
public final class GestureResult extends EngineObject
{

    /**
     * Internal constructor.
     *
     * @throws NullPointerException
     * @throws IllegalArgumentException
     */
    GestureResult(Engine engine, long reference) throws NullPointerException, IllegalArgumentException
    {
        // Package-private; results are only obtained from GestureResults, never built directly.
        super(engine, reference);
    }

    /**
     * Gets the result's selection state after interaction of the user with the content objects.
     * 
     * @return a snapshot of the result's selection object.
     * @exception IllegalStateException
     *                if engine has been destroyed
     */
    public final EngineObject getAfterSelection() throws IllegalStateException
    {
        // Both selection getters return snapshots, so the state before and after the user's
        // interaction can be compared.
        return iGestureResultInvoker.getAfterSelection(this);
    }

    /**
     * Gets the result's selection state before interaction of the user with the content objects.
     * 
     * @return a snapshot of the result's selection object.
     * @exception IllegalStateException
     *                if engine has been destroyed
     */
    public final EngineObject getBeforeSelection() throws IllegalStateException
    {
        return iGestureResultInvoker.getBeforeSelection(this);
    }

    /**
     * @return the index of the first stroke
     * @exception IllegalStateException
     *                if engine has been destroyed
     */
    public final int getFirstStroke() throws IllegalStateException
    {
        // With getLastStroke this bounds the range of stroke indices covered by the gesture.
        return iGestureResultInvoker.getFirstStroke(this);
    }

    /**
     * @return the geometric type of the gesture
     * @exception IllegalStateException
     *                if engine has been destroyed
     */
    public final GestureGeometry getGeometry() throws IllegalStateException
    {
        return iGestureResultInvoker.getGeometry(this);
    }

    /**
     * @return the hot spot defined by the gesture
     * @exception IllegalStateException
     *                if engine has been destroyed
     */
    public final Point getHotSpot() throws IllegalStateException
    {
        // The hot spot is the point the gesture refers to, such as the position of an insert or
        // tap.
        return iGestureResultInvoker.getHotSpot(this);
    }

    /**
     * @return the gesture intent
     * @exception IllegalStateException
     *                if engine has been destroyed
     */
    public final GestureIntent getIntent() throws IllegalStateException
    {
        return iGestureResultInvoker.getIntent(this);
    }

    /**
     * @return the index of the last stroke
     * @exception IllegalStateException
     *                if engine has been destroyed
     */
    public final int getLastStroke() throws IllegalStateException
    {
        return iGestureResultInvoker.getLastStroke(this);
    }

    /**
     * @return the score of the gesture
     * @exception IllegalStateException
     *                if engine has been destroyed
     */
    public final float getScore() throws IllegalStateException
    {
        // The score comes straight from the invoker; this class does no scaling or range check.
        return iGestureResultInvoker.getScore(this);
    }

    /**
     * @return the selection on which the gesture is applied
     * @exception IllegalStateException
     *                if engine has been destroyed
     */
    public final EngineObject getSelection() throws IllegalStateException
    {
        // Unlike the before and after snapshots, this is the selection the gesture acts on.
        return iGestureResultInvoker.getSelection(this);
    }

    /**
     * @return the gesture type
     * @exception IllegalStateException
     *                if engine has been destroyed
     */
    public final GestureType getType() throws IllegalStateException
    {
        return iGestureResultInvoker.getType(this);
    }

    /**
     * One invoker is shared by all result objects.
     */
    private static final IGestureResultInvoker iGestureResultInvoker = new IGestureResultInvoker();

    static {
        // Runs once when the class loads, before any invoker call.
        ServiceInitializer.initialize();
    }
}
