/*
 * Unchecked exception for server start and stop failures, since extending IllegalStateException
 * means callers need not declare or catch it.
 */
package com.dortafen.embedded.exception;

public class MariadbServerException extends IllegalStateException {
    public MariadbServerException(final String message) {
        super(message);
    }

    public MariadbServerException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
