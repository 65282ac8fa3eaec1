package ads;

/**
 * The wallpaper detail screen's ad, a load result its view model hands to the screen.
 */
public class DetailAd extends AdLoadResult {
    DetailAd(State state) {
        super(state);
    }

    public boolean isLoading() {
        return !isSuccess() && !isError();
    }
}
