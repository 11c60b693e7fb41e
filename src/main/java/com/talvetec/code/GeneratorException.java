/*
 * Unchecked exception for errors while generating source, such as passing a nested class to
 * generateClass, with an optional cause.
 */
package com.talvetec.code;

/**
 * Error while generating source code.
 */
public class GeneratorException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public GeneratorException(String message) {
        super(message);
    }

    public GeneratorException(String message, Throwable cause) {
        super(message, cause);
    }
}
