package com.dramelor.ziktalk2.andre.lab;

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and possibly a
 * message (String). You can get those by calling
 * {@link #getResponse()} and {@link #getMessage()}, respectively. You
 * can also inquire whether a result is a success or a failure by
 * calling {@link #isSuccess()} and {@link #isFailure()}.
 */
public class IabResult {
    int responseCode;
    String message;

    /**
     * A null or blank message is replaced by the response description. Otherwise the description
     * is appended in the form "message (response: description)".
     */
    public IabResult(int response, String message) {
        responseCode = response;
        if (message == null || message.trim().length() == 0)
            this.message = IabHelper.getResponseDesc(response);
        else
            this.message = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
    }
    public int getResponse() { return responseCode; }
    public String getMessage() { return message; }
    /**
     * Only response code 0 counts as success.
     */
    public boolean isSuccess() { return responseCode == 0; }
    public boolean isFailure() { return !isSuccess(); }
    @Override
    public String toString() { return getMessage(); }
}
