/*
 * Checks how VideoQualitySelector, AudioTrackSelector and VideoQualityHelper read and steer an
 * ExoPlayer DefaultTrackSelector. Each test builds a real selector and runs selectTracks on
 * hand-made track groups with stub renderer capabilities. It then checks either the labels and
 * overrides the helper classes derive, or the format the selector itself picks. The first test
 * needs onSelectionActivated before the helpers can see the mapping, while the second sets its
 * target resolution before selection so the target shapes the choice.
 */
package io.flutter.plugins.g_videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectorResult;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The quality and audio track choices, on a video renderer and an audio renderer's tracks. */
@RunWith(RobolectricTestRunner.class)
public class TrackSelectorsTest {

    /**
     * Stub capabilities for one track type: a format is handled only when its MIME type maps to
     * that type, so the video renderer takes only the H.264 group and the audio renderer only the
     * AAC groups.
     */
    static RendererCapabilities renderer(int trackType) {
        return new RendererCapabilities() {
            @Override
            public String getName() {
                return "renderer" + trackType;
            }

            @Override
            public int getTrackType() {
                return trackType;
            }

            @Override
            public int supportsFormat(Format format) {
                return RendererCapabilities.create(MimeTypes.getTrackType(format.sampleMimeType) == trackType
                        ? C.FORMAT_HANDLED : C.FORMAT_UNSUPPORTED_TYPE);
            }

            @Override
            public int supportsMixedMimeTypeAdaptation() {
                return ADAPTIVE_NOT_SUPPORTED;
            }
        };
    }

    /**
     * Format.NO_VALUE for width and height leaves the size unknown; a role flag such as trick play
     * marks a special track.
     */
    static Format video(int width, int height, int bitrate, int roleFlags) {
        return new Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H264).setWidth(width).setHeight(height)
                .setAverageBitrate(bitrate).setRoleFlags(roleFlags).build();
    }

    /**
     * Audio tracks differ only by language, which the audio list shows as the label.
     */
    static Format audio(String language) {
        return new Format.Builder().setSampleMimeType(MimeTypes.AUDIO_AAC).setLanguage(language)
                .setChannelCount(2).setSampleRate(48000).build();
    }

    @Test
    public void choosesQualitiesAndAudioTracks() throws Exception {
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(RuntimeEnvironment.getApplication());
        // Gives the selector a no-op invalidation listener and a bandwidth meter, which
        // selectTracks relies on.
        trackSelector.init(() -> { }, new DefaultBandwidthMeter.Builder(RuntimeEnvironment.getApplication()).build());
        // One adaptive video group: 1080p, 720p portrait, a stream of unknown size at 900 kbit/s and
        // an I-frame-only track; two audio groups.
        TrackGroupArray groups = new TrackGroupArray(
                new TrackGroup(video(1920, 1080, 5000000, 0), video(720, 1280, 2500000, 0),
                        video(Format.NO_VALUE, Format.NO_VALUE, 900000, 0), video(1920, 1080, 100000, C.ROLE_FLAG_TRICK_PLAY)),
                new TrackGroup(audio("en")), new TrackGroup(audio("fr")));
        // This order fixes the renderer indices used below: 0 is video and 1 is audio.
        RendererCapabilities[] renderers = {renderer(C.TRACK_TYPE_VIDEO), renderer(C.TRACK_TYPE_AUDIO)};
        TrackSelectorResult result = trackSelector.selectTracks(renderers, groups,
                new MediaSource.MediaPeriodId(new Object()), Timeline.EMPTY);
        // Activation stores the mapping, so getCurrentMappedTrackInfo returns it here and inside
        // the helpers; before this it returns null.
        trackSelector.onSelectionActivated(result.info);

        // Labels come from the shorter side, or from the bitrate band when the size is unknown.
        VideoQualitySelector qualities = new VideoQualitySelector(trackSelector);
        // 10000 is the auto entry, then one label per track: 1920x1080 gives 1080, the 720x1280
        // portrait track 720, and the unknown-size 900000 bit/s track falls in the 360 band; the
        // trick-play track adds none.
        assertEquals("10000,1080,720,360", qualities.resolutionNames());
        // An id of the form label@bitrate picks that exact track, here index 1 of video group 0.
        qualities.select("720@2500000");
        TrackGroupArray videoGroups = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(0);
        DefaultTrackSelector.SelectionOverride override = trackSelector.getParameters().getSelectionOverride(0, videoGroups);
        assertEquals(1, override.tracks[0]);
        List<Map<String, Object>> items = qualities.resolutionItems();
        // Item 0 is auto and item 1 the 1080 track, so the 720 track sits at index 2.
        assertEquals("720@2500000", items.get(2).get("id"));
        // A plain label matches too; "auto" clears the choice.
        qualities.select("360");
        assertEquals(2, trackSelector.getParameters().getSelectionOverride(0, videoGroups).tracks[0]);
        qualities.select("auto");
        assertNull(trackSelector.getParameters().getSelectionOverride(0, videoGroups));

        // A target resolution caps the video size and bitrate.
        new VideoQualitySelector(trackSelector, 720);
        // The 1500000 bitrate cap is below the 720 track's 2500000 listed above.
        assertEquals(720, trackSelector.getParameters().maxVideoHeight);
        assertEquals(1500000, trackSelector.getParameters().maxVideoBitrate);

        AudioTrackSelector audioTracks = new AudioTrackSelector(trackSelector, null);
        List<Map<String, Object>> tracks = audioTracks.getAvailableAudioTracks();
        assertEquals(2, tracks.size());
        assertEquals("fr", tracks.get(1).get("label"));
        // With these arguments the override lands on audio group 1, the fr track.
        audioTracks.selectAudioTrack(1, 1, 0);
        TrackGroupArray audioGroups = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(1);
        assertEquals(1, trackSelector.getParameters().getSelectionOverride(1, audioGroups).groupIndex);
        audioTracks.clearAudioTrackSelection(1);
        assertNull(trackSelector.getParameters().getSelectionOverride(1, audioGroups));

        // The bitrate bands' bounds are inclusive.
        assertEquals("240", VideoQualityHelper.bitrateMaxToResolution(700000));
        assertEquals("360", VideoQualityHelper.bitrateMaxToResolution(700001));
        assertEquals("", VideoQualityHelper.bitrateRecommendToResolution(239999));
    }

    @Test
    public void targetResolutionKeepsTheLandscapeTrackOfThatHeight() throws Exception {
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(RuntimeEnvironment.getApplication());
        trackSelector.init(() -> { }, new DefaultBandwidthMeter.Builder(RuntimeEnvironment.getApplication()).build());
        // A screen large enough for every track, so only the target resolution limits the choice.
        trackSelector.setParameters(trackSelector.buildUponParameters().clearViewportSizeConstraints());
        // Created before selection so its caps (height 720, bitrate 1500000) are in the parameters
        // selectTracks reads; the object itself is not kept.
        new VideoQualitySelector(trackSelector, 720);
        TrackGroupArray groups = new TrackGroupArray(new TrackGroup(video(1920, 1080, 2500000, 0),
                video(1280, 720, 1200000, 0), video(854, 480, 600000, 0)));
        TrackSelectorResult result = trackSelector.selectTracks(new RendererCapabilities[] {renderer(C.TRACK_TYPE_VIDEO)},
                groups, new MediaSource.MediaPeriodId(new Object()), Timeline.EMPTY);
        // The 1080 track breaks both caps, while 1280x720 at 1200000 fits both and is chosen over
        // the 480 track.
        assertEquals(720, result.selections[0].getSelectedFormat().height);
    }
}
