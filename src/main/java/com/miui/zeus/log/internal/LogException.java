/*
 * Unchecked exception that carries only a message, with no cause.
 */
package com.miui.zeus.log.internal;

public class LogException extends RuntimeException {
    public LogException(String message) {
        super(message);
    }
}
