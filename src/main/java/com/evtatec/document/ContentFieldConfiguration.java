package com.evtatec.document;

import java.util.Objects;

/**
 * ContentField configuration.
 * It mainly contains 3 entries: a bundle, a configuration name and
 * a configuration script. A Content Field is associated to a configuration,
 * and can be processed by the correct pipeline
 * 
 */
public final class ContentFieldConfiguration {
    /**
     * Each field may be null, depending on which constructor built the object.
     */
    private final String bundleName;
    private final String configurationName;
    private final String configurationScript;
    
    //
    // ContentField Configuration constructor with configuration script
    //
    public ContentFieldConfiguration(String configurationScript) throws IllegalArgumentException {
        // Unlike the manager methods, null here gives IllegalArgumentException rather than
        // NullPointerException.
        if (configurationScript == null || configurationScript.length() == 0) {
            throw new IllegalArgumentException("configurationScript must be set");
        }
        
        // Script-only form: both names stay null.
        this.bundleName = null;
        this.configurationName = null;
        this.configurationScript = configurationScript;
    }
    
    //
    // ContentField Configuration constructor with bundle and configuration names
    //
    public ContentFieldConfiguration(String bundleName, String configurationName) throws IllegalArgumentException {
        // Either name null or empty fails, e.g. ("b", "").
        if (bundleName == null || bundleName.length() == 0 ||
                configurationName == null || configurationName.length() == 0) {
            throw new IllegalArgumentException("bundleName and configurationName must both be set");
        }
        
        this.bundleName = bundleName;
        this.configurationName = configurationName;
        // Name-only form: the script stays null.
        this.configurationScript = null;
    }
    
    //
    // ContentField Configuration constructor with bundle and configuration names and configuration script
    //
    public ContentFieldConfiguration(String bundleName, String configurationName, String configurationScript) throws IllegalArgumentException {
        // && binds tighter than ||, so this rejects exactly one name set, e.g. ("b", "", "x") or
        // (null, "c", "x").
        if ((bundleName == null || bundleName.length() == 0) &&
                (configurationName != null && configurationName.length() != 0) ||
                (bundleName != null && bundleName.length() != 0) &&
                        (configurationName == null || configurationName.length() == 0)) {
            throw new IllegalArgumentException("bundleName and configurationName must both be set or both be unset");
        } else if ((bundleName == null || bundleName.length() == 0) && (configurationScript == null || configurationScript.length() == 0)) {
            throw new IllegalArgumentException("must give either bundleName and configurationName or configurationScript");
        }
        
        // Values are stored as passed, so an empty string is kept rather than turned into null.
        // equals then treats "" and null as different.
        this.bundleName = bundleName;
        this.configurationName = configurationName;
        this.configurationScript = configurationScript;
    }
    
    @Override
    public final boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        else if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        
        final ContentFieldConfiguration other = (ContentFieldConfiguration) obj;
        // Objects.equals lets null fields compare equal to each other.
        return Objects.equals(bundleName, other.bundleName) &&
               Objects.equals(configurationName, other.configurationName) &&
               Objects.equals(configurationScript, other.configurationScript);
    }
    
    /**
     * Retrieve the bundle name.
     *
     * @return bundle name
     */
    public final String getBundleName() {
        return bundleName;
    }
    
    /**
     * Retrieve the configuration name.
     *
     * @return configuration name
     */
    public final String getConfigurationName() {
        return configurationName;
    }
    
    /**
     * Retrieve the configuration script.
     *
     * @return configuration script
     */
    public final String getConfigurationScript() {
        return configurationScript;
    }
    
    /**
     * Uses the same three fields as equals, keeping the two consistent.
     */
    @Override
    public final int hashCode() {
        // fields may be null depending on the constructor used
        return (((629 + Objects.hashCode(bundleName)) * 37 + Objects.hashCode(configurationName)) * 37 + Objects.hashCode(configurationScript));
    }
    
    @Override
    public final String toString() {
        return new StringBuffer().append("bundleName: ").append(bundleName).append(", configurationName: ").append(configurationName).append(", configurationScript: ").append(configurationScript)
                .toString();
    }
}
