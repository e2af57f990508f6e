package com.evtatec.configurationmanager;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.IOFailureException;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.engine.NoSuchFileException;
import com.evtatec.engine.OutOfMemoryException;
import com.evtatec.internal.configurationmanager.IConfigurationManagerInvoker;
import com.evtatec.internal.configurationmanager.VO_CONFIGURATIONMANAGER_T;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ServiceInitializer;

/**
 * Configuration manager class
 * 
 */
public final class ConfigurationManager extends EngineObject {
    /**
     * One invoker is shared by every manager. Each call passes the target object, so no
     * per-instance invoker is needed.
     */
    private static final IConfigurationManagerInvoker iConfigurationManagerInvoker = new IConfigurationManagerInvoker();

    static {
        // Runs once when the class loads, so the service is initialized before create or any
        // instance method reaches the invoker.
        ServiceInitializer.initialize();
    }

    /**
     * Package-private, so outside code obtains a manager through create rather than wrapping an
     * arbitrary native reference.
     */
    ConfigurationManager(final Engine parentEngine, final long reference) throws NullPointerException, IllegalArgumentException {
        super(parentEngine, reference);
    }

    /** Creates a configuration manager object.
    * @param engine parent engine
    */
    public static final ConfigurationManager create(final Engine engine) throws NullPointerException, IllegalStateException, LimitExceededException, OutOfMemoryException {
        // Checked before engine.getNativeReference() is called, so a null engine fails with this
        // message instead of a bare dereference error.
        if (engine == null) {
            throw new NullPointerException("invalid parent engine: null is not allowed");
        }
        // The native object is created before the wrapper. If createObject throws, no
        // ConfigurationManager instance exists.
        return new ConfigurationManager(engine, Library.createObject(engine.getNativeReference(), VO_CONFIGURATIONMANAGER_T.VO_ConfigurationManager.getValue()));
    }

    /**
     * Lets the configuration manager search into the input directory
     * @param dirName the directory to add to the search list
     */
    public final void addSearchDir(final String dirName) throws NullPointerException, IllegalArgumentException, IllegalStateException {
        // The null test must come before the length test, because calling length() on null would
        // throw without a descriptive message.
        if (dirName == null) {
            throw new NullPointerException("invalid directory name: null is not allowed");
        }
        // Null gives NullPointerException and empty gives IllegalArgumentException. Callers
        // relying on the exception type must keep this split.
        if (dirName.length() == 0) {
            throw new IllegalArgumentException("invalid directory name: empty string is not allowed");
        }
        iConfigurationManagerInvoker.addSearchDir(this, dirName);
    }

    /**
     * Clear the configuration manager objects search list
     */
    public final void clearSearchPath() throws IllegalStateException {
        iConfigurationManagerInvoker.clearSearchPath(this);
    }

    /**
     * Applies the given configuration to the given object
     * @param bundleName the configuration bundle
     * @param configurationName the configuration name
     * @param configurable the object to be configured
     */
    public final void configure(final String bundleName, final String configurationName, final EngineObject configurable) throws NullPointerException, IllegalArgumentException, IllegalStateException, IOFailureException, NoSuchFileException {
        // Arguments are checked in declaration order, so when several are bad, the first one
        // decides which exception is thrown.
        if (bundleName == null) {
            throw new NullPointerException("invalid bundle name: null is not allowed");
        }
        if (bundleName.length() == 0) {
            throw new IllegalArgumentException("invalid bundle name: empty string is not allowed");
        }
        if (configurationName == null) {
            throw new NullPointerException("invalid configuration name: null is not allowed");
        }
        if (configurationName.length() == 0) {
            throw new IllegalArgumentException("invalid configuration name: empty string is not allowed");
        }
        if (configurable == null) {
            throw new NullPointerException("invalid configurable: null is not allowed");
        }
        // Only reached with three non-empty, non-null arguments. IOFailureException and
        // NoSuchFileException can come from the invoker itself.
        iConfigurationManagerInvoker.configure(this, bundleName, configurationName, configurable);
    }

    /**
     * Instantiate a new instance of Configurer
     * @param configurable the object to configure
     * @return the instance of the new configurer
     */
    public final Configurer createConfigurer(final EngineObject configurable) throws NullPointerException, IllegalArgumentException, IllegalStateException, LimitExceededException {
        if (configurable == null) {
            throw new NullPointerException("invalid configurable: null is not allowed");
        }
        // LimitExceededException comes from the invoker, not from the checks above.
        return iConfigurationManagerInvoker.createConfigurer(this, configurable);
    }

