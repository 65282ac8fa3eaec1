package com.privolor.livewallpaper.util;

/** Values that the analytics events carry. */
public final class EventsConstants {
    /**
     * Where a screen was opened from, as its analytics events name it ("location"). NONE stands for
     * no known place and is left out of the events.
     */
    public enum OpenLocation {
        NONE(""),
        AFTER_CALL("after_call");

        private final String key;

        OpenLocation(String key) {
            this.key = key;
        }

        public boolean isValid() {
            return this != NONE;
        }

        public String getKey() {
            return key;
        }
    }
}
