package audioconfig;

/** Stand-in for ExoPlayer's audio attributes (not served here): the sink takes them and uses none. */
public final class AudioOutputAttributes {
}
