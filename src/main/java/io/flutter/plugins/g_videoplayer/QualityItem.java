package io.flutter.plugins.g_videoplayer;

import h2.M_2;

/**
 * Selectable quality entry. groupIndex and trackIndex address the track to select.
 */
class QualityItem {
    boolean isSelect;
    String text;
    M_2 format;
    int groupIndex;
    int trackIndex;

    public QualityItem(boolean isSelect, String text, final M_2 format, int groupIndex, int trackIndex) {
        this.isSelect = isSelect;
        this.text = text;
        this.format = format;
        this.groupIndex = groupIndex;
        this.trackIndex = trackIndex;
    }
}
