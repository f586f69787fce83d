/*
 * Builds the list of video qualities the player offers, labels each by bitrate, and selects a
 * quality by label.
 */
package io.flutter.plugins.videoplayer;

import android.text.TextUtils;

import com.bitmovin.player.api.media.video.quality.VideoQuality;

import java.util.ArrayList;
import java.util.List;

class VideoQualityBitmovin {
    final List<BitmovinQualityItem> _qualitys = new ArrayList<>();
    final com.bitmovin.player.api.Player player;

    VideoQualityBitmovin(com.bitmovin.player.api.Player player) {
        this.player = player;
    }

    /**
     * Rebuilds the list, then joins the non-null labels with commas and drops the last comma; an
     * auto entry plus qualities at 500000 and 3000000 gives "10000,240,720".
     */
    public String resolutionNames() {
        resolutions();
        StringBuilder stringBuilder = new StringBuilder();
        for (BitmovinQualityItem item : _qualitys) {
            if (item.text != null) {
                stringBuilder.append(item.text);
                stringBuilder.append(",");
            }
        }
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        return stringBuilder.toString();
    }

    void resolutions() {
        if (player == null) {
            return;
        }
        // Cleared first so repeated calls do not add duplicates.
        _qualitys.clear();
        // The first entry has text "10000" and id "auto", so selecting label "10000" passes "auto"
        // to setVideoQuality.
        BitmovinQualityItem auto = new BitmovinQualityItem("10000", "auto");
        _qualitys.add(auto);
        for (VideoQuality videoQuality : player.getAvailableVideoQualities()) {
            BitmovinQualityItem item = new BitmovinQualityItem();
            _qualitys.add(item);
            // Qualities with close bitrates can share a label, and select then picks the first of
            // them.
            item.text = VideoQualityHelper.bitrateMaxToResolution(videoQuality.getBitrate());
            item.id = videoQuality.getId();
            item.bitrate = videoQuality.getBitrate();
        }
    }

    void select(String resolution) {
        for (BitmovinQualityItem item : _qualitys) {
            // TextUtils.equals treats two nulls as equal, and the loop stops at the first match.
            if (TextUtils.equals(item.text, resolution)) {
                player.setVideoQuality(item.id);
                break;
            }
        }
    }
}
