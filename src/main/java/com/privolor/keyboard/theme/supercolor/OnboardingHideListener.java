package com.privolor.keyboard.theme.supercolor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;

/**
 * Hides the onboarding pages once they have slid off the home screen.
 */
class OnboardingHideListener extends AnimatorListenerAdapter {
    private final Main main;

    OnboardingHideListener(Main main) {
        this.main = main;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        main.findViewById(R.id.onboardingSlidesContainer).setVisibility(View.GONE);
    }
}