    /**
     * Returns the plain text script corresponding to the input Configuration
     * @param bundleName the configuration bundle
     * @param configurationName the configuration name
     * @return configuration script
     */
    public final String getConfigurationScript(final String bundleName, final String configurationName) throws NullPointerException, IllegalArgumentException, IllegalStateException {
        // Same validation as configure, minus the configurable argument.
        if (bundleName == null) {
            throw new NullPointerException("invalid bundle name: null is not allowed");
        }
        if (bundleName.length() == 0) {
            throw new IllegalArgumentException("invalid bundle name: empty string is not allowed");
        }
        if (configurationName == null) {
            throw new NullPointerException("invalid configuration name: null is not allowed");
        }
        if (configurationName.length() == 0) {
            throw new IllegalArgumentException("invalid configuration name: empty string is not allowed");
        }
        return iConfigurationManagerInvoker.getConfigurationScript(this, bundleName, configurationName);
    }

    /**
     * Returns the type of the input configuration
     * @param bundleName the configuration bundle
     * @param configurationName the configuration name
     * @return configuration the configuration type
     */
    public final ConfigurationType getConfigurationType(final String bundleName, final String configurationName) throws NullPointerException, IllegalArgumentException, IllegalStateException {
        // Same bundle and configuration checks as getConfigurationScript.
        if (bundleName == null) {
            throw new NullPointerException("invalid bundle name: null is not allowed");
        }
        if (bundleName.length() == 0) {
            throw new IllegalArgumentException("invalid bundle name: empty string is not allowed");
        }
        if (configurationName == null) {
            throw new NullPointerException("invalid configuration name: null is not allowed");
        }
        if (configurationName.length() == 0) {
            throw new IllegalArgumentException("invalid configuration name: empty string is not allowed");
        }
        return iConfigurationManagerInvoker.getConfigurationType(this, bundleName, configurationName);
    }

    /**
     * Returns the value associated to the variable
     * This allows to retrieve environment variables currently set in the configuration manager
     * @param name the variable name
     * @return value variable value if found
     */
    public final String getEnv(final String name) throws NullPointerException, IllegalArgumentException, IllegalStateException {
        // An empty variable name is rejected here, before any lookup.
        if (name == null) {
            throw new NullPointerException("invalid name: null is not allowed");
        }
        if (name.length() == 0) {
            throw new IllegalArgumentException("invalid name: empty string is not allowed");
        }
        return iConfigurationManagerInvoker.getEnv(this, name);
    }

    /**
     * List available configuration bundles
     * This allows to enumerate the configuration bundles available to the configuration manager
     * @return bundle names
     */
    public final String[] listBundles() throws IllegalStateException {
        // Takes no arguments, so only IllegalStateException from the invoker can surface.
        return iConfigurationManagerInvoker.listBundles(this);
    }

    /**
     * Lists the configurations names of a bundle
     * @param bundleName the configuration bundle
     * @return configuration names
     */
    public final String[] listConfigurations(final String bundleName) throws NullPointerException, IllegalArgumentException, IllegalStateException {
        // Bundle name rules match those of configure.
        if (bundleName == null) {
            throw new NullPointerException("invalid bundle name: null is not allowed");
        }
        if (bundleName.length() == 0) {
            throw new IllegalArgumentException("invalid bundle name: empty string is not allowed");
        }
        return iConfigurationManagerInvoker.listConfigurations(this, bundleName);
    }

    /**
     * Sets the value of an environment variable
     * This allows to set environment variables in the configuration manager.
     * @param name the variable name
     * @param value the variable value to be set
     */
    public final void setEnv(final String name, final String value) throws NullPointerException, IllegalArgumentException, IllegalStateException {
        // Only the name is validated.
        if (name == null) {
            throw new NullPointerException("invalid name: null is not allowed");
        }
        if (name.length() == 0) {
            throw new IllegalArgumentException("invalid name: empty string is not allowed");
        }
        // The value is passed as given, including null or an empty string.
        iConfigurationManagerInvoker.setEnv(this, name, value);
    }
}
