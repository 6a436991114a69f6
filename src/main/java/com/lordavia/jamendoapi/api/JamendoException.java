/*
 * Checked exception carrying a message and an error code; the code stays 0 unless the two-argument
 * constructor sets it.
 */
package com.lordavia.jamendoapi.api;

public class JamendoException extends Throwable {
    private int errorCode;

    public JamendoException(String message) {
        super(message);
    }

    public JamendoException(String message, int errorCode) {
        this(message);
        setErrorCode(errorCode);
    }

    public int getErrorCode() {
        return errorCode;
    }

    void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
