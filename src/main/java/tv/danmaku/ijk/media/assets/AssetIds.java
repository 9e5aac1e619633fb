/*
 * One static int constant sits in a nested holder, and private constructors block instances.
 */
package tv.danmaku.ijk.media.assets;

public final class AssetIds {

    private AssetIds() {
    }

    public static final class Id {

        private Id() {
        }

        public static final int ijkplayer_dummy = 2131689541;
    }
}
