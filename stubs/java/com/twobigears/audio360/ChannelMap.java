package com.twobigears.audio360;

/**
 * Stand-in for Audio360's channel maps (not served here): the layouts of a spatial stream;
 * spatial.ChannelMaps gives each one's channel count.
 */
public enum ChannelMap {
    /** Two Big Ears 8 channels plus a head-locked stereo pair. */
    TBE_8_2,
    TBE_8,
    AMBIX_4,
    STEREO,
    MONO
}
