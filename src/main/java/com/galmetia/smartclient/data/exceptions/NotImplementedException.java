/*
 * Unchecked exception that carries a message, so throwers need no throws clause.
 */
package com.galmetia.smartclient.data.exceptions;

public class NotImplementedException extends RuntimeException {
    public NotImplementedException(String error) {
        super(error);
    }
}
