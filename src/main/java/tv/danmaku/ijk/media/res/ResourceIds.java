/*
 * Holds one static int constant, equal to AssetIds.Id.ijkplayer_dummy; no instances possible.
 */
package tv.danmaku.ijk.media.res;

public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class Id {

        private Id() {
        }

        public static final int ijkplayer_dummy = 2131689541;
    }
}
