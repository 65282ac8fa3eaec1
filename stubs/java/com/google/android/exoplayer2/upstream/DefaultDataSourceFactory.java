package com.google.android.exoplayer2.upstream;

import android.content.Context;

/** Stand-in for ExoPlayer (not served here): the members the app calls; it decodes nothing. */
public class DefaultDataSourceFactory implements DataSource.Factory {
    private static final String ASSET_PREFIX = "/android_asset/";

    private final Context context;
    private final DataSource.Factory httpFactory;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this(context, null, new DefaultHttpDataSourceFactory(userAgent, null, 8000, 8000, false));
    }

    /**
     * The bandwidth meter is ignored here, whereas ExoPlayer reports each transfer to it.
     */
    public DefaultDataSourceFactory(Context context, BandwidthMeter listener, DataSource.Factory baseDataSourceFactory) {
        this.context = context.getApplicationContext();
        this.httpFactory = baseDataSourceFactory;
    }

    /** Assets, content and files locally; anything else through the http factory. */
    @Override
    public DataSource createDataSource() {
        return uri -> {
            String path = uri.getPath() == null ? "" : uri.getPath();
            if ("asset".equals(uri.getScheme()) || ("file".equals(uri.getScheme()) && path.startsWith(ASSET_PREFIX))) {
                return context.getAssets().open(path.startsWith(ASSET_PREFIX) ? path.substring(ASSET_PREFIX.length()) : path.substring(1));
            }
            if ("file".equals(uri.getScheme()) || "content".equals(uri.getScheme())) {
                return context.getContentResolver().openInputStream(uri);
            }
            // Every scheme other than asset, file and content goes to the http factory.
            return httpFactory.createDataSource().open(uri);
        };
    }
}
