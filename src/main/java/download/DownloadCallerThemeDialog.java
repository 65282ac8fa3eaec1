/*
 * Downloads a call screen's resource files in the background while a bottom sheet shows its
 * preview image, then closes itself. newInstance packs the short name, URL list and preview URL
 * into the arguments, and onCreateView reads them back and starts the download on the IO
 * scheduler. The sheet is dismissed on the main thread when the download finishes or fails. Files
 * go into a sibling ".part" folder that is renamed onto the target folder only after all of them
 * are written. The Disposable is shared by onCreateView and onDestroyView so that a torn-down view
 * gets no result, and each dismissal posts an event carrying the prefixed short name.
 */
package download;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.privolor.livewallpaper.data.AppDiskManager;
import com.privolor.livewallpaper.events.DialogDissmisedEvent;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;
import utils.AppConstants;

/**
 * Shows a call screen's preview while its files download to where AppDiskManager looks for them,
 * then closes; closing posts a DialogDissmisedEvent for the call screen.
 */
public class DownloadCallerThemeDialog extends BottomSheetDialogFragment {
    private static final String ARG_SHORTNAME = "shortname";
    private static final String ARG_RESOURCES = "resources";
    private static final String ARG_PREVIEW = "preview";

    @Nullable
    private Disposable download;

    public static DownloadCallerThemeDialog newInstance(String shortname, List<String> resources, String preview) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_SHORTNAME, shortname);
        // Copied into an ArrayList because the Bundle stores string lists only as ArrayList; a
        // null list throws here.
        arguments.putStringArrayList(ARG_RESOURCES, new ArrayList<>(resources));
        arguments.putString(ARG_PREVIEW, preview);
        DownloadCallerThemeDialog dialog = new DownloadCallerThemeDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_download_caller_theme, container, false);
        Picasso.get().load(requireArguments().getString(ARG_PREVIEW)).into((ImageView) view.findViewById(R.id.download_preview));
        String shortname = requireArguments().getString(ARG_SHORTNAME);
        List<String> resources = requireArguments().getStringArrayList(ARG_RESOURCES);
        File folder = AppDiskManager.getCallerThemeDir(requireContext(), shortname);
        // fromCallable runs downloadFiles on an IO thread. Its returned folder is ignored because
        // only completion matters. Errors, IOException included, reach onDownloadError on the main
        // thread.
        download = Observable.fromCallable(() -> downloadFiles(resources, folder))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(done -> dismiss(), this::onDownloadError);
        return view;
    }

    private void onDownloadError(Throwable throwable) {
        Log.e("DownloadCallerTheme", "download", throwable);
        Toast.makeText(requireContext(), R.string.download_failed, Toast.LENGTH_LONG).show();
        // Dismissing after a failure still runs onDismiss, so the dismissal event is posted
        // whether or not the files arrived.
        dismiss();
    }

    /** Fills a folder beside the call screen's and renames it into place once all files are in. */
    private static File downloadFiles(List<String> resources, File folder) throws IOException {
        // Example: for a target folder named abc, the files go to abc.part in the same parent, so
        // the final renameTo stays within one directory.
        File partial = new File(folder.getParentFile(), folder.getName() + ".part");
        // A .part folder left by an earlier try is reused, and files with the same name are
        // overwritten.
        if (!partial.isDirectory() && !partial.mkdirs()) {
            throw new IOException("cannot create " + partial);
        }
        byte[] buffer = new byte[8192];
        for (String resource : resources) {
            try (InputStream in = new URL(resource).openStream();
                 OutputStream out = new FileOutputStream(new File(partial, Uri.parse(resource).getLastPathSegment()))) {
                // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
                // Try-with-resources closes both streams even when a read or write throws.
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
            }
        }
        // Reached only after every resource has been written, so the target folder is either
        // filled completely or not at all.
        if (!partial.renameTo(folder)) {
            throw new IOException("cannot move " + partial + " to " + folder);
        }
        return folder;
    }

    @Override
    public void onDestroyView() {
        if (download != null) {
            // Disposing stops the result from calling dismiss or showing a toast after the view is
            // gone.
            download.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The event key is the call-theme package prefix followed by the short name.
        // requireArguments succeeds because newInstance set the arguments.
        EventBus.getDefault().post(new DialogDissmisedEvent(AppConstants.CALLER_THEME_PACKAGE_PREFIX + requireArguments().getString(ARG_SHORTNAME)));
    }
}
