/*
 * Builds the list of selectable video qualities from an ExoPlayer DefaultTrackSelector and applies
 * a chosen one as a track selection override. resolutions() rebuilds the shared _qualitys list: it
 * adds an auto entry first, then one item for each video track that is not I-frame-only, and marks
 * which entry is currently selected. resolutionItems() and resolutionNames() rebuild the list
 * first and then render it as maps or as a comma-joined string. select() does not rebuild; it
 * matches against the list as last built, so one of those calls should run before it. The second
 * constructor caps video height and bitrate on the selector before storing it.
 */
package io.flutter.plugins.g_videoplayer;


import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Media quality selector.
 */
class VideoQualitySelector {
	private static final String TagAndroidVideoQuality = "AndroidVideoQuality";
	/**
	 * Bit tested in each track's roleFlags; tracks that carry it are left out of the list.
	 */
	private static final int ROLE_FLAG_I_FRAME_ONLY = 0x4000;
	final DefaultTrackSelector trackSelector;
	/**
	 * Rebuilt by resolutions(). Whenever a selector exists, index 0 is the auto entry, and
	 * select() reads whatever the list last held.
	 */
	final List<QualityItem> _qualitys = new ArrayList<>();
	/**
	 * Turns a label into a number: "720" gives 720 and "2K" gives 2000; null or unparsable text
	 * such as "abc" gives 0.
	 */
	private int parseResolutionName(String text) {
		if (text == null) return 0;
		try {
			if (text.endsWith("K") || text.endsWith("k")) {
				int num = Integer.parseInt(text.substring(0, text.length() - 1));
				return num * 1000;
			}
			return Integer.parseInt(text);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Each map carries id, height, bitrate, isAuto and label. Track ids use the "height@bitrate"
	 * form that select() parses, for example "720@1500000".
	 */
	public List<Map<String, Object>> resolutionItems() {
		this.resolutions();
		List<Map<String, Object>> items = new ArrayList<>();
		for (QualityItem quality : _qualitys) {
			HashMap<String, Object> item = new HashMap<>();
			// Only the auto entry is built with a null format, so isAuto is true for it alone.
			boolean isAuto = quality.format == null;
			int height = 0;
			int bitrate = 0;
			if (!isAuto && quality.format != null) {
				// 优先使用 format 的宽高，如果 width/height 都有效则取最小值作为短边；否则回退到解析文本名称
				int w = quality.format.width;
				int h = quality.format.height;
				if (w > 0 && h > 0) {
					height = Math.min(w, h);
				} else {
					height = parseResolutionName(quality.text);
				}
				// A negative bitrate is clamped to 0, giving ids such as "720@0"; select() applies
				// the same clamp, so these ids still match.
				bitrate = Math.max(quality.format.bitrate, 0);
				item.put("id", height + "@" + bitrate);
			} else {
				// Auto keeps height and bitrate at 0 and uses id "10000", which select() treats as
				// adaptive mode.
				item.put("id", "10000");
			}
			item.put("height", height);
			item.put("bitrate", bitrate);
			item.put("isAuto", isAuto);
			item.put("label", quality.text != null ? quality.text : "");

			// 调试日志
			Log.d(TagAndroidVideoQuality, "resolutionItems: id=" + item.get("id") + " height=" + height + " bitrate=" + bitrate + " isAuto=" + isAuto + " label=" + quality.text);

			items.add(item);
		}
		Log.d(TagAndroidVideoQuality, "resolutionItems: total=" + items.size());
		return items;
	}
	
    /**
     * Joins the non-null labels with commas, for example "10000,144,720"; deleteCharAt drops the
     * trailing comma.
     */
    public String resolutionNames() {
        this.resolutions();
        StringBuilder ret = new StringBuilder();
        for(QualityItem quality : _qualitys) {
            if (quality.text == null) continue;
            ret.append(quality.text).append(",");
        }
        ret.deleteCharAt(ret.length() - 1);
        return ret.toString();
    }
	
    /**
     * With no selector, the method returns before clearing, so earlier items stay. Otherwise it
     * clears the list and re-adds auto before reading track info, so if no mapped info exists yet,
     * the list holds auto alone.
     */
    public void resolutions() {
		if(trackSelector == null) return;
        _qualitys.clear();
        // 添加自动
		QualityItem defaultQuality = new QualityItem(false, "10000", null, 0, 0);
		_qualitys.add(defaultQuality);
		// 添加清晰度
        MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }

        int rendererCount = mappedTrackInfo.getRendererCount();
        Log.d(TagAndroidVideoQuality, "rendererCount=" + rendererCount);
        for (int rendererIndex = 0; rendererIndex < rendererCount; rendererIndex++) {
            int rendererType = mappedTrackInfo.getRendererType(rendererIndex);
            Log.d(TagAndroidVideoQuality, "renderer[" + rendererIndex + "] type=" + rendererType + " (VIDEO=2, AUDIO=1)");
            // Renderer type 2 is ExoPlayer's video track type; audio and text renderers are
            // skipped.
            if(2 == rendererType) {
            	TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex);
            	Log.d(TagAndroidVideoQuality, "  trackGroupArray.length=" + trackGroupArray.length);
				// An override on the video renderer means a specific track has been forced; when
				// there is none, the auto entry is marked selected.
				SelectionOverride mappedOverride = trackSelector.getParameters().getSelectionOverride(rendererIndex, trackGroupArray);
	            if(mappedOverride == null) {
	            	defaultQuality.isSelect = true;
	            }
	            for(int groupIndex = 0; groupIndex < trackGroupArray.length; groupIndex ++) {
	                TrackGroup group = trackGroupArray.get(groupIndex);
	                Log.d(TagAndroidVideoQuality, "  group[" + groupIndex + "] trackCount=" + group.length);
	                for (int trackIndex = 0; trackIndex < group.length; trackIndex ++) {
	                    Format format = trackGroupArray.get(groupIndex).getFormat(trackIndex);
	                    Log.d(TagAndroidVideoQuality, "    track[" + trackIndex + "] w=" + format.width + " h=" + format.height + " bitrate=" + format.bitrate + " codecs=" + format.codecs + " sampleMimeType=" + format.sampleMimeType + " id=" + format.id + " roleFlags=" + format.roleFlags);

	                    // 跳过 I-frame only 轨道
	                    int roleFlags = format.roleFlags;
	                    if ((roleFlags & ROLE_FLAG_I_FRAME_ONLY) != 0) {
	                        Log.d(TagAndroidVideoQuality, "    SKIP I-FRAME track[" + trackIndex + "] roleFlags=" + roleFlags);
	                        continue;
	                    }

	                    // Group and track indices are kept so select() can build an override that
	                    // points at this exact track.
	                    QualityItem quality = new QualityItem(false, null, format, groupIndex, trackIndex);
                        // 尝试优先使用 format 的宽高；否则回退到基于 bitrate 的显示文本
                        int w = quality.format.width;
                        int h = quality.format.height;
                        if (w > 0 && h > 0) {
                            quality.text = Math.min(w, h) + "";
                        } else {
                            // For example, a track with no size and bitrate 1500000 is labelled
                            // "480".
                            quality.text = VideoQualityHelper.bitrateMaxToResolution(quality.format.bitrate);
                        }
	                    // Only tracks in the overridden group are checked; isSelect becomes true
	                    // when the override's track array contains this index, and tracks in other
	                    // groups stay false.
	                    if (mappedOverride != null && mappedOverride.groupIndex == groupIndex) {
	                        quality.isSelect = false;
	                        for (int results : mappedOverride.tracks) {
	                            if (results == trackIndex) {
	                                quality.isSelect = true;
                                    break;
	                            }
	                        }
	                    }
	                    _qualitys.add(quality);
	                }
	            }
            }
        }
        Log.d(TagAndroidVideoQuality, "total _qualitys=" + _qualitys.size());
    }
	
