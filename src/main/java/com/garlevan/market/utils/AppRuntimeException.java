/*
 * Wraps any throwable in an unchecked exception and keeps it as the cause.
 */
package com.garlevan.market.utils;

public class AppRuntimeException extends RuntimeException {

    public AppRuntimeException(Throwable cause) {
        super(cause);
    }
}
