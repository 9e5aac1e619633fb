/*
 * Holds the same int value as ResourceIds.Id; private constructors stop any instantiation.
 */
package tv.danmaku.ijk.media.values;

public final class ValueIds {

    private ValueIds() {
    }

    public static final class Id {

        private Id() {
        }

        public static final int ijkplayer_dummy = 2131689541;
    }
}
