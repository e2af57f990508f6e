/*
 * Bridges Java callers to a native engine's content-field interface. Each public method resolves
 * the engine handle, the target's native pointer and the interface table for IFACE, packs its
 * arguments into a ParameterList subclass, and invokes numbered functions of that interface.
 * Boolean-returning functions signal failure with false and pointer-returning ones with 0, and
 * either case is passed to Library.getError with the engine handle. Strings travel as voString
 * records holding UTF-8 bytes and a byte count. Reading text takes two calls: the first, with byte
 * counts of zero, learns the sizes, and the second, with allocated buffers attached, receives the
 * bytes.
 */
package com.evtatec.internal.document;

import com.evtatec.document.ContentFieldConfiguration;
import com.evtatec.document.ContentFieldType;
import com.evtatec.engine.EngineObject;
import com.evtatec.internal.engine.Int32;
import com.evtatec.internal.engine.Int8;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.TypeSafeEnum;
import com.evtatec.internal.engine.voString;

import java.io.UnsupportedEncodingException;

public final class IContentFieldInvoker {
    /**
     * Function indices within the content-field interface, passed as the selector to
     * Library.invoke*InterfaceFunction. Each value must match the position the native interface
     * expects, so renumbering one changes which native function every call using it reaches.
     */
    private final static int GET_TYPE           = 0;
    private final static int GET_ID             = 1;
    private final static int CLEAR              = 2;
    private final static int ADD_ITEMS          = 3;
    private final static int REMOVE_ITEMS       = 4;
    private final static int GET_RESULT         = 5;
    private final static int ADD_GUIDE          = 6;
    private final static int GET_GUIDE          = 7;
    private final static int GET_GUIDES         = 8;
    private final static int SET_CONFIGURATION  = 9;
    private final static int GET_CONFIGURATION  = 10;
    /**
     * Interface identifier, resolved once at class initialisation and passed to
     * Library.getInterface on every call to find the content-field function table for a target.
     */
    private static final int IFACE = VO_DOCUMENT_I.VO_IContentField.getValue();

    
    public IContentFieldInvoker() { }
    
    
    public final ContentFieldType getType(EngineObject target) {
        final long engine = target.getEngine().getNativeReference();
        final long ptr = target.getNativeReference();
        // The lookup is repeated on every call because the class keeps no instance state and
        // caches no handles.
        final long iface = Library.getInterface(engine, ptr, IFACE);

        // Out-parameter that the engine writes the raw type code into, through the pointer stored
        // in GetTypeParameters.type.
        Int32 contentFieldType = new Int32();
        
        GetTypeParameters value = new GetTypeParameters();
        value.engine.set(engine);
        value.target.set(ptr);
        value.type.set(contentFieldType);
        
        boolean success = Library.invokeBooleanInterfaceFunction(engine, iface, GET_TYPE, value);
        
        if (!success) {
            Library.getError(engine);
        }
        
        // TypeSafeEnum.valueOf returns an array of matches for the raw code. The assert, checked
        // only when assertions are enabled, expects exactly one ContentFieldType.
        TypeSafeEnum[] temp = ContentFieldType.valueOf(ContentFieldType.class, contentFieldType.get());
        assert (temp != null && temp.length == 1 && temp[0] != null && temp[0] instanceof ContentFieldType);
        return (ContentFieldType)temp[0];
    }
    
