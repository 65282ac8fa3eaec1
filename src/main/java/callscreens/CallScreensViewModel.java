package callscreens;

import androidx.lifecycle.ViewModel;

/**
 * The call-screen carousel's view model; it holds nothing yet.
 */
public class CallScreensViewModel extends ViewModel {
}
