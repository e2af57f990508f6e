package com.evtatec.document;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Command related to actions executed by worker threads.
 * 
 */
public class AsyncCommand extends TypeSafeEnum {
    /**
     * Kept fixed so serialized forms of these constants stay compatible while the class shape is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Should be followed by a request to serialize.
     */
    public static final AsyncCommand SAVE = new AsyncCommand();

    /**
     * Should be followed by a request to change the storage.
     */
    public static final AsyncCommand SAVE_AS = new AsyncCommand();

    /**
     * Should be followed by a request to serialize.
     */
    public static final AsyncCommand SAVE_TO_TEMP = new AsyncCommand();

    /**
     * Should be followed by a request to unserialize.
     */
    public static final AsyncCommand DISCARD_CHANGES = new AsyncCommand();

    /**
     * Request to retrieve metadata.
     */
    public static final AsyncCommand GET_METADATA = new AsyncCommand();

    /**
     * Should be followed by a request to serialize.
     */
    public static final AsyncCommand SET_METADATA = new AsyncCommand();

    /**
     * Request to retrieve ink.
     */
    public static final AsyncCommand GET_INK = new AsyncCommand();

    /**
     * Request to retrieve layouts.
     */
    public static final AsyncCommand GET_LAYOUT = new AsyncCommand();

    /**
     * Request to retrieve contents.
     */
    public static final AsyncCommand GET_CONTENT = new AsyncCommand();

    /**
     * Should be followed by a request to serialize.
     */
    public static final AsyncCommand PASTE = new AsyncCommand();

    /**
     * Should be followed by a request to serialize.
     */
    public static final AsyncCommand ADD_OBJECT = new AsyncCommand();

    /**
     * Request to retrieve an extracted object.
     */
    public static final AsyncCommand EXTRACT_OBJECT_TO = new AsyncCommand();

    /**
     * Tells the layout engine to import a page.
     */
    public static final AsyncCommand IMPORT_PAGE = new AsyncCommand();

    static {
        // Static initializers run in textual order. This block must stay below every constant, or
        // buildRegistries would run while the later fields are still null. New constants go above
        // it.
        buildRegistries(AsyncCommand.class);
    }

    /**
     * AsyncCommand contructor.
     * 
     */
    private AsyncCommand() {
    }

}
