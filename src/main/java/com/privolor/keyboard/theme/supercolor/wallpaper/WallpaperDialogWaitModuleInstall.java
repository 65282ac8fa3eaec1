/*
 * Tracks the install of the on-demand LibgdxModule and reports one outcome through resultSubject.
 * onViewCreated registers the split-install listener and asks for current sessions; checkModules
 * then adopts a session that already includes LibgdxModule, or starts a new install of
 * LibgdxModule and ResourcesModule and stores its session id. onInstallUpdate follows only that
 * session, updating the progress bar and text and ending with SUCCESS or ERROR, while a dismissal
 * before either yields DISMISSED. Because the subject is a SingleSubject, only the first result
 * reaches subscribers, and the listener is unregistered on every outcome.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;

import io.reactivex.Single;
import io.reactivex.subjects.SingleSubject;

import java.util.Collections;
import java.util.List;

/**
 * Dialog which informs user about wallpaper module install progress.
 */
public class WallpaperDialogWaitModuleInstall extends DialogFragment {

  enum Result {
    SUCCESS,
    ERROR,
    DISMISSED
  }

  private SplitInstallManager moduleInstaller;
  private SingleSubject<Result> resultSubject = SingleSubject.create();
  /**
   * -1 stands for no known session; until a real id is stored, onInstallUpdate drops every update
   * whose id differs from it.
   */
  private int libgdxModuleId = -1;

  private final SplitInstallStateUpdatedListener installListener = installState -> onInstallUpdate(installState);

  private ProgressBar progressBar;
  private TextView progressText;

  private void findLibgdxModule(List<SplitInstallSessionState> moduleInstallStates) {
    for (SplitInstallSessionState state : moduleInstallStates) {
      if (state.moduleNames().contains("LibgdxModule")) {
        // With several matching sessions, the last one in the list wins.
        this.libgdxModuleId = state.sessionId();
      }
    }
  }

  private void onInstallUpdate(SplitInstallSessionState state) {
    if (libgdxModuleId != state.sessionId()) {
      return;
    }

    int status = state.status();
    switch (status) {
      case SplitInstallSessionStatus.FAILED:
      case SplitInstallSessionStatus.CANCELED:
        finishWithError();
        break;
      case SplitInstallSessionStatus.DOWNLOADING:
        long totalBytes = state.totalBytesToDownload();
        // Float division avoids integer truncation: 3,000,000 of 12,000,000 bytes gives 0.25 × 100
        // = 25; with both counts 0 the result is NaN and the cast yields 0.
        int percent = (int) ((float) state.bytesDownloaded() / (float) totalBytes * 100);
        progressBar.setProgress(percent);
        progressText.setText(percent + "%");
        break;
      case SplitInstallSessionStatus.INSTALLING:
        progressText.setText(R.string.wallpaper_module_installing);
        break;
      case SplitInstallSessionStatus.INSTALLED:
        progressText.setText(R.string.wallpaper_module_installed);
        finishWithSuccess();
        break;
    }
  }

  private void onCloseClicked(View v) {
    dismiss();
  }

  private void setModuleId(Integer moduleId) {
    libgdxModuleId = moduleId;
  }

  /**
   * Request install failed.
   */
  private void onInstallError(Exception e) {
    finishWithError();
  }

  private void onInstalledModulesLoaded(Task installedModulesResult) {
    if (installedModulesResult.isSuccessful()) {
      // A failed session query counts as no sessions, so a fresh install is requested.
      checkModules((List) installedModulesResult.getResult());
    } else {
      checkModules(Collections.emptyList());
    }
  }

  public static WallpaperDialogWaitModuleInstall newInstance() {
    return new WallpaperDialogWaitModuleInstall();
  }

  private void finishWithError() {
    resultSubject.onSuccess(Result.ERROR);
    showErrorMessage();
    unregisterListener();
  }

  private void finishWithSuccess() {
    resultSubject.onSuccess(Result.SUCCESS);
    unregisterListener();
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState
  ) {
    // Runs only when shown as a dialog, where getDialog() is non-null; touches outside the window
    // then do not cancel it.
    if (this.getShowsDialog()) {
      getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      getDialog().setCanceledOnTouchOutside(false);
    }
    return inflater.inflate(R.layout.dialog_wait_module_install, container, false);
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    unregisterListener();
    // finishWithSuccess and finishWithError both set a value, so DISMISSED is sent only when the
    // dialog closes before any result.
    if (!resultSubject.hasValue()) {
      resultSubject.onSuccess(Result.DISMISSED);
    }
  }

  /**
   * Request the module install unless it is already known.
   */
  private void checkModules(List<SplitInstallSessionState> states) {
    findLibgdxModule(states);
    // A known session is only tracked, not requested again.
    if (libgdxModuleId != -1) {
      return;
    }

    SplitInstallRequest request = SplitInstallRequest.newBuilder()
        .addModule("LibgdxModule")
        .addModule("ResourcesModule")
        .build();

    // The success listener receives the new session id, which onInstallUpdate compares against; a
    // failure reports ERROR.
    moduleInstaller.startInstall(request)
        .addOnSuccessListener(moduleId -> setModuleId(moduleId))
        .addOnFailureListener(this::onInstallError);
  }

  private void showErrorMessage() {
    progressText.setText("Oops there was an error. Please try again later.");
  }

  private void unregisterListener() {
    // Called on success, on error and on dismissal, so it can run more than once for one dialog.
    moduleInstaller.unregisterListener(installListener);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    progressBar = view.findViewById(R.id.progressBar);
    progressText = view.findViewById(R.id.progressValueText);
    view.findViewById(R.id.btnClose).setOnClickListener(this::onCloseClicked);
    moduleInstaller = SplitInstallManagerFactory.create(getContext());
    // The listener is registered before the session query; updates that arrive before
    // libgdxModuleId is set are dropped by its id check.
    moduleInstaller.registerListener(installListener);
    loadInstalledModules();
  }

  public Single getResultSubject() {
    return resultSubject;
  }

  private void loadInstalledModules() {
    moduleInstaller.getSessionStates()
        .addOnCompleteListener(this::onInstalledModulesLoaded);
  }
}
