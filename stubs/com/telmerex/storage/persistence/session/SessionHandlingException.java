package com.telmerex.storage.persistence.session;

/**
 * Stand-in for the framework's preview session error.
 */
public class SessionHandlingException extends Exception {

    public SessionHandlingException(String message) {
        super(message);
    }
}
