/*
 * Holds one video quality entry: its display label, player quality id and bitrate.
 */
package io.flutter.plugins.videoplayer;

class BitmovinQualityItem {
    BitmovinQualityItem() {
    }

    BitmovinQualityItem(String text, String id) {
        this.text = text;
        this.id = id;
    }

    String id;
    String text;
    int bitrate;
}
