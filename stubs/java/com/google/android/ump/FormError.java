package com.google.android.ump;

/**
 * Stand-in for the User Messaging Platform's form error (not served here): the code and message
 * of a failed consent step.
 */
public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
