/*
 * Checked exception carrying only a message, with no cause attached.
 */
package com.obmenia.sdk.net.exception;

public class NetworkException extends Exception {

    public NetworkException(String message) {
        super(message);
    }
}
