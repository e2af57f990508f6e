/*
 * Registers the ink object classes with EngineObjectFactory, each under its type tag from
 * VO_INK_T, so the factory can map an engine type tag to a Java class. The registrations run in a
 * static initializer while initialize() is empty, so calling it only forces class initialization.
 * The JVM runs that block once per class loader, and later calls do nothing further.
 */
package com.evtatec.internal.ink;

import com.evtatec.ink.ArcPrimitive;
import com.evtatec.ink.Glyph;
import com.evtatec.ink.Ink;
import com.evtatec.ink.InkIntervals;
import com.evtatec.ink.InkSegment;
import com.evtatec.ink.InkSelection;
import com.evtatec.ink.InkStroke;
import com.evtatec.ink.InkStrokeBuilder;
import com.evtatec.ink.InkStrokeFormat;
import com.evtatec.ink.InkStrokeFormatBuilder;
import com.evtatec.ink.InkTagIterator;
import com.evtatec.ink.LinePrimitive;
import com.evtatec.internal.engine.EngineObjectFactory;

public final class ServiceInitializer
{
    /**
     * The private constructor stops instantiation, leaving only the static members to use.
     */
    private ServiceInitializer()
    {
        // hidden
    }

    /**
     * Call this before the factory has to resolve ink tags. The body can stay empty because
     * invoking a static method initializes the class, which runs the registrations below.
     */
    public static final void initialize()
    {
        // nothing to do
    }

    /**
     * Each inner block reads one tag and registers one class, covering all twelve VO_INK_T
     * constants. The separate braces keep each tag variable local to its own pair.
     */
    static
    {
        {
            int tag = VO_INK_T.VO_InkStrokeFormat.getValue();
            EngineObjectFactory.register(tag, InkStrokeFormat.class);
        }
        {
            int tag = VO_INK_T.VO_InkStrokeFormatBuilder.getValue();
            EngineObjectFactory.register(tag, InkStrokeFormatBuilder.class);
        }
        {
            int tag = VO_INK_T.VO_InkStroke.getValue();
            EngineObjectFactory.register(tag, InkStroke.class);
        }
        {
            int tag = VO_INK_T.VO_InkStrokeBuilder.getValue();
            EngineObjectFactory.register(tag, InkStrokeBuilder.class);
        }
        {
            int tag = VO_INK_T.VO_Ink.getValue();
            EngineObjectFactory.register(tag, Ink.class);
        }
        {
            int tag = VO_INK_T.VO_InkIntervals.getValue();
            EngineObjectFactory.register(tag, InkIntervals.class);
        }
        {
            int tag = VO_INK_T.VO_InkSegment.getValue();
            EngineObjectFactory.register(tag, InkSegment.class);
        }
        {
            int tag = VO_INK_T.VO_InkSelection.getValue();
            EngineObjectFactory.register(tag, InkSelection.class);
        }
        {
            int tag = VO_INK_T.VO_InkTagIterator.getValue();
            EngineObjectFactory.register(tag, InkTagIterator.class);
        }
        {
            int tag = VO_INK_T.VO_Glyph.getValue();
            EngineObjectFactory.register(tag, Glyph.class);
        }
        {
            int tag = VO_INK_T.VO_ArcPrimitive.getValue();
            EngineObjectFactory.register(tag, ArcPrimitive.class);
        }
        {
            int tag = VO_INK_T.VO_LinePrimitive.getValue();
            EngineObjectFactory.register(tag, LinePrimitive.class);
        }
    }
}
