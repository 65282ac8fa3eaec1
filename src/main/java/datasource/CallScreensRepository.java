package datasource;

import com.google.gson.Gson;
import com.privolor.keyboard.data.CallScreen;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.ServerUrls;
import http.HttpRequest;
import io.reactivex.Observable;

/**
 * The call screens the server offers.
 */
public class CallScreensRepository {
    private static final CallScreensRepository INSTANCE = new CallScreensRepository();

    public static CallScreensRepository getInstance() {
        return INSTANCE;
    }

    /**
     * One page (from 0) of the call screens of the category ("" for all); fetched when subscribed.
     */
    public Observable<List<CallScreen>> getCallScreens(String category, int page) {
        return Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("category", category);
            params.put("page", String.valueOf(page));
            String body = new HttpRequest(ServerUrls.getApiUrl() + "callscreens", params).execute().getBody();
            return Arrays.asList(new Gson().fromJson(body, CallScreen[].class));
        });
    }
}
