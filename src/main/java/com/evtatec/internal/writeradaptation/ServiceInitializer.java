/*
 * Registers the three writer adaptation engine object classes with EngineObjectFactory, under
 * their type identifiers, when this class is initialized. The empty initialize method lets a
 * caller trigger that initialization by calling it. The registration runs only once per class
 * loader.
 */
package com.evtatec.internal.writeradaptation;

import com.evtatec.internal.engine.EngineObjectFactory;

public final class ServiceInitializer {
    private static Class writerAdaptationCollectorClass;
    private static Class writerAdaptationProfileClass;
    private static Class writerAdaptationTrainerClass;

    // registers the writer adaptation engine object types with the factory
    static {
        final int VO_WriterAdaptationCollector = VO_WRITERADAPTATION_T.VO_WriterAdaptationCollector.getValue();
        // The static class fields are still null when this block starts, so each class is loaded
        // here by name.
        if (writerAdaptationCollectorClass == null) {

            writerAdaptationCollectorClass = loadClass("com.evtatec.writeradaptation.WriterAdaptationCollector");
        }
        EngineObjectFactory.register(VO_WriterAdaptationCollector, writerAdaptationCollectorClass);

        final int VO_WriterAdaptationProfile = VO_WRITERADAPTATION_T.VO_WriterAdaptationProfile.getValue();
        if (writerAdaptationProfileClass == null) {

            writerAdaptationProfileClass = loadClass("com.evtatec.writeradaptation.WriterAdaptationProfile");

        }
        EngineObjectFactory.register(VO_WriterAdaptationProfile, writerAdaptationProfileClass);

        final int VO_WriterAdaptationTrainer = VO_WRITERADAPTATION_T.VO_WriterAdaptationTrainer.getValue();
        if (writerAdaptationTrainerClass == null) {

            writerAdaptationTrainerClass = loadClass("com.evtatec.writeradaptation.WriterAdaptationTrainer");

        }
        EngineObjectFactory.register(VO_WriterAdaptationTrainer, writerAdaptationTrainerClass);

    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked error, keeping it as the cause,
     * so that it can escape the static block. A missing class then makes initialization of
     * ServiceInitializer fail.
     */
    static Class loadClass(String argument) {
        try {
            return Class.forName(argument);
        } catch (final ClassNotFoundException exception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
        }
    }

    private ServiceInitializer() {
    }

    public static final void initialize() {
    }
}