    /**
     * Returns the field's identifier decoded as UTF-8, or "" when the engine reports a byte count
     * of 0, in which case the second native call is skipped.
     */
    public final String getId(EngineObject target) {
        final long engine = target.getEngine().getNativeReference();
        final long ptr = target.getNativeReference();
        final long iface = Library.getInterface(engine, ptr, IFACE);
        
        voString output = new voString();
        // A zero byte count with no buffer attached asks the engine only to write the required
        // size back into byteCount.
        output.byteCount.set(0);
        
        DefaultWithStringParameters value = new DefaultWithStringParameters();
        value.engine.set(engine);
        value.target.set(ptr);
        value.charset.set(0);
        value.string.set(output);
        
        // First call only reports the length; the second one fills the buffer
        boolean success = Library.invokeBooleanInterfaceFunction(engine, iface, GET_ID, value);
        
        if (!success) {
            Library.getError(engine);
        }
        
        // byteCount now holds the size the engine reported. For a 5-byte id this is 5, so a
        // 5-element Int8 array is allocated below.
        int length = (int)output.byteCount.get();
        
        String id = null;
        
        if (length == 0) {
            id = "";
        } else {
            Int8[] bytes = Int8.newArray(length);
            // Points the string record at element 0 of the new array for the second call to fill.
            // The same parameter list and voString are reused, so byteCount still carries the
            // reported length.
            output.bytes.set(bytes[0]);
            
            success = Library.invokeBooleanInterfaceFunction(engine, iface, GET_ID, value);
            
            if (!success) {
                Library.getError(engine);
            }

            try {
                // UTF-8 is a charset every JVM must support, so the catch branch cannot run.
                id = new String(Int8.toByteArray(bytes), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new AssertionError("unreachable code");
            }
        }

        return id;
    }
    
    /**
     * Asks the engine to empty the field. Only success or failure comes back.
     */
    public final void clear(EngineObject target) {
        final long engine = target.getEngine().getNativeReference();
        final long ptr = target.getNativeReference();
        final long iface = Library.getInterface(engine, ptr, IFACE);
        
        DefaultParameters value = new DefaultParameters();
        value.engine.set(engine);
        value.target.set(ptr);
        
        boolean success = Library.invokeBooleanInterfaceFunction(engine, iface, CLEAR, value);
        
        if (!success) {
            Library.getError(engine);
        }
    }
    
    /**
     * Only the native pointer of items is passed, and the engine handle comes from target alone. A
     * null items throws NullPointerException before any native call. addItems and removeItems
     * differ only in the function index.
     */
    public final void addItems(EngineObject target, EngineObject items) {
        final long engine = target.getEngine().getNativeReference();
        final long ptr = target.getNativeReference();
        final long itemsPtr = items.getNativeReference();
        final long iface = Library.getInterface(engine, ptr, IFACE);
        
        AddRemoveItemsParameters value = new AddRemoveItemsParameters();
        value.engine.set(engine);
        value.target.set(ptr);
        value.items.set(itemsPtr);
        
        boolean success = Library.invokeBooleanInterfaceFunction(engine, iface, ADD_ITEMS, value);
        
        if (!success) {
            Library.getError(engine);
        }
    }
    
    /**
     * Mirrors addItems with REMOVE_ITEMS and the same parameter layout.
     */
    public final void removeItems(EngineObject target, EngineObject items) {
        final long engine = target.getEngine().getNativeReference();
        final long ptr = target.getNativeReference();
        final long itemsPtr = items.getNativeReference();
        final long iface = Library.getInterface(engine, ptr, IFACE);
        
        AddRemoveItemsParameters value = new AddRemoveItemsParameters();
        value.engine.set(engine);
        value.target.set(ptr);
        value.items.set(itemsPtr);
        
        boolean success = Library.invokeBooleanInterfaceFunction(engine, iface, REMOVE_ITEMS, value);
        
        if (!success) {
            Library.getError(engine);
        }
    }
    
    /**
     * Returns the raw native pointer from GET_RESULT without wrapping it. A 0 result is reported
     * through Library.getError, and that 0 is then still returned.
     */
    public final long getResult(EngineObject target) {
        final long engine = target.getEngine().getNativeReference();
        final long ptr = target.getNativeReference();
        final long iface = Library.getInterface(engine, ptr, IFACE);
        
        DefaultParameters value = new DefaultParameters();
        value.engine.set(engine);
        value.target.set(ptr);
        
        long documentPtr = Library.invokePointerInterfaceFunction(engine, iface, GET_RESULT, value);
        
        if (documentPtr == 0) {
            Library.getError(engine);
        }
        
        return documentPtr;
    }
    
    /**
     * Encodes guideId as UTF-8 into a voString and sends it to ADD_GUIDE. A null guideId throws
     * NullPointerException from getBytes.
     */
    public final void addGuide(EngineObject target, String guideId) {
        final long engine = target.getEngine().getNativeReference();
        final long ptr = target.getNativeReference();
        final long iface = Library.getInterface(engine, ptr, IFACE);
        
        voString idValue = new voString();
        try {
            byte[] bytes = guideId.getBytes("UTF-8");
            Int8[] int8 = Int8.newArray(bytes);
            // Guards against reading element 0 of the conversion for an empty id, so "" sends no
            // bytes pointer and byteCount 0. For example, "ab" gives 2 bytes: bytes points at
            // int8[0] and byteCount is 2.
            if (bytes.length > 0) {
                idValue.bytes.set(int8[0]);
            }
            idValue.byteCount.set(bytes.length);
        } catch(UnsupportedEncodingException e) {
            throw new AssertionError("Non conforming JVM");
        }
        
        DefaultWithStringParameters value = new DefaultWithStringParameters();
        value.engine.set(engine);
        value.target.set(ptr);
        value.charset.set(0);
        value.string.set(idValue);
        
        boolean success = Library.invokeBooleanInterfaceFunction(engine, iface, ADD_GUIDE, value);
        
        if (!success) {
            Library.getError(engine);
        }
    }
    
    /**
     * Looks up one guide by id, using the same UTF-8 voString encoding as addGuide, and returns
     * its native pointer. A result of 0 means failure.
     */
    public final long getGuide(EngineObject target, String guideId) {
        final long engine = target.getEngine().getNativeReference();
        final long ptr = target.getNativeReference();
        final long iface = Library.getInterface(engine, ptr, IFACE);
        
        DefaultWithStringParameters value = new DefaultWithStringParameters();
        value.engine.set(engine);
        value.target.set(ptr);
        value.charset.set(0);
        voString idValue = new voString();
        try {
            byte[] bytes = guideId.getBytes("UTF-8");
            Int8[] int8 = Int8.newArray(bytes);
            if (bytes.length > 0) {
                idValue.bytes.set(int8[0]);
            }
            idValue.byteCount.set(bytes.length);
        } catch(UnsupportedEncodingException e) {
            throw new AssertionError("Non conforming JVM");
        }
        value.string.set(idValue);
        
        long guidePtr = Library.invokePointerInterfaceFunction(engine, iface, GET_GUIDE, value);
        
        if (guidePtr == 0) {
            Library.getError(engine);
        }
        
        return guidePtr;
    }
    
    /**
     * Returns the native pointer of the field's guide collection. As in getResult, a 0 result goes
     * to Library.getError and is still returned.
     */
    public final long getGuides(EngineObject target) {
        final long engine = target.getEngine().getNativeReference();
        final long ptr = target.getNativeReference();
        final long iface = Library.getInterface(engine, ptr, IFACE);
        
        DefaultParameters value = new DefaultParameters();
        value.engine.set(engine);
        value.target.set(ptr);

        long guidesPtr = Library.invokePointerInterfaceFunction(engine, iface, GET_GUIDES, value);
        
        if (guidesPtr == 0) {
            Library.getError(engine);
        }
        
        return guidesPtr;
    }
    
    /**
     * Sends all three configuration strings in one call. A null string leaves its parameter slot
     * unset, while "" is sent with byteCount 0. A null target is rejected explicitly, and a null
     * configuration throws NullPointerException at the first getter.
     */
    public final void setConfiguration(EngineObject target, ContentFieldConfiguration configuration) {
        if (target == null) {
            throw new NullPointerException("invalid target: null is not allowed");
        }

        final long engine = target.getEngine().getNativeReference();
        final long ptr = target.getNativeReference();
        final long iface = Library.getInterface(engine, ptr, IFACE);

        SetGetConfigurationParameters value = new SetGetConfigurationParameters();
        value.engine.set(engine);
        value.target.set(ptr);
        value.charset.set(0);

        // The three blocks below repeat the same encode-and-attach steps. Change them together if
        // the string encoding changes.
        if (configuration.getBundleName() != null) {
            try {
                byte[] bytes = configuration.getBundleName().getBytes("UTF-8");
                voString bundleNameValue = new voString();
                Int8[] int8 = Int8.newArray(bytes);
                if (bytes.length > 0) {
                    bundleNameValue.bytes.set(int8[0]);
                }
                bundleNameValue.byteCount.set(bytes.length);
                value.bundleName.set(bundleNameValue);
            } catch (UnsupportedEncodingException e) {
                throw new AssertionError("Non conforming JVM");
            }
        }

        if (configuration.getConfigurationName() != null) {
            try {
                byte[] bytes = configuration.getConfigurationName().getBytes("UTF-8");
                voString configurationNameValue = new voString();
                Int8[] int8 = Int8.newArray(bytes);
                if (bytes.length > 0) {
                    configurationNameValue.bytes.set(int8[0]);
                }
                configurationNameValue.byteCount.set(bytes.length);
                value.configurationName.set(configurationNameValue);
            } catch (UnsupportedEncodingException e) {
                throw new AssertionError("Non conforming JVM");
            }
        }

        if (configuration.getConfigurationScript() != null) {
            try {
                byte[] bytes = configuration.getConfigurationScript().getBytes("UTF-8");
                voString configurationScriptValue = new voString();
                Int8[] int8 = Int8.newArray(bytes);
                if (bytes.length > 0) {
                    configurationScriptValue.bytes.set(int8[0]);
                }
                configurationScriptValue.byteCount.set(bytes.length);
                value.configurationScript.set(configurationScriptValue);
            } catch (UnsupportedEncodingException e) {
                throw new AssertionError("Non conforming JVM");
            }
        }

        boolean success = Library.invokeBooleanInterfaceFunction(engine, iface, SET_CONFIGURATION, value);
        
        if (!success) {
            Library.getError(engine);
        }
    }
    
    /**
     * Returns null when the engine reports all three byte counts as 0. Otherwise it builds a
     * ContentFieldConfiguration in which any zero-length part becomes null rather than "", unlike
     * getId.
     */
    public final ContentFieldConfiguration getConfiguration(EngineObject target) {
        if (target == null) {
            throw new NullPointerException("invalid target: null is not allowed");
        }
        
        final long engine = target.getEngine().getNativeReference();
        final long ptr = target.getNativeReference();
        final long iface = Library.getInterface(engine, ptr, IFACE);
        
        SetGetConfigurationParameters value = new SetGetConfigurationParameters();
        value.engine.set(engine);
        value.target.set(ptr);

        voString bundleNameValue = new voString();
        bundleNameValue.byteCount.set(0);
        value.bundleName.set(bundleNameValue);

        voString configurationNameValue = new voString();
        configurationNameValue.byteCount.set(0);
        value.configurationName.set(configurationNameValue);

        voString configurationScriptValue = new voString();
        configurationScriptValue.byteCount.set(0);
        value.configurationScript.set(configurationScriptValue);

        // First call only reports the lengths; the second one fills the buffers
        boolean success = Library.invokeBooleanInterfaceFunction(engine, iface, GET_CONFIGURATION, value);
        
        if (!success) {
            Library.getError(engine);
        }
        
        // Example: counts of 3, 0 and 10 allocate buffers only for the bundle name and the script.
        // The configuration name stays null, and the second call fills the 3-byte and 10-byte
        // buffers.
        int bundleNameLength = (int)bundleNameValue.byteCount.get();
        int configurationNameLength = (int)configurationNameValue.byteCount.get();
        int configurationScriptLength = (int)configurationScriptValue.byteCount.get();
        
        ContentFieldConfiguration configuration = null;
        // When every count is 0 the second native call is skipped entirely, since there would be
        // nothing to fill.
        if (bundleNameLength != 0 || configurationNameLength != 0 || configurationScriptLength != 0) {
            Int8[] bundleNameBytes = null;
            if (bundleNameLength > 0) {
                bundleNameBytes = Int8.newArray(bundleNameLength);
                bundleNameValue.bytes.set(bundleNameBytes[0]);
            }

            Int8[] configurationNameBytes = null;
            if (configurationNameLength > 0) {
                configurationNameBytes = Int8.newArray(configurationNameLength);
                configurationNameValue.bytes.set(configurationNameBytes[0]);
            }

            Int8[] configurationScriptBytes = null;
            if (configurationScriptLength > 0) {
                configurationScriptBytes = Int8.newArray(configurationScriptLength);
                configurationScriptValue.bytes.set(configurationScriptBytes[0]);
            }

            // The same parameter list is reused, so each voString keeps its reported count
            // alongside the newly attached buffer, and any part left without a buffer still
            // reports 0.
            success = Library.invokeBooleanInterfaceFunction(engine, iface, GET_CONFIGURATION, value);

            if (!success) {
                Library.getError(engine);
            }

            try {
                // A part whose buffer was never allocated maps straight to null. Only the parts
                // that received bytes are decoded as UTF-8.
                String bundleName =
                    bundleNameBytes == null ? null : new String(Int8.toByteArray(bundleNameBytes), "UTF-8");
                String configurationName =
                    configurationNameBytes == null ? null : new String(Int8.toByteArray(configurationNameBytes), "UTF-8");
                String configurationScript =
                    configurationScriptBytes == null ? null : new String(Int8.toByteArray(configurationScriptBytes), "UTF-8");
                configuration = new ContentFieldConfiguration(bundleName, configurationName, configurationScript);
            } catch (UnsupportedEncodingException e) {
                throw new AssertionError("unreachable code");
            }
        }
        
        return configuration;
    }



    /**
     * Argument layout holding only the engine handle and target pointer, used by clear, getResult
     * and getGuides.
     */
    private final static class DefaultParameters extends ParameterList {
        final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
        final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();

        private DefaultParameters() {
            super();
        }
    }



    /**
     * Adds an out-pointer to the Int32 that receives the type code. Used only by getType.
     */
    private final static class GetTypeParameters extends ParameterList {
        final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
        final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
        final ParameterList.Pointer type = new ParameterList.Pointer();

        private GetTypeParameters() {
            super();
        }
    }


    /**
     * Holds the engine, the target, a charset slot that every caller sets to 0, and a pointer to
     * one voString. Used by getId, addGuide and getGuide.
     */
    private final static class DefaultWithStringParameters extends ParameterList {
        final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
        final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
        final ParameterList.OpaquePointer charset = new ParameterList.OpaquePointer();
        final ParameterList.Pointer string = new ParameterList.Pointer();

        private DefaultWithStringParameters() {
            super();
        }
    }


    /**
     * Holds the engine, the target and the native pointer of the item collection. Shared by
     * addItems and removeItems.
     */
    private final static class AddRemoveItemsParameters extends ParameterList {
        final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
        final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
        final ParameterList.OpaquePointer items = new ParameterList.OpaquePointer();
        
        private AddRemoveItemsParameters() {
            super();
        }
    }


    /**
     * Carries three voString pointers for the configuration parts. setConfiguration fills only the
     * non-null parts, while getConfiguration attaches all three for the size-then-fill exchange.
     */
    private final static class SetGetConfigurationParameters extends ParameterList {
        final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
        final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
        final ParameterList.OpaquePointer charset = new ParameterList.OpaquePointer();
        final ParameterList.Pointer bundleName = new ParameterList.Pointer();
        final ParameterList.Pointer configurationName = new ParameterList.Pointer();
        final ParameterList.Pointer configurationScript = new ParameterList.Pointer();

        private SetGetConfigurationParameters() {
            super();
        }
    }

}
