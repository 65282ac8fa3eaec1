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

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;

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

  private y9.a_2 moduleInstaller;
  private SingleSubject<Result> resultSubject = SingleSubject.create();
  /**
   * -1 means the module id is not yet known; install updates for any other id are ignored.
   */
  private int libgdxModuleId = -1;

  private final y9.e_2 installListener = installState -> onInstallUpdate((y9.d_2) installState);

  private ProgressBar progressBar;
  private TextView progressText;

  private void findLibgdxModule(List<y9.d_2> moduleInstallStates) {
    for (y9.d_2 state : moduleInstallStates) {
      if (state.f().contains("LibgdxModule")) {
        this.libgdxModuleId = state.h();
      }
    }
  }

  private void onInstallUpdate(y9.d_2 state) {
    if (libgdxModuleId != state.h()) {
      return;
    }

    int status = state.i();
    switch (status) {
      case 6:
      case 7:
        finishWithError();
        break;
      case 2:
        long downloadProgress = state.j();
        // Downloaded over total as a percentage, e.g. 25 of 100 bytes gives 25; a total of 0 gives
        // a float infinity, cast to int.
        int percent = (int) ((float) state.a() / (float) downloadProgress * 100);
        progressBar.setProgress(percent);
        progressText.setText(percent + "%");
        break;
      case 4:
        progressText.setText(R.string.wallpaper_module_installing);
        break;
      case 5:
        progressText.setText(R.string.wallpaper_module_installed);
        finishWithSuccess();
        break;
    }
  }

  private void onCloseClicked(View v) {
    B();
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

  private void onInstalledModulesLoaded(ba.d_2 installedModulesResult) {
    if (installedModulesResult.i()) {
      checkModules((List) installedModulesResult.g());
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
    if (this.F()) {
      E().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      E().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      E().setCanceledOnTouchOutside(false);
    }
    return inflater.inflate(R.layout.dialog_wait_module_install, container, false);
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    unregisterListener();
    // A SingleSubject takes one result; DISMISSED is emitted only if SUCCESS or ERROR has not
    // already been.
    if (!resultSubject.u()) {
      resultSubject.onSuccess(Result.DISMISSED);
    }
  }

  /**
   * Request the module install unless it is already known.
   */
  private void checkModules(List<y9.d_2> states) {
    findLibgdxModule(states);
    // A known id means an install is already tracked, so no new request is made.
    if (libgdxModuleId != -1) {
      return;
    }

    // Both modules are requested together; the returned id replaces -1 so updates can be matched.
    y9.c_2 request = y9.c_2.c()
        .a("LibgdxModule")
        .a("ResourcesModule")
        .b();

    moduleInstaller.c(request)
        .d(moduleId -> setModuleId((Integer) moduleId))
        .b(this::onInstallError);
  }

  private void showErrorMessage() {
    progressText.setText("Oops there was an error. Please try again later.");
  }

  private void unregisterListener() {
    moduleInstaller.b(installListener);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    progressBar = view.findViewById(R.id.progressBar);
    progressText = view.findViewById(R.id.progressValueText);
    view.findViewById(R.id.btnClose).setOnClickListener(this::onCloseClicked);
    moduleInstaller = y9.b_2.a(getContext());
    moduleInstaller.d(installListener);
    // The listener is registered before installed modules load, so no update for a new request is
    // missed.
    loadInstalledModules();
  }

  public se.p_2 getResultSubject() {
    return resultSubject;
  }

  private void loadInstalledModules() {
    moduleInstaller.a()
        .a(this::onInstalledModulesLoaded);
  }
}
