/*
 * Unchecked exception that carries a message together with its underlying cause.
 */
package com.velbetec.speechtrainer;

public class AppException extends RuntimeException {
    public AppException(String message, Throwable t) {
        super(message, t);
    }
}
