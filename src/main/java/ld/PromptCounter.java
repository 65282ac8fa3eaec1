package ld;

/**
 * How often the rating prompt was shown while the process lives.
 */
public abstract class PromptCounter {
    public static int count;
}
