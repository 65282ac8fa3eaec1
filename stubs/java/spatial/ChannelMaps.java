package spatial;

import com.twobigears.audio360.ChannelMap;

/** Stand-in for Audio360's channel-map lookup (not served here): the channel count of each map. */
public final class ChannelMaps {
    private ChannelMaps() {
    }

    public static int getChannelCount(ChannelMap channelMap) {
        switch (channelMap) {
            case TBE_8_2:
                return 10;
            case TBE_8:
                return 8;
            case AMBIX_4:
                return 4;
            case STEREO:
                return 2;
            default:
                return 1;
        }
    }
}
