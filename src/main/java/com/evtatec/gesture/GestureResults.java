package com.evtatec.gesture;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.internal.gesture.IGestureResultsInvoker;
import com.evtatec.internal.gesture.ServiceInitializer;

/**
 * The gesture results provide information about multiple gestures detected in a gesture session.
 * 
 */
public final class GestureResults extends EngineObject
{

    /**
     * Internal constructor.
     *
     * @throws NullPointerException
     * @throws IllegalArgumentException
     */
    GestureResults(Engine engine, long reference) throws NullPointerException, IllegalArgumentException
    {
        // Package-private; instances wrap native handles passed to the results callback.
        super(engine, reference);
    }

    /**
     * Gets the gesture result corresponding to the specified index.
     * <p>
     * If index is out of limit, IndexOutOfBounds is thrown.
     * 
     * @param index
     *            the index of the result
     * @return the result corresponding to the specified index
     * @exception IllegalStateException
     *                if engine has been destroyed
     * @exception IndexOutOfBoundsException
     *                if the index is out of range
     * @exception LimitExceededException
     *                if the maximum number of results in the engine has been reached
     */
    public final GestureResult getAt(int index) throws IllegalStateException, IndexOutOfBoundsException,
            LimitExceededException
    {
        // Valid indices run from 0 to getCount() - 1; for example, a count of 3 allows 0, 1 and 2.
        return iGestureResultsInvoker.getAt(this, index);
    }

    /**
     * @return the count of gesture results
     * @exception IllegalStateException
     *                if engine has been destroyed
     */
    public final int getCount() throws IllegalStateException
    {
        return iGestureResultsInvoker.getCount(this);
    }

    private static final IGestureResultsInvoker iGestureResultsInvoker = new IGestureResultsInvoker();

    static {
        // Runs once when the class loads, before any invoker call.
        ServiceInitializer.initialize();
    }
}
