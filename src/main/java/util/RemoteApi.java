package util;

import java.util.UUID;

/**
 * Who this user is for the app's remote services: an id made when the process starts.
 */
public abstract class RemoteApi {
    private static final String USER_ID = UUID.randomUUID().toString();

    public static String getUserId() {
        return USER_ID;
    }
}
