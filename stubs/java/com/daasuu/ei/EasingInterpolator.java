package com.daasuu.ei;

import android.animation.TimeInterpolator;

/**
 * Stand-in for EasingInterpolator (not served here): an animation interpolator following one of the
 * easing curves in {@link Ease}.
 */
public class EasingInterpolator implements TimeInterpolator {
    private final Ease ease;

    public EasingInterpolator(Ease ease) {
        this.ease = ease;
    }

    @Override
    public float getInterpolation(float input) {
        switch (ease) {
            case QUAD_IN_OUT:
            default:
                return input < 0.5f ? 2 * input * input : 1 - 2 * (1 - input) * (1 - input);
        }
    }
}