    /**
     * Clears any existing video overrides, then either stays adaptive (for "auto" or "10000") or
     * forces the one matching track. A null mappedTrackInfo returns before any parameters change.
     */
    public void select(String name) {
	    Log.d(TagAndroidVideoQuality, "select: name=\"" + name + "\"");
        MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
	        Log.d(TagAndroidVideoQuality, "select: FAILED - no track info");
            return;
        }
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
		{
			DefaultTrackSelector.Parameters.Builder builder = parameters.buildUpon();
			int rendererCount = mappedTrackInfo.getRendererCount();
			for (int rendererIndex = 0; rendererIndex < rendererCount; rendererIndex++) {
				if (2 == mappedTrackInfo.getRendererType(rendererIndex)) {
					// Overrides are cleared first so a track forced earlier does not survive a
					// switch, including a switch back to auto.
					builder.clearSelectionOverrides(rendererIndex);
				}
			}

			DefaultTrackSelector.Parameters.Builder parametersBuilder = builder;

			// 解析选择参数：预期格式为 "height@bitrate" 或旧的 text 匹配（向后兼容）
			if (TextUtils.equals(name, "auto") || TextUtils.equals(name, "10000")) {
				Log.d(TagAndroidVideoQuality, "select: AUTO mode");
				trackSelector.setParameters(parametersBuilder.build());
				return;
			}

			final String label = name;
			if (name != null && name.contains("#")) {
				// 返回值未使用
				name.substring(name.indexOf("#") + 1);
			}

			QualityItem selected = null;

			// 先尝试按 height@bitrate 中的 bitrate 匹配（如果提供）
			if (name != null && name.contains("@")) {
				try {
					String[] hb = name.split("@");
					// A name such as "720@" splits into one part and skips this path; a
					// non-numeric bitrate throws and is caught below, which also falls through to
					// text matching.
					if (hb.length == 2) {
						int targetBitrate = Integer.parseInt(hb[1]);
						Log.d(TagAndroidVideoQuality, "select: parsed height=" + hb[0] + " bitrate=" + targetBitrate);
						for (QualityItem quality : _qualitys) {
							Format f = quality.format;
							if (f != null && Math.max(f.bitrate, 0) == targetBitrate) {
								selected = quality;
								try {
									Log.d(TagAndroidVideoQuality, "select: bitrate matched! format w=" + quality.format.width + " h=" + quality.format.height + " bitrate=" + quality.format.bitrate);
								} catch (Exception ignore) {}
								break;
							}
						}
					}
				} catch (Exception ignore) {
					// ignore and fallback to text matching
				}
			}

			// 回退：使用 text 匹配（向后兼容）
			if (selected == null) {
				Log.d(TagAndroidVideoQuality, "select: bitrate match failed, fallback to text match");
				for (QualityItem quality : _qualitys) {
					// Compares against the unmodified name, for example "720" from
					// resolutionNames(); the first item with that text wins.
					if (TextUtils.equals(quality.text, label)) {
						selected = quality;
						break;
					}
				}
			}

			// When nothing matches, or the match has no format, the builder is still applied, so
			// overrides stay cleared and playback returns to adaptive selection.
			if (selected != null && selected.format != null) {
				Log.d(TagAndroidVideoQuality, "select: MATCHED track w=" + selected.format.width + " h=" + selected.format.height + " bitrate=" + selected.format.bitrate);
				for (int rendererIndex = 0; rendererIndex < rendererCount; rendererIndex++) {
					if (2 == mappedTrackInfo.getRendererType(rendererIndex)) {
						// The group and track indices come from the last resolutions() call, so
						// they point at the intended track only if the track groups are unchanged
						// since then; the same override goes on every video renderer.
						SelectionOverride override = new SelectionOverride(selected.groupIndex, new int[]{selected.trackIndex}, 0);
						parametersBuilder.setSelectionOverride(rendererIndex, mappedTrackInfo.getTrackGroups(rendererIndex), override);
					}
				}
			} else {
				Log.d(TagAndroidVideoQuality, "select: FAILED - no matching track found");
			}

			trackSelector.setParameters(parametersBuilder.build());
		}
    }
	
	/**
	 * Leaves the selector's existing parameters untouched.
	 */
	public VideoQualitySelector(DefaultTrackSelector trackSelector) {
		this.trackSelector = trackSelector;
	}
	/**
	 * Caps the video height at type, leaving the width free, and the bitrate at
	 * resolutionToBitrate(type), so 720 gives 1500000; when that gives 0, as for 480, the bitrate is
	 * left uncapped. The parameters are applied before the selector is stored.
	 */
	public VideoQualitySelector(DefaultTrackSelector trackSelector, int type) {
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        DefaultTrackSelector.Parameters.Builder builder = parameters.buildUpon();
        builder.setMaxVideoSize(Integer.MAX_VALUE, type);
		int maxBitrate = VideoQualityHelper.resolutionToBitrate(type);
		builder.setMaxVideoBitrate(maxBitrate > 0 ? maxBitrate : Integer.MAX_VALUE);
        trackSelector.setParameters(builder.build());
        this.trackSelector = trackSelector;
    }
}
