/*
 * Lists the video qualities a DefaultTrackSelector can choose from and applies the one picked by
 * its label. resolutions() rebuilds _qualitys from the current mapped track info, with an
 * automatic entry first and then one entry per distinct label. resolutionNames() joins that list
 * into a comma-separated string, and select() looks a label up in the same list to set or clear a
 * video track override. select() uses the group and track indices saved by the latest
 * resolutions() call, so the list must match the tracks the selector currently has.
 */
package io.flutter.plugins.videoplayer;

import static com.google.android.exoplayer2.C.TRACK_TYPE_VIDEO;

import android.text.TextUtils;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector.Parameters;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class VideoQualitySelector {

    final DefaultTrackSelector trackSelector;

    /**
     * Keeps the selector's current parameters unchanged, unlike the resolution-capping constructor
     * below.
     */
    public VideoQualitySelector(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    /**
     * setMaxVideoSize caps the height at the resolution and leaves the width free, and
     * setMaxVideoBitrate gets the bitrate the helper derives from it, or none when that is 0 (below 720).
     */
    public VideoQualitySelector(DefaultTrackSelector trackSelector, int resolution){
        int maxBitrate = VideoQualityHelper.resolutionToBitrate(resolution);
        Parameters parameters = trackSelector.buildUponParameters().setMaxVideoSize(Integer.MAX_VALUE, resolution).setMaxVideoBitrate(maxBitrate > 0 ? maxBitrate : Integer.MAX_VALUE).build();
        trackSelector.setParameters(parameters);
        this.trackSelector= trackSelector;
    }

    /**
     * Entries from the latest resolutions() call: the automatic one first, then video tracks in
     * group and track order; select() searches it by text.
     */
    final List<QualityItem> _qualitys = new ArrayList<>();
    /**
     * Serves only as a set of labels already added during one resolutions() pass; every stored
     * value is null.
     */
    final Map<String, Object> _reduplicateCheck = new HashMap<>();

    /**
     * 获取分辨率名称
     */
    String resolutionNames() {
        // The list is rebuilt first, so the names always reflect the selector's current tracks.
        resolutions();
        StringBuilder strBuilder = new StringBuilder();
        for (QualityItem it : _qualitys) {
            if (it.text != null) {
                strBuilder.append(it.text);
                strBuilder.append(",");
            }
        }
        // Drops the trailing comma, so with the automatic entry first the result looks like
        // "10000,1080,720".
        strBuilder.deleteCharAt(strBuilder.length() - 1);
        return strBuilder.toString();
    }

    void resolutions() {
        if (trackSelector == null) return;
        // Both collections are reset on each call, so labels from an earlier call never count as
        // duplicates.
        _qualitys.clear();
        _reduplicateCheck.clear();
        // The automatic entry has no format and the label "10000"; it is added before the track
        // info check, so without track info the list holds just this entry.
        QualityItem auto = new QualityItem(false, "10000", null, 0, 0);
        _qualitys.add(auto);
        MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) return;
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            int renderType = mappedTrackInfo.getRendererType(rendererIndex);
            if (TRACK_TYPE_VIDEO == renderType) {
                TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
                SelectionOverride override =
                        trackSelector.getParameters().getSelectionOverride(rendererIndex, trackGroups);
                // With no override for this renderer the selector chooses tracks itself, so the
                // automatic entry is marked; otherwise it keeps the false it was built with.
                if (override == null) {
                    auto.isSelect = true;
                }
                for (int i = 0; i < trackGroups.length; i++) {
                    for (int j = 0; j < trackGroups.get(i).length; j++) {
                        Format format = trackGroups.get(i).getFormat(j);
                        QualityItem qualityItem = new QualityItem(false, null, format, i, j);
                        if (format.width > 0 && format.height > 0) {
                            // The smaller dimension names the quality: 1920x1080 gives "1080",
                            // 2160 gives "2K", and 4000 or more gives "4K".
                            int val = Math.min(format.width, format.height);
                            if (val >= 4000) {
                                qualityItem.text = "4K";
                            } else if (val > 2000) {
                                qualityItem.text = "2K";
                            } else {
                                qualityItem.text = val + "";
                            }
                        }else{
                            // Without a positive width and height, the label is derived from the
                            // format's bitrate by the helper.
                            qualityItem.text = VideoQualityHelper.bitrateMaxToResolution(qualityItem.format.bitrate);
                        }

                        // Only the first track with a given label is kept: two 720-high tracks at
                        // different bitrates yield a single "720" entry pointing at the earlier
                        // one.
                        if (!_reduplicateCheck.containsKey(qualityItem.text)) {
                            _reduplicateCheck.put(qualityItem.text, null);
                        } else {
                            continue;
                        }

                        // Inside the overridden group an entry is selected only when its track
                        // index appears in override.tracks; entries in other groups stay
                        // unselected.
                        if (override != null && override.groupIndex == i) {
                            qualityItem.isSelect = false;
                            for (int e : override.tracks) {
                                if (e == j) {
                                    qualityItem.isSelect = true;
                                    break;
                                }
                            }
                        }
                        _qualitys.add(qualityItem);
                    }
                }
            }
        }
    }

    /**
     * Acts on the first entry whose label matches, compared null-safely; an unknown label changes
     * nothing.
     */
    void select(String qualityName) {
        for (QualityItem item : _qualitys) {
            if (!TextUtils.equals(item.text, qualityName)) continue;
            Parameters.Builder parameters =
                    trackSelector.getParameters().buildUpon();
            MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            // Without mapped track info nothing is applied.
            if (mappedTrackInfo == null) return;
            for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {

                int renderType = mappedTrackInfo.getRendererType(rendererIndex);
                if (TRACK_TYPE_VIDEO == renderType) {
                    // Video overrides are removed first, so choosing the automatic entry, which
                    // has no format, leaves the selector free to pick tracks itself.
                    parameters.clearOverridesOfType(renderType);
                    SelectionOverride override = null;
                    if (item.format != null) {
                        // A concrete quality pins the renderer to the single track at the group
                        // and track indices saved when the list was built.
                        override = new SelectionOverride(item.groupIndex, item.trackIndex);
                    }

                    if (override != null) {
                        parameters.setSelectionOverride(rendererIndex, mappedTrackInfo.getTrackGroups(rendererIndex),
                                override);
                    }
                }
            }
            // The parameters are applied once, after every video renderer has been handled, and
            // the search stops.
            trackSelector.setParameters(parameters);
            break;
        }
    }
}
