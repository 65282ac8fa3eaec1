package de;

/**
 * Checks a state the code relies on.
 */
public abstract class Preconditions {
    /** Throws IllegalStateException with the message when the condition does not hold. */
    public static void check(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
