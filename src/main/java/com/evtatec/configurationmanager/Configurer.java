package com.evtatec.configurationmanager;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.IOFailureException;
import com.evtatec.engine.NoSuchFileException;
import com.evtatec.internal.configurationmanager.IConfigurerInvoker;
import com.evtatec.internal.engine.ServiceInitializer;

/**
 * Configurer class
 * 
 */
public final class Configurer extends EngineObject {
    /**
     * One invoker is shared by every Configurer. Each call passes the target object.
     */
    private static final IConfigurerInvoker iConfigurerInvoker = new IConfigurerInvoker();

    static {
        // Runs once at class load, so the service is initialized before any Configurer method
        // reaches the invoker.
        ServiceInitializer.initialize();
    }

    /**
     * Package-private; callers get a Configurer from ConfigurationManager.createConfigurer.
     */
    Configurer(final Engine parentEngine, final long reference) throws NullPointerException, IllegalArgumentException {
        super(parentEngine, reference);
    }

    /**
     * Apply a configuration on the the referenced object
     * @param bundleName the configuration bundle
     * @param configurationName the configuration name
     */
    public final void apply(final String bundleName, final String configurationName) throws NullPointerException, IllegalArgumentException, IllegalStateException, IOFailureException, NoSuchFileException {
        // Same name rules as ConfigurationManager.configure. The object to configure is already
        // bound to this Configurer.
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
        // IOFailureException and NoSuchFileException can come from the invoker.
        iConfigurerInvoker.apply(this, bundleName, configurationName);
    }

    /**
     * Clear messages from the configurer object
     */
    public final void clearMessages() throws IllegalStateException {
        // Takes no arguments. Only IllegalStateException from the invoker can surface.
        iConfigurerInvoker.clearMessages(this);
    }

    /**
     * Executes a configuration script on the referenced object
     * @param configurationScript the configuration script
     */
    public final void exec(final String configurationScript) throws NullPointerException, IllegalArgumentException, IllegalStateException, IOFailureException, NoSuchFileException {
        // The script must be non-null and non-empty. Null gives NullPointerException and empty
        // gives IllegalArgumentException.
        if (configurationScript == null) {
            throw new NullPointerException("invalid configuration script: null is not allowed");
        }
        if (configurationScript.length() == 0) {
            throw new IllegalArgumentException("invalid configuration script: empty string is not allowed");
        }
        iConfigurerInvoker.exec(this, configurationScript);
    }

    /**
     * Returns the engine object configured by the configurer object
     */
    public final EngineObject getConfigurable() throws IllegalStateException {
        return iConfigurerInvoker.getConfigurable(this);
    }

    /**
     * Returns the configuration manager associated to the configurer
     */
    public final ConfigurationManager getConfigurationManager() throws IllegalStateException {
        return iConfigurerInvoker.getConfigurationManager(this);
    }

    /**
     * Retrieve messages from the configurer object
     */
    public final String getMessages() throws IllegalStateException {
        return iConfigurerInvoker.getMessages(this);
    }
}
