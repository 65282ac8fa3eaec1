/*
 * Uses Play Core's SplitInstallManager to report whether the dynamic feature module named
 * "LibgdxModule" is installed.
 */
package com.privolor.keyboard.theme.utils;

import android.content.Context;

import androidx.lifecycle.Lifecycle;

import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;

/**
 * The live-wallpaper effects module, delivered on demand ("LibgdxModule").
 */
public class ModuleHelper {
    private final SplitInstallManager moduleInstaller;

    public ModuleHelper(Context context, Lifecycle lifecycle) {
        moduleInstaller = SplitInstallManagerFactory.create(context);
    }

    public boolean isInstalled() {
        // getInstalledModules lists the modules already installed for this app, so the check is a
        // plain name lookup that starts no download.
        return moduleInstaller.getInstalledModules().contains("LibgdxModule");
    }
}
