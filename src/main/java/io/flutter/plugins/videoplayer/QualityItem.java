/*
 * Holds one selectable track entry: its label, selection flag, Format, and the group and track
 * indices that locate it.
 */
package io.flutter.plugins.videoplayer;

import com.google.android.exoplayer2.Format;

class QualityItem {
    public QualityItem(boolean isSelect, String text, Format format, int groupIndex, int trackIndex) {
        this.isSelect = isSelect;
        this.text = text;
        this.format = format;
        this.groupIndex = groupIndex;
        this.trackIndex = trackIndex;
    }

    boolean isSelect;
    String text;
    Format format;
    int groupIndex;
    int trackIndex;
}
