package com.cytalix.ef.corp;

/**
 * Exception class for a corporation.
 */

public class InvalidCorpException extends Exception {

    /**
     * Thrown by CorpFactory.removeCorp when the corp id is empty.
     */
    public InvalidCorpException(String msg) {
        super(msg);
    }

}
