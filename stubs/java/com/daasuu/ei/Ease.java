package com.daasuu.ei;

/**
 * Stand-in for EasingInterpolator's easing curves (not served here): the ones the app uses.
 */
public enum Ease {
    /** Quadratic ease in and out: slow start, fast middle, slow end. */
    QUAD_IN_OUT
}
