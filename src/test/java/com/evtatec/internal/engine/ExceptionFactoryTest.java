package com.evtatec.internal.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evtatec.engine.LimitExceededException;
import com.evtatec.engine.NoSuchFileException;
import com.evtatec.inksearch.MissingQueryException;
import com.evtatec.internal.inksearch.VO_INKSEARCH_ERR;

import org.junit.Test;

public class ExceptionFactoryTest {

    @Test
    public void errorCodesBecomeTheirExceptionsOrThoseOfTheirCategory() {
        assertTrue(ExceptionFactory.create(VO_ENGINE_ERR.VO_LIMIT_EXCEEDED.getValue()) instanceof LimitExceededException);
        assertTrue(ExceptionFactory.create(VO_ENGINE_ERR.VO_NO_SUCH_FILE.getValue()) instanceof NoSuchFileException);
        com.evtatec.internal.inksearch.ServiceInitializer.initialize();
        assertTrue(ExceptionFactory.create(VO_INKSEARCH_ERR.VO_MISSING_QUERY.getValue()) instanceof MissingQueryException);
        // a module code nobody registered keeps its category: an invalid state
        assertEquals(IllegalStateException.class, ExceptionFactory.create(VO_ENGINE_ERR.VO_INVALID_STATE.getValue() | 0x50000 | 7).getClass());
        assertEquals(RuntimeException.class, ExceptionFactory.create(0x7F00).getClass());
    }
}
