package com.telmerex.broker;

/**
 * Stand-in for the framework's storage error: the storage folder could not be read.
 */
public class StorageException extends Exception {

    public StorageException(String message) {
        super(message);
    }

    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
