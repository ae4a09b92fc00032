package com.cytalix.ef.corp;

/**
 * Exception class for a corporation.
 */

public class NotAvailableCorpException extends Exception {

    /**
     * Carries only a message and takes no cause.
     */
    public NotAvailableCorpException(String msg) {
        super(msg);
    }

}
