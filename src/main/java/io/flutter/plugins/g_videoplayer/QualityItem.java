/*
 * Records one selectable track: its label, its ExoPlayer Format, its group and track indices, and
 * whether it is currently selected.
 */
package io.flutter.plugins.g_videoplayer;

import com.google.android.exoplayer2.Format;

class QualityItem {
    boolean isSelect;
    String text;
    Format format;
    int groupIndex;
    int trackIndex;

    public QualityItem(boolean isSelect, String text, final Format format, int groupIndex, int trackIndex) {
        this.isSelect = isSelect;
        this.text = text;
        this.format = format;
        this.groupIndex = groupIndex;
        this.trackIndex = trackIndex;
    }
}
