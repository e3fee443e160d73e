package com.telmerex.ambientdata;

/**
 * Stand-in for the ambient data framework's error of a claim processor.
 */
public class AmbientDataException extends Exception {

    public AmbientDataException(String message) {
        super(message);
    }

    public AmbientDataException(Throwable cause) {
        super(cause);
    }
}
