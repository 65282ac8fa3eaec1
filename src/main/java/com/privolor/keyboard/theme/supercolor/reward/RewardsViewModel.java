package com.privolor.keyboard.theme.supercolor.reward;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import rewards.RewardChecker;

/**
 * The daily reward as the home screen sees it: consuming the reward claims the day's reward and
 * tells the screen to refresh its reward views.
 */
public class RewardsViewModel extends AndroidViewModel {
    private final BehaviorSubject<UiState> uiState = BehaviorSubject.create();

    public RewardsViewModel(Application application) {
        super(application);
    }

    public Observable<UiState> getUiState() {
        return uiState;
    }

    public void consumeReward() {
        RewardChecker.claim(getApplication());
        UiState state = new UiState();
        state.refreshNeeded = true;
        uiState.onNext(state);
    }

    /** A change of the reward the screen shows; the screen marks it consumed once it has acted on it. */
    public static class UiState {
        public boolean refreshNeeded;
        public boolean consumed;
    }
}
