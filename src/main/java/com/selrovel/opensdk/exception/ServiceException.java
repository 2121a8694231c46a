package com.selrovel.opensdk.exception;

/**
 * A failed service call: the server's error code (or the SDK's own, e.g. "900001" for no answer)
 * and its description.
 */
public class ServiceException extends Exception {

    public ServiceException(String code, String description) {
        super(code + ": " + description);
    }
}
