package kohii.v1.media;

/**
 * Stand-in for Kohii's volume (not served here): muted or not, and the volume level.
 */
public class VolumeInfo {
    public final boolean mute;
    public final float volume;

    public VolumeInfo(boolean mute, float volume) {
        this.mute = mute;
        this.volume = volume;
    }

    @Override
    public String toString() {
        return "VolumeInfo(mute=" + mute + ", volume=" + volume + ")";
    }
}
