package com.galmetia.smartclient.battexp;

/**
 * Frames of the Christmas animation that MapPage plays over the map while Utils.isXmasEnabled():
 * asset paths, in playing order.
 */
public final class XmasSequence {

    private XmasSequence() {
    }

    public static final class Frames {

        private static final String[] IMAGES = {
                "xmas/xmas_frame_0.png",
                "xmas/xmas_frame_1.png"
        };

        private Frames() {
        }

        public static String[] getImages() {
            return IMAGES.clone();
        }
    }
}
