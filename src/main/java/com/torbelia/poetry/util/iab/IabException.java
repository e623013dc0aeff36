package com.torbelia.poetry.util.iab;

/**
 * Exception thrown when something went wrong with in-app billing
 */
public class IabException extends Exception {

    /**
     * Carries the response code and message that caused the failure.
     */
    IabResult mResult;

    public IabException(IabResult messageResult, Exception cause) {
        // The exception message is taken from the result, so messageResult must not be null.
        super(messageResult.getMessage(), cause);
        mResult = messageResult;

    }

    public IabException(IabResult messageResult) {
        this(messageResult, null);
    }

    public IabException(int responseCode, String message) {
        this(new IabResult(responseCode, message), null);
    }

    public IabException(int responseCode, String message, Exception cause) {
        this(new IabResult(responseCode, message), cause);
    }

    /**
     * @return The IabResult that represents the failure.
     */
    public IabResult getResult() {
        return mResult;
    }
}
