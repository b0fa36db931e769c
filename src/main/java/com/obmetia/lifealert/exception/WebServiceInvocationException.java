package com.obmetia.lifealert.exception;

/**
 * Exception caught when a problem occurs while invoking a web service.
 *
 */
public class WebServiceInvocationException extends Exception {

    /**
     * Wraps the underlying failure as the cause, so the original stack trace is kept.
     */
    public WebServiceInvocationException(Throwable throwable) {
        super(throwable);
    }
};
