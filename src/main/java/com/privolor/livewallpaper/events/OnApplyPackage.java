package com.privolor.livewallpaper.events;

/**
 * Asks the wallpaper screen to apply the live wallpaper with this package name, through its
 * preview screen or straight away.
 */
public class OnApplyPackage {
    public final String packageName;
    public final boolean showPreviewScreen;

    private OnApplyPackage(Builder builder) {
        packageName = builder.packageName;
        showPreviewScreen = builder.showPreviewScreen;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String packageName;
        private boolean showPreviewScreen;

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder showPreviewScreen(boolean showPreviewScreen) {
            this.showPreviewScreen = showPreviewScreen;
            return this;
        }

        public OnApplyPackage build() {
            return new OnApplyPackage(this);
        }
    }
}
