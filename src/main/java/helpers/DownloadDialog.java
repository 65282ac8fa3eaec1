/*
 * Dialog that previews an app with an image and a looping video, and sends the user to that app's
 * Play Store page. Two factories fill the arguments. One takes video and photo URLs for the
 * call-screen app. The other adds a flag that switches the title and store target to the
 * live-wallpaper app and leaves the photo URL null. onCreateView loads the photo, starts the video
 * and hides the photo only when the video's first frame renders, so if the video fails the photo
 * stays visible.
 */
package helpers;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.squareup.picasso.Picasso;

import util.AppLinks;
import utils.AppConstants;

/**
 * Offers the call-screen app (or the live-wallpaper app): its preview image, replaced by its
 * preview video once that plays, and a button to its store page.
 */
public class DownloadDialog extends DialogFragment {
    private static final String ARG_VIDEO_URL = "video_url";
    private static final String ARG_PHOTO_URL = "photo_url";
    private static final String ARG_LIVE_WALLPAPER_APP = "live_wallpaper_app";

    public static DownloadDialog newInstance(String videoUrl, String photoUrl) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_VIDEO_URL, videoUrl);
        arguments.putString(ARG_PHOTO_URL, photoUrl);
        DownloadDialog dialog = new DownloadDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    /** With liveWallpaperApp it offers the live-wallpaper app; the video is the only preview. */
    public static DownloadDialog newInstance(boolean liveWallpaperApp, String videoUrl) {
        DownloadDialog dialog = newInstance(videoUrl, null);
        // requireArguments succeeds because the other factory has already set the bundle, and the
        // flag is added to that same bundle.
        dialog.requireArguments().putBoolean(ARG_LIVE_WALLPAPER_APP, liveWallpaperApp);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_download_app, container, false);
        if (isLiveWallpaperApp()) {
            ((TextView) view.findViewById(R.id.download_app_title)).setText(R.string.download_lw_app_title);
        }
        ImageView photo = view.findViewById(R.id.download_app_photo);
        Picasso.get().load(requireArguments().getString(ARG_PHOTO_URL)).into(photo);
        VideoView video = view.findViewById(R.id.download_app_video);
        video.setVideoURI(Uri.parse(requireArguments().getString(ARG_VIDEO_URL)));
        // The info listener can be attached only once the player is prepared, because that is when
        // the MediaPlayer is handed over. Looping keeps the preview running.
        video.setOnPreparedListener(player -> {
            player.setLooping(true);
            player.setOnInfoListener((mp, what, extra) -> onVideoInfo(photo, what));
        });
        // Without the video the image stays.
        video.setOnErrorListener((mp, what, extra) -> true);
        video.start();
        view.findViewById(R.id.download_app_button).setOnClickListener(button -> openStore());
        return view;
    }

    /**
     * Returns true only for the first-frame event, which hides the photo so the video shows. Other
     * info codes return false and go to the default handling.
     */
    private static boolean onVideoInfo(ImageView photo, int what) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            photo.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    private boolean isLiveWallpaperApp() {
        return requireArguments().getBoolean(ARG_LIVE_WALLPAPER_APP, false);
    }

    private void openStore() {
        // Example: with the live-wallpaper flag set, the store URL ends in id= followed by
        // WAVE_LW_PACKAGE; otherwise it ends with the call-screen app's package.
        String packageName = isLiveWallpaperApp() ? AppLinks.WAVE_LW_PACKAGE : AppConstants.CSA_APP_PACKAGE;
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        // Dismisses after starting the store activity, so the dialog is gone when the user comes
        // back.
        dismiss();
    }
}
