package com.obmetia.lifealert.exception;

/**
 * Exception throw in the case of a unknown server response.
 *
 */
public class UnknownServerResponseException extends Exception {

    /**
     * The message is the status code the server returned, which may be null.
     */
    public UnknownServerResponseException(String msg) {
        super(msg);
    }
}
