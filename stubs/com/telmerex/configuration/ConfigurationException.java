package com.telmerex.configuration;

/**
 * Stand-in for the framework's configuration error: a settings file could not be read.
 */
public class ConfigurationException extends Exception {

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
