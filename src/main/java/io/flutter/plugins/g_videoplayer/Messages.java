/*
 * Carries video-player commands from Flutter code over platform channels to a native
 * VideoPlayerApi implementation and sends the results back. VideoPlayerApi.setup binds one
 * BasicMessageChannel per operation to a VideoPlayerMessageHandler, and the handler's index picks
 * a static adapter method. The adapter casts the decoded argument list, calls the implementation
 * and replies. A success reply is a one-element list and a failure reply is the three-element list
 * from wrapError. VideoPlayerApiCodec tags each message class with a type byte and sends its
 * toList form. On receipt, fromList rebuilds the object, widening Integer ids to Long and turning
 * enum indexes back into constants.
 */
package io.flutter.plugins.g_videoplayer;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Map;

/**
 * Holds only static nested types and the static wrapError helper, so it has no instance state. The
 * nested message classes share nothing at runtime except the VideoPlayerApiCodec singleton used by
 * every channel.
 */
public class Messages {

    // Routes a channel message to the VideoPlayerApi call selected by its index.
    private static class VideoPlayerMessageHandler implements BasicMessageChannel.MessageHandler<Object> {
        /**
         * The implementation that every adapter call is forwarded to. setup passes the same api
         * object to all nineteen handlers it creates, so one implementation serves every channel.
         */
        private final VideoPlayerApi handler;
        /**
         * Selects which VideoPlayerApi adapter runs. setup assigns 0 through 18 in channel order,
         * so index 9 belongs to the seekTo channel. The numbers must stay in step with the switch
         * in onMessage.
         */
        private final int index;

        private VideoPlayerMessageHandler(VideoPlayerApi handler, int index) {
            this.handler = handler;
            this.index = index;
        }

        /**
         * Runs for each message on the channel this handler is bound to. By this point msg has
         * been decoded by VideoPlayerApiCodec, so it holds message objects rather than raw bytes.
         * Replying is left to the adapter, including the delayed reply of seekTo.
         */
        @Override
        public void onMessage(Object msg, BasicMessageChannel.Reply reply) {
            // Each case forwards to the VideoPlayerApi static method of the same name with this
            // handler's api. For example, index 4 is registered on the setVolume channel, so a
            // volume change lands in VideoPlayerApi.setVolume, which casts the argument to
            // VolumeMessage.
            switch (this.index) {
                case 0:
                    VideoPlayerApi.initialize(this.handler, msg, reply);
                    return;
                case 1:
                    VideoPlayerApi.create(this.handler, msg, reply);
                    return;
                case 2:
                    VideoPlayerApi.dispose(this.handler, msg, reply);
                    return;
                case 3:
                    VideoPlayerApi.setLooping(this.handler, msg, reply);
                    return;
                case 4:
                    VideoPlayerApi.setVolume(this.handler, msg, reply);
                    return;
                case 5:
                    VideoPlayerApi.setPlaybackSpeed(this.handler, msg, reply);
                    return;
                case 6:
                    VideoPlayerApi.setResolution(this.handler, msg, reply);
                    return;
                case 7:
                    VideoPlayerApi.play(this.handler, msg, reply);
                    return;
                case 8:
                    VideoPlayerApi.position(this.handler, msg, reply);
                    return;
                case 9:
                    VideoPlayerApi.seekTo(this.handler, msg, reply);
                    return;
                case 10:
                    VideoPlayerApi.pause(this.handler, msg, reply);
                    return;
                case 11:
                    VideoPlayerApi.setMixWithOthers(this.handler, msg, reply);
                    return;
                case 12:
                    VideoPlayerApi.setSubtitle(this.handler, msg, reply);
                    return;
                case 13:
                    VideoPlayerApi.setSubtitleScale(this.handler, msg, reply);
                    return;
                case 14:
                    VideoPlayerApi.showVideoAds(this.handler, msg, reply);
                    return;
                case 15:
                    VideoPlayerApi.destroyVideoAds(this.handler, msg, reply);
                    return;
                case 16:
                    VideoPlayerApi.muxDestroyPlayer(this.handler, msg, reply);
                    return;
                case 17:
                    VideoPlayerApi.muxMonitorStatsData(this.handler, msg, reply);
                    return;
                case 18:
                    VideoPlayerApi.setAudioTrack(this.handler, msg, reply);
                    return;
                // An index outside 0..18 returns without calling reply. setup never builds a
                // handler with such an index.
                default:
                    return;
            }
        }
    }

    /**
     * Completion callback used only by the asynchronous seekTo operation. The implementation calls
     * success or error after it finishes, and each of these calls sends its own reply on the
     * seekTo channel.
     */
    public interface Result<T> {
        void error(Throwable error);

        void success(T result);
    }

    /**
     * Crosses the channel as an Integer rather than as an enum object. indexOf gives 0 for LIVE
     * and 1 for REPLAY, and MuxStatsVideoData.fromList maps an index back through values()[i].
     * Because of that lookup, the declaration order must match the index values.
     */
    public enum MuxStatsVideoStreamType {
        LIVE(0),
        REPLAY(1);

        private final int index;

        MuxStatsVideoStreamType(int index) {
            this.index = index;
        }

        /**
         * A static method rather than an instance method. It returns the wire index stored by the
         * constructor, which for both constants equals ordinal().
         */
        public static int indexOf(@NonNull MuxStatsVideoStreamType enumValue) {
            return enumValue.index;
        }
    }

    /**
     * Three constants sent as the Integer indexes 0, 1 and 2. MuxStatsVideoData.fromList decodes
     * them by indexing values(), so an incoming 2 yields AKAMAI. An index outside 0..2 throws
     * ArrayIndexOutOfBoundsException.
     */
    public enum MuxStatsVideoCDN {
        FASTLY(0),
        WOWZA(1),
        AKAMAI(2);

        private final int index;

        MuxStatsVideoCDN(int index) {
            this.index = index;
        }

        /**
         * Returns the index given in the constructor. The index is what toList writes into
         * position 5 of the MuxStatsVideoData list.
         */
        public static int indexOf(@NonNull MuxStatsVideoCDN enumValue) {
            return enumValue.index;
        }
    }

    /**
     * Sent as index 0 or 1 at position 6 of MuxStatsData's list and decoded with values()[i]. IOS
     * must therefore stay first and ANDROID second.
     */
    public enum MuxStatsSubPropertyId {
        IOS(0),
        ANDROID(1);

        private final int index;

        MuxStatsSubPropertyId(int index) {
            this.index = index;
        }

        public static int indexOf(@NonNull MuxStatsSubPropertyId enumValue) {
            return enumValue.index;
        }
    }

    /**
     * Arguments for creating a player, sent as a ten-element list. The order of that list is set
     * by toList and fromList, not by the alphabetical field order below. Only httpHeaders is
     * required: every other field may be null. muxStatsData nests a whole MuxStatsData as an inner
     * list.
     */
    public static class CreateMessage {
        @Nullable
        private String asset;
        @Nullable
        private Long bufferSeconds;
        @Nullable
        private String formatHint;
        /**
         * The one required field. setHttpHeaders rejects null, so any CreateMessage returned by
         * build or fromList holds a map here, though the map may be empty.
         */
        @NonNull
        private Map<String, String> httpHeaders;
        @Nullable
        private Boolean isLive;
        /**
         * Optional. When present it must itself be complete, because MuxStatsData.fromList
         * enforces all seven of its fields.
         */
        @Nullable
        private MuxStatsData muxStatsData;
        @Nullable
        private String packageName;
        @Nullable
        private Boolean playInBackground;
        @Nullable
        private Long targetResolution;
        @Nullable
        private String uri;

        /**
         * Private, so instances come only from Builder.build or fromList. Both of these route
         * every value through the setters, including the null check in setHttpHeaders.
         */
        private CreateMessage() {
        }

        /**
         * Collects values without any checks and defers validation to build, which copies them
         * through CreateMessage's own setters.
         */
        public static final class Builder {
            @Nullable
            private String asset;
            @Nullable
            private Long bufferSeconds;
            @Nullable
            private String formatHint;
            /**
             * Starts as null. build throws IllegalStateException unless setHttpHeaders was called
             * here with a non-null map.
             */
            @Nullable
            private Map<String, String> httpHeaders;
            @Nullable
            private Boolean isLive;
            @Nullable
            private MuxStatsData muxStatsData;
            @Nullable
            private String packageName;
            @Nullable
            private Boolean playInBackground;
            @Nullable
            private Long targetResolution;
            @Nullable
            private String uri;

            /**
             * Creates a fresh CreateMessage on each call, so one Builder can produce several
             * messages. Values are passed by reference: the headers map is shared with the caller,
             * not copied. Throws IllegalStateException when no headers were supplied.
             */
            @NonNull
            public CreateMessage build() {
                CreateMessage pigeonReturn = new CreateMessage();
                pigeonReturn.setAsset(this.asset);
                pigeonReturn.setUri(this.uri);
                pigeonReturn.setPackageName(this.packageName);
                pigeonReturn.setFormatHint(this.formatHint);
                pigeonReturn.setIsLive(this.isLive);
                pigeonReturn.setPlayInBackground(this.playInBackground);
                pigeonReturn.setTargetResolution(this.targetResolution);
                pigeonReturn.setBufferSeconds(this.bufferSeconds);
                // This is the only setter in the sequence that can throw. Every optional field is
                // already assigned by the time it runs, but the message is discarded if it fails.
                pigeonReturn.setHttpHeaders(this.httpHeaders);
                pigeonReturn.setMuxStatsData(this.muxStatsData);
                return pigeonReturn;
            }

            /**
             * Like every Builder setter, stores its argument and returns this so that calls can be
             * chained. If the same field is set twice, the last call wins.
             */
            @NonNull
            public Builder setAsset(@Nullable String setterArg) {
                this.asset = setterArg;
                return this;
            }

            @NonNull
            public Builder setBufferSeconds(@Nullable Long setterArg) {
                this.bufferSeconds = setterArg;
                return this;
            }

            @NonNull
            public Builder setFormatHint(@Nullable String setterArg) {
                this.formatHint = setterArg;
                return this;
            }

            @NonNull
            public Builder setHttpHeaders(@NonNull Map<String, String> setterArg) {
                this.httpHeaders = setterArg;
                return this;
            }

            @NonNull
            public Builder setIsLive(@Nullable Boolean setterArg) {
                this.isLive = setterArg;
                return this;
            }

            @NonNull
            public Builder setMuxStatsData(@Nullable MuxStatsData setterArg) {
                this.muxStatsData = setterArg;
                return this;
            }

            @NonNull
            public Builder setPackageName(@Nullable String setterArg) {
                this.packageName = setterArg;
                return this;
            }

            @NonNull
            public Builder setPlayInBackground(@Nullable Boolean setterArg) {
                this.playInBackground = setterArg;
                return this;
            }

            @NonNull
            public Builder setTargetResolution(@Nullable Long setterArg) {
                this.targetResolution = setterArg;
                return this;
            }

            @NonNull
            public Builder setUri(@Nullable String setterArg) {
                this.uri = setterArg;
                return this;
            }
        }

        @Nullable
        public String getAsset() {
            return this.asset;
        }

        @Nullable
        public Long getBufferSeconds() {
            return this.bufferSeconds;
        }

        @Nullable
        public String getFormatHint() {
            return this.formatHint;
        }

        /**
         * Returns the stored map itself, so any change made through it also changes this message
         * and anything encoded from it later.
         */
        @NonNull
        public Map<String, String> getHttpHeaders() {
            return this.httpHeaders;
        }

        @Nullable
        public Boolean getIsLive() {
            return this.isLive;
        }

        @Nullable
        public MuxStatsData getMuxStatsData() {
            return this.muxStatsData;
        }

        @Nullable
        public String getPackageName() {
            return this.packageName;
        }

        @Nullable
        public Boolean getPlayInBackground() {
            return this.playInBackground;
        }

        @Nullable
        public Long getTargetResolution() {
            return this.targetResolution;
        }

        @Nullable
        public String getUri() {
            return this.uri;
        }

        public void setAsset(@Nullable String setterArg) {
            this.asset = setterArg;
        }

        public void setBufferSeconds(@Nullable Long setterArg) {
            this.bufferSeconds = setterArg;
        }

        public void setFormatHint(@Nullable String setterArg) {
            this.formatHint = setterArg;
        }

        /**
         * Unlike the other setters in this class, rejects null. A null argument throws
         * IllegalStateException and leaves the previous map in place.
         */
        public void setHttpHeaders(@NonNull Map<String, String> setterArg) {
            if (setterArg != null) {
                this.httpHeaders = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"httpHeaders\" is null.");
        }

        public void setIsLive(@Nullable Boolean setterArg) {
            this.isLive = setterArg;
        }

        public void setMuxStatsData(@Nullable MuxStatsData setterArg) {
            this.muxStatsData = setterArg;
        }

        public void setPackageName(@Nullable String setterArg) {
            this.packageName = setterArg;
        }

        public void setPlayInBackground(@Nullable Boolean setterArg) {
            this.playInBackground = setterArg;
        }

        public void setTargetResolution(@Nullable Long setterArg) {
            this.targetResolution = setterArg;
        }

        public void setUri(@Nullable String setterArg) {
            this.uri = setterArg;
        }

        /**
         * Writes the fields in wire order: asset 0, uri 1, packageName 2, formatHint 3, isLive 4,
         * playInBackground 5, targetResolution 6, bufferSeconds 7, httpHeaders 8, muxStatsData 9.
         * fromList reads the same positions, so a new field must be added at the same index in
         * both.
         */
        @NonNull
        public ArrayList<Object> toList() {
            // The 10 is only the initial capacity. The list's size comes from the ten add calls
            // that follow, and nulls are added as real elements so the positions stay fixed.
            ArrayList<Object> toListResult = new ArrayList(10);
            toListResult.add(this.asset);
            toListResult.add(this.uri);
            toListResult.add(this.packageName);
            toListResult.add(this.formatHint);
            toListResult.add(this.isLive);
            toListResult.add(this.playInBackground);
            toListResult.add(this.targetResolution);
            toListResult.add(this.bufferSeconds);
            toListResult.add(this.httpHeaders);
            // The nested stats object is written as its own plain list, not as a tagged
            // MuxStatsData value, so the receiver finds an untagged list at position 9. A null
            // stays a null.
            toListResult.add(this.muxStatsData == null ? null : this.muxStatsData.toList());
            return toListResult;
        }

        /**
         * Needs at least ten elements: a shorter list throws IndexOutOfBoundsException. An element
         * of the wrong type throws ClassCastException, and a null at position 8 throws
         * IllegalStateException through setHttpHeaders.
         */
        @NonNull
        public static CreateMessage fromList(@NonNull ArrayList<Object> list) {
            CreateMessage pigeonResult = new CreateMessage();
            pigeonResult.setAsset((String) list.get(0));
            pigeonResult.setUri((String) list.get(1));
            pigeonResult.setPackageName((String) list.get(2));
            pigeonResult.setFormatHint((String) list.get(3));
            pigeonResult.setIsLive((Boolean) list.get(4));
            pigeonResult.setPlayInBackground((Boolean) list.get(5));
            Object targetResolutionVal = list.get(6);
            // StandardMessageCodec decodes an integer that fits in 32 bits as Integer and a larger
            // one as Long, so both are accepted here. For example, 1080 arrives as Integer and is
            // stored as Long 1080, while 5000000000 arrives already as a Long.
            pigeonResult.setTargetResolution(targetResolutionVal == null ? null : Long.valueOf(targetResolutionVal instanceof Integer ? ((Integer) targetResolutionVal).intValue() : ((Long) targetResolutionVal).longValue()));
            Object bufferSecondsVal = list.get(7);
            // Same widening as targetResolution. For example, a buffer of 30 sent as Integer is
            // stored as Long 30, and null stays null because this field is optional.
            pigeonResult.setBufferSeconds(bufferSecondsVal == null ? null : Long.valueOf(bufferSecondsVal instanceof Integer ? ((Integer) bufferSecondsVal).intValue() : ((Long) bufferSecondsVal).longValue()));
            // The raw cast does not check the map's entries, because of erasure. A non-string key
            // or value only fails with ClassCastException where it is later read as a String.
            pigeonResult.setHttpHeaders((Map) list.get(8));
            Object muxStatsData = list.get(9);
            // Position 9 holds the list written by MuxStatsData.toList, and it is rebuilt
            // recursively here. This can throw IllegalStateException if any required MuxStatsData
            // field inside it is null.
            pigeonResult.setMuxStatsData(muxStatsData == null ? null : MuxStatsData.fromList((ArrayList) muxStatsData));
            return pigeonResult;
        }
    }

    /**
     * Four optional strings sent as a four-element list in the order data1 to data4. Unlike the
     * other classes, it has no private constructor and no required field, so any mix of nulls is
     * valid.
     */
    public static class MuxStatsCustomData {
        @Nullable
        private String data1;
        @Nullable
        private String data2;
        @Nullable
        private String data3;
        @Nullable
        private String data4;

        public static final class Builder {
            @Nullable
            private String data1;
            @Nullable
            private String data2;
            @Nullable
            private String data3;
            @Nullable
            private String data4;

            /**
             * Never throws, because all four setters accept null. An empty Builder yields a
             * message with four null fields.
             */
            @NonNull
            public MuxStatsCustomData build() {
                MuxStatsCustomData pigeonReturn = new MuxStatsCustomData();
                pigeonReturn.setData1(this.data1);
                pigeonReturn.setData2(this.data2);
                pigeonReturn.setData3(this.data3);
                pigeonReturn.setData4(this.data4);
                return pigeonReturn;
            }

            @NonNull
            public Builder setData1(@Nullable String setterArg) {
                this.data1 = setterArg;
                return this;
            }

            @NonNull
            public Builder setData2(@Nullable String setterArg) {
                this.data2 = setterArg;
                return this;
            }

            @NonNull
            public Builder setData3(@Nullable String setterArg) {
                this.data3 = setterArg;
                return this;
            }

            @NonNull
            public Builder setData4(@Nullable String setterArg) {
                this.data4 = setterArg;
                return this;
            }
        }

        @Nullable
        public String getData1() {
            return this.data1;
        }

        @Nullable
        public String getData2() {
            return this.data2;
        }

        @Nullable
        public String getData3() {
            return this.data3;
        }

        @Nullable
        public String getData4() {
            return this.data4;
        }

        public void setData1(@Nullable String setterArg) {
            this.data1 = setterArg;
        }

        public void setData2(@Nullable String setterArg) {
            this.data2 = setterArg;
        }

        public void setData3(@Nullable String setterArg) {
            this.data3 = setterArg;
        }

        public void setData4(@Nullable String setterArg) {
            this.data4 = setterArg;
        }

        @NonNull
        public ArrayList<Object> toList() {
            // The capacity of 4 matches the four adds, and the positions are fixed, so data3 is
            // always at index 2 even when data1 and data2 are null.
            ArrayList<Object> toListResult = new ArrayList(4);
            toListResult.add(this.data1);
            toListResult.add(this.data2);
            toListResult.add(this.data3);
            toListResult.add(this.data4);
            return toListResult;
        }

        /**
         * Reads positions 0 to 3 as strings. A list with fewer than four elements throws
         * IndexOutOfBoundsException, and a non-string element throws ClassCastException.
         */
        @NonNull
        public static MuxStatsCustomData fromList(@NonNull ArrayList<Object> list) {
            MuxStatsCustomData pigeonResult = new MuxStatsCustomData();
            pigeonResult.setData1((String) list.get(0));
            pigeonResult.setData2((String) list.get(1));
            pigeonResult.setData3((String) list.get(2));
            pigeonResult.setData4((String) list.get(3));
            return pigeonResult;
        }
    }

    /**
     * Describes the video for stats reporting, sent as a six-element list: videoTitle 0, videoId
     * 1, videoSeries 2, videoDuration 3, streamType 4, cdn 5. Every field is required, so build
     * and fromList both throw IllegalStateException on any null.
     */
    public static class MuxStatsVideoData {
        @NonNull
        private MuxStatsVideoCDN cdn;
        @NonNull
        private MuxStatsVideoStreamType streamType;
        /**
         * Kept as a Double. fromList does no Integer or Long conversion for this field, unlike the
         * id fields elsewhere.
         */
        @NonNull
        private Double videoDuration;
        @NonNull
        private String videoId;
        @NonNull
        private String videoSeries;
        @NonNull
        private String videoTitle;

        /**
         * Private, so every instance passes through the checking setters via build or fromList.
         */
        private MuxStatsVideoData() {
        }

        /**
         * Its fields are nullable only while the message is being assembled. The checks happen in
         * build, not in these setters, despite their NonNull annotations.
         */
        public static final class Builder {
            @Nullable
            private MuxStatsVideoCDN cdn;
            @Nullable
            private MuxStatsVideoStreamType streamType;
            @Nullable
            private Double videoDuration;
            @Nullable
            private String videoId;
            @Nullable
            private String videoSeries;
            @Nullable
            private String videoTitle;

            /**
             * Applies the setters in wire order. With nothing set, the first failure reported is
             * for videoTitle. With only videoTitle set, it is videoId, and so on down to cdn.
             */
            @NonNull
            public MuxStatsVideoData build() {
                MuxStatsVideoData pigeonReturn = new MuxStatsVideoData();
                pigeonReturn.setVideoTitle(this.videoTitle);
                pigeonReturn.setVideoId(this.videoId);
                pigeonReturn.setVideoSeries(this.videoSeries);
                pigeonReturn.setVideoDuration(this.videoDuration);
                pigeonReturn.setStreamType(this.streamType);
                pigeonReturn.setCdn(this.cdn);
                return pigeonReturn;
            }

            @NonNull
            public Builder setCdn(@NonNull MuxStatsVideoCDN setterArg) {
                this.cdn = setterArg;
                return this;
            }

            @NonNull
            public Builder setStreamType(@NonNull MuxStatsVideoStreamType setterArg) {
                this.streamType = setterArg;
                return this;
            }

            @NonNull
            public Builder setVideoDuration(@NonNull Double setterArg) {
                this.videoDuration = setterArg;
                return this;
            }

            @NonNull
            public Builder setVideoId(@NonNull String setterArg) {
                this.videoId = setterArg;
                return this;
            }

            @NonNull
            public Builder setVideoSeries(@NonNull String setterArg) {
                this.videoSeries = setterArg;
                return this;
            }

            @NonNull
            public Builder setVideoTitle(@NonNull String setterArg) {
                this.videoTitle = setterArg;
                return this;
            }
        }

        @NonNull
        public MuxStatsVideoCDN getCdn() {
            return this.cdn;
        }

        @NonNull
        public MuxStatsVideoStreamType getStreamType() {
            return this.streamType;
        }

        @NonNull
        public Double getVideoDuration() {
            return this.videoDuration;
        }

        @NonNull
        public String getVideoId() {
            return this.videoId;
        }

        @NonNull
        public String getVideoSeries() {
            return this.videoSeries;
        }

        @NonNull
        public String getVideoTitle() {
            return this.videoTitle;
        }

        /**
         * Like every setter in this class, throws IllegalStateException instead of storing null
         * and keeps the earlier value.
         */
        public void setCdn(@NonNull MuxStatsVideoCDN setterArg) {
            if (setterArg != null) {
                this.cdn = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"cdn\" is null.");
        }

        public void setStreamType(@NonNull MuxStatsVideoStreamType setterArg) {
            if (setterArg != null) {
                this.streamType = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"streamType\" is null.");
        }

        /**
         * The null check is the only check applied. Any Double value, including negative numbers
         * and NaN, is stored as given.
         */
        public void setVideoDuration(@NonNull Double setterArg) {
            if (setterArg != null) {
                this.videoDuration = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"videoDuration\" is null.");
        }

        public void setVideoId(@NonNull String setterArg) {
            if (setterArg != null) {
                this.videoId = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"videoId\" is null.");
        }

        public void setVideoSeries(@NonNull String setterArg) {
            if (setterArg != null) {
                this.videoSeries = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"videoSeries\" is null.");
        }

        public void setVideoTitle(@NonNull String setterArg) {
            if (setterArg != null) {
                this.videoTitle = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"videoTitle\" is null.");
        }

        /**
         * Enums go out as Integer indexes via indexOf rather than as enum objects, because
         * StandardMessageCodec has no encoding for Java enums. For example, REPLAY served through
         * AKAMAI becomes [title, id, series, duration, 1, 2].
         */
        @NonNull
        public ArrayList<Object> toList() {
            ArrayList<Object> toListResult = new ArrayList(6);
            toListResult.add(this.videoTitle);
            toListResult.add(this.videoId);
            toListResult.add(this.videoSeries);
            toListResult.add(this.videoDuration);
            toListResult.add(this.streamType == null ? null : Integer.valueOf(MuxStatsVideoStreamType.indexOf(this.streamType)));
            toListResult.add(this.cdn == null ? null : Integer.valueOf(MuxStatsVideoCDN.indexOf(this.cdn)));
            return toListResult;
        }

        @NonNull
        public static MuxStatsVideoData fromList(@NonNull ArrayList<Object> list) {
            MuxStatsVideoData pigeonResult = new MuxStatsVideoData();
            pigeonResult.setVideoTitle((String) list.get(0));
            pigeonResult.setVideoId((String) list.get(1));
            pigeonResult.setVideoSeries((String) list.get(2));
            // Must arrive as a Double. There is no widening here, so an Integer at position 3
            // throws ClassCastException.
            pigeonResult.setVideoDuration((Double) list.get(3));
            Object streamType = list.get(4);
            // Decodes an index to the constant at that position in values(): 0 gives LIVE and 1
            // gives REPLAY. A null index reaches setStreamType and throws IllegalStateException.
            pigeonResult.setStreamType(streamType == null ? null : MuxStatsVideoStreamType.values()[((Integer) streamType).intValue()]);
            Object cdn = list.get(5);
            // Same lookup for the CDN: 0, 1 and 2 map to the three constants in declaration order,
            // and a null is rejected by setCdn.
            pigeonResult.setCdn(cdn == null ? null : MuxStatsVideoCDN.values()[((Integer) cdn).intValue()]);
            return pigeonResult;
        }
    }

    /**
     * Stats configuration sent as a seven-element list: envKey 0, playerName 1, viewerUserId 2,
     * experimentName 3, videoData 4 as a nested list, customData 5 as a nested list, subPropertyId
     * 6 as an index. All seven fields are required.
     */
    public static class MuxStatsData {
        @NonNull
        private MuxStatsCustomData customData;
        @NonNull
        private String envKey;
        @NonNull
        private String experimentName;
        @NonNull
        private String playerName;
        /**
         * Stored as the enum constant. It becomes an Integer only inside toList.
         */
        @NonNull
        private MuxStatsSubPropertyId subPropertyId;
        @NonNull
        private MuxStatsVideoData videoData;
        @NonNull
        private String viewerUserId;

        /**
         * Private, so every instance comes from build or fromList and passes the null checks.
         */
        private MuxStatsData() {
        }

        public static final class Builder {
            @Nullable
            private MuxStatsCustomData customData;
            @Nullable
            private String envKey;
            @Nullable
            private String experimentName;
            @Nullable
            private String playerName;
            @Nullable
            private MuxStatsSubPropertyId subPropertyId;
            @Nullable
            private MuxStatsVideoData videoData;
            @Nullable
            private String viewerUserId;

            /**
             * Applies the setters in wire order and throws IllegalStateException at the first
             * unset field, starting with envKey. videoData and customData must be passed in as
             * already built objects.
             */
            @NonNull
            public MuxStatsData build() {
                MuxStatsData pigeonReturn = new MuxStatsData();
                pigeonReturn.setEnvKey(this.envKey);
                pigeonReturn.setPlayerName(this.playerName);
                pigeonReturn.setViewerUserId(this.viewerUserId);
                pigeonReturn.setExperimentName(this.experimentName);
                // videoData is validated when its own build or fromList ran. Here only its
                // presence is checked.
                pigeonReturn.setVideoData(this.videoData);
                pigeonReturn.setCustomData(this.customData);
                pigeonReturn.setSubPropertyId(this.subPropertyId);
                return pigeonReturn;
            }

            @NonNull
            public Builder setCustomData(@NonNull MuxStatsCustomData setterArg) {
                this.customData = setterArg;
                return this;
            }

            @NonNull
            public Builder setEnvKey(@NonNull String setterArg) {
                this.envKey = setterArg;
                return this;
            }

            @NonNull
            public Builder setExperimentName(@NonNull String setterArg) {
                this.experimentName = setterArg;
                return this;
            }

            @NonNull
            public Builder setPlayerName(@NonNull String setterArg) {
                this.playerName = setterArg;
                return this;
            }

            @NonNull
            public Builder setSubPropertyId(@NonNull MuxStatsSubPropertyId setterArg) {
                this.subPropertyId = setterArg;
                return this;
            }

            @NonNull
            public Builder setVideoData(@NonNull MuxStatsVideoData setterArg) {
                this.videoData = setterArg;
                return this;
            }

            @NonNull
            public Builder setViewerUserId(@NonNull String setterArg) {
                this.viewerUserId = setterArg;
                return this;
            }
        }

        @NonNull
        public MuxStatsCustomData getCustomData() {
            return this.customData;
        }

        @NonNull
        public String getEnvKey() {
            return this.envKey;
        }

        @NonNull
        public String getExperimentName() {
            return this.experimentName;
        }

        @NonNull
        public String getPlayerName() {
            return this.playerName;
        }

        @NonNull
        public MuxStatsSubPropertyId getSubPropertyId() {
            return this.subPropertyId;
        }

        @NonNull
        public MuxStatsVideoData getVideoData() {
            return this.videoData;
        }

        @NonNull
        public String getViewerUserId() {
            return this.viewerUserId;
        }

        /**
         * customData is required even though every field inside MuxStatsCustomData may be null, so
         * an empty one is accepted.
         */
        public void setCustomData(@NonNull MuxStatsCustomData setterArg) {
            if (setterArg != null) {
                this.customData = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"customData\" is null.");
        }

        public void setEnvKey(@NonNull String setterArg) {
            if (setterArg != null) {
                this.envKey = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"envKey\" is null.");
        }

        public void setExperimentName(@NonNull String setterArg) {
            if (setterArg != null) {
                this.experimentName = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"experimentName\" is null.");
        }

        public void setPlayerName(@NonNull String setterArg) {
            if (setterArg != null) {
                this.playerName = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"playerName\" is null.");
        }

        public void setSubPropertyId(@NonNull MuxStatsSubPropertyId setterArg) {
            if (setterArg != null) {
                this.subPropertyId = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"subPropertyId\" is null.");
        }

        public void setVideoData(@NonNull MuxStatsVideoData setterArg) {
            if (setterArg != null) {
                this.videoData = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"videoData\" is null.");
        }

        public void setViewerUserId(@NonNull String setterArg) {
            if (setterArg != null) {
                this.viewerUserId = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"viewerUserId\" is null.");
        }

        /**
         * Nested objects are flattened to their own lists. For ANDROID, one MuxStatsData becomes
         * [envKey, playerName, viewerUserId, experimentName, six-item list, four-item list, 1].
         */
        @NonNull
        public ArrayList<Object> toList() {
            ArrayList<Object> toListResult = new ArrayList(7);
            toListResult.add(this.envKey);
            toListResult.add(this.playerName);
            toListResult.add(this.viewerUserId);
            toListResult.add(this.experimentName);
            toListResult.add(this.videoData == null ? null : this.videoData.toList());
            toListResult.add(this.customData == null ? null : this.customData.toList());
            // ANDROID is written as 1 and IOS as 0, taken from the enum's stored index.
            toListResult.add(this.subPropertyId == null ? null : Integer.valueOf(MuxStatsSubPropertyId.indexOf(this.subPropertyId)));
            return toListResult;
        }

        /**
         * Rebuilds the nested objects before storing them. An error inside videoData, such as a
         * null videoId, therefore surfaces as IllegalStateException from MuxStatsVideoData before
         * this object is returned.
         */
        @NonNull
        public static MuxStatsData fromList(@NonNull ArrayList<Object> list) {
            MuxStatsData pigeonResult = new MuxStatsData();
            pigeonResult.setEnvKey((String) list.get(0));
            pigeonResult.setPlayerName((String) list.get(1));
            pigeonResult.setViewerUserId((String) list.get(2));
            pigeonResult.setExperimentName((String) list.get(3));
            Object videoData = list.get(4);
            pigeonResult.setVideoData(videoData == null ? null : MuxStatsVideoData.fromList((ArrayList) videoData));
            Object customData = list.get(5);
            // The inner list needs four elements, which is what MuxStatsCustomData.toList produces
            // even when all four are null.
            pigeonResult.setCustomData(customData == null ? null : MuxStatsCustomData.fromList((ArrayList) customData));
            Object subPropertyId = list.get(6);
            // Index 0 decodes to IOS and 1 to ANDROID. Any other value throws
            // ArrayIndexOutOfBoundsException.
            pigeonResult.setSubPropertyId(subPropertyId == null ? null : MuxStatsSubPropertyId.values()[((Integer) subPropertyId).intValue()]);
            return pigeonResult;
        }
    }

    /**
     * Pairs a player's textureId with its MuxStatsData for the muxMonitorStatsData operation. The
     * wire list is [textureId, data as a nested list], and both parts are required.
     */
    public static class MuxStatsDataMessage {
        @NonNull
        private MuxStatsData data;
        @NonNull
        private Long textureId;

        private MuxStatsDataMessage() {
        }

        public static final class Builder {
            @Nullable
            private MuxStatsData data;
            @Nullable
            private Long textureId;

            /**
             * Checks textureId before data, so an empty Builder reports the textureId field first.
             */
            @NonNull
            public MuxStatsDataMessage build() {
                MuxStatsDataMessage pigeonReturn = new MuxStatsDataMessage();
                pigeonReturn.setTextureId(this.textureId);
                pigeonReturn.setData(this.data);
                return pigeonReturn;
            }

            @NonNull
            public Builder setData(@NonNull MuxStatsData setterArg) {
                this.data = setterArg;
                return this;
            }

            @NonNull
            public Builder setTextureId(@NonNull Long setterArg) {
                this.textureId = setterArg;
                return this;
            }
        }

        @NonNull
        public MuxStatsData getData() {
            return this.data;
        }

        @NonNull
        public Long getTextureId() {
            return this.textureId;
        }

        public void setData(@NonNull MuxStatsData setterArg) {
            if (setterArg != null) {
                this.data = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"data\" is null.");
        }

        public void setTextureId(@NonNull Long setterArg) {
            if (setterArg != null) {
                this.textureId = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"textureId\" is null.");
        }

        @NonNull
        public ArrayList<Object> toList() {
            ArrayList<Object> toListResult = new ArrayList(2);
            // textureId goes first on the wire even though it is declared second. fromList reads
            // it from position 0.
            toListResult.add(this.textureId);
            toListResult.add(this.data == null ? null : this.data.toList());
            return toListResult;
        }

        @NonNull
        public static MuxStatsDataMessage fromList(@NonNull ArrayList<Object> list) {
            MuxStatsDataMessage pigeonResult = new MuxStatsDataMessage();
            Object textureId = list.get(0);
            // Uses the same Integer-to-Long widening as every id field. For example, texture id 3
            // sent as Integer is stored as Long 3, and a null throws IllegalStateException through
            // setTextureId.
            pigeonResult.setTextureId(textureId == null ? null : Long.valueOf(textureId instanceof Integer ? ((Integer) textureId).intValue() : ((Long) textureId).longValue()));
            Object data = list.get(1);
            // The nested list is rebuilt by MuxStatsData.fromList, so all of its required-field
            // checks apply before this message exists.
            pigeonResult.setData(data == null ? null : MuxStatsData.fromList((ArrayList) data));
            return pigeonResult;
        }
    }

    /**
     * Names the player to release in muxDestroyPlayer. The wire list is [textureId, playerName],
     * and both values are required.
     */
    public static class MuxStatsPlayerNameMessage {
        @NonNull
        private String playerName;
        @NonNull
        private Long textureId;

        private MuxStatsPlayerNameMessage() {
        }

        public static final class Builder {
            @Nullable
            private String playerName;
            @Nullable
            private Long textureId;

            /**
             * Sets textureId first, so an empty Builder fails on textureId before it checks
             * playerName.
             */
            @NonNull
            public MuxStatsPlayerNameMessage build() {
                MuxStatsPlayerNameMessage pigeonReturn = new MuxStatsPlayerNameMessage();
                pigeonReturn.setTextureId(this.textureId);
                pigeonReturn.setPlayerName(this.playerName);
                return pigeonReturn;
            }

            @NonNull
            public Builder setPlayerName(@NonNull String setterArg) {
                this.playerName = setterArg;
                return this;
            }

            @NonNull
            public Builder setTextureId(@NonNull Long setterArg) {
                this.textureId = setterArg;
                return this;
            }
        }

        @NonNull
        public String getPlayerName() {
            return this.playerName;
        }

        @NonNull
        public Long getTextureId() {
            return this.textureId;
        }

        public void setPlayerName(@NonNull String setterArg) {
            if (setterArg != null) {
                this.playerName = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"playerName\" is null.");
        }

        public void setTextureId(@NonNull Long setterArg) {
            if (setterArg != null) {
                this.textureId = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"textureId\" is null.");
        }

        @NonNull
        public ArrayList<Object> toList() {
            ArrayList<Object> toListResult = new ArrayList(2);
            toListResult.add(this.textureId);
            toListResult.add(this.playerName);
            return toListResult;
        }

        /**
         * Expects the two-element list from toList. A missing playerName throws
         * IllegalStateException and a non-string throws ClassCastException.
         */
        @NonNull
        public static MuxStatsPlayerNameMessage fromList(@NonNull ArrayList<Object> list) {
            MuxStatsPlayerNameMessage pigeonResult = new MuxStatsPlayerNameMessage();
            Object textureId = list.get(0);
            pigeonResult.setTextureId(textureId == null ? null : Long.valueOf(textureId instanceof Integer ? ((Integer) textureId).intValue() : ((Long) textureId).longValue()));
            pigeonResult.setPlayerName((String) list.get(1));
            return pigeonResult;
        }
    }

    /**
     * Carries the ad URL for showVideoAds as the wire list [textureId, videoAdsUrl]. The string
     * passes through unchanged: nothing here parses or checks its contents.
     */
    public static class VideoAdsMessage {
        @NonNull
        private Long textureId;
        @NonNull
        private String videoAdsUrl;

        private VideoAdsMessage() {
        }

        public static final class Builder {
            @Nullable
            private Long textureId;
            @Nullable
            private String videoAdsUrl;

            /**
             * Both fields are required. With neither set, the exception names textureId.
             */
            @NonNull
            public VideoAdsMessage build() {
                VideoAdsMessage pigeonReturn = new VideoAdsMessage();
                pigeonReturn.setTextureId(this.textureId);
                pigeonReturn.setVideoAdsUrl(this.videoAdsUrl);
                return pigeonReturn;
            }

            @NonNull
            public Builder setTextureId(@NonNull Long setterArg) {
                this.textureId = setterArg;
                return this;
            }

            @NonNull
            public Builder setVideoAdsUrl(@NonNull String setterArg) {
                this.videoAdsUrl = setterArg;
                return this;
            }
        }

        @NonNull
        public Long getTextureId() {
            return this.textureId;
        }

        @NonNull
        public String getVideoAdsUrl() {
            return this.videoAdsUrl;
        }

        public void setTextureId(@NonNull Long setterArg) {
            if (setterArg != null) {
                this.textureId = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"textureId\" is null.");
        }

        public void setVideoAdsUrl(@NonNull String setterArg) {
            if (setterArg != null) {
                this.videoAdsUrl = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"videoAdsUrl\" is null.");
        }

        @NonNull
        public ArrayList<Object> toList() {
            ArrayList<Object> toListResult = new ArrayList(2);
            toListResult.add(this.textureId);
            toListResult.add(this.videoAdsUrl);
            return toListResult;
        }

        /**
         * Reads textureId from position 0 with widening and videoAdsUrl from position 1 as a plain
         * String cast.
         */
        @NonNull
        public static VideoAdsMessage fromList(@NonNull ArrayList<Object> list) {
            VideoAdsMessage pigeonResult = new VideoAdsMessage();
            Object textureId = list.get(0);
            pigeonResult.setTextureId(textureId == null ? null : Long.valueOf(textureId instanceof Integer ? ((Integer) textureId).intValue() : ((Long) textureId).longValue()));
            pigeonResult.setVideoAdsUrl((String) list.get(1));
            return pigeonResult;
        }
    }

    /**
     * Sent as the wire list [textureId, scale]. Both values are Long, and each one is widened from
     * Integer separately.
     */
    public static class SubtitleScaleMessage {
        @NonNull
        private Long scale;
        @NonNull
        private Long textureId;

        private SubtitleScaleMessage() {
        }

        public static final class Builder {
            @Nullable
            private Long scale;
            @Nullable
            private Long textureId;

            /**
             * Sets textureId and then scale. Either one missing throws IllegalStateException
             * naming that field.
             */
            @NonNull
            public SubtitleScaleMessage build() {
                SubtitleScaleMessage pigeonReturn = new SubtitleScaleMessage();
                pigeonReturn.setTextureId(this.textureId);
                pigeonReturn.setScale(this.scale);
                return pigeonReturn;
            }

            @NonNull
            public Builder setScale(@NonNull Long setterArg) {
                this.scale = setterArg;
                return this;
            }

            @NonNull
            public Builder setTextureId(@NonNull Long setterArg) {
                this.textureId = setterArg;
                return this;
            }
        }

        @NonNull
        public Long getScale() {
            return this.scale;
        }

        @NonNull
        public Long getTextureId() {
            return this.textureId;
        }

        public void setScale(@NonNull Long setterArg) {
            if (setterArg != null) {
                this.scale = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"scale\" is null.");
        }

        public void setTextureId(@NonNull Long setterArg) {
            if (setterArg != null) {
                this.textureId = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"textureId\" is null.");
        }

        @NonNull
        public ArrayList<Object> toList() {
            ArrayList<Object> toListResult = new ArrayList(2);
            toListResult.add(this.textureId);
            toListResult.add(this.scale);
            return toListResult;
        }

        @NonNull
        public static SubtitleScaleMessage fromList(@NonNull ArrayList<Object> list) {
            SubtitleScaleMessage pigeonResult = new SubtitleScaleMessage();
            Object textureId = list.get(0);
            pigeonResult.setTextureId(textureId == null ? null : Long.valueOf(textureId instanceof Integer ? ((Integer) textureId).intValue() : ((Long) textureId).longValue()));
            Object scale = list.get(1);
            // scale gets the same widening as textureId. For example, a scale of 2 sent as Integer
            // becomes Long 2, and no range is enforced here.
            pigeonResult.setScale(scale == null ? null : Long.valueOf(scale instanceof Integer ? ((Integer) scale).intValue() : ((Long) scale).longValue()));
            return pigeonResult;
        }
    }

    /**
     * Sent as the wire list [textureId, subtitle]. The subtitle string is required, but its
     * contents are not examined in this class.
     */
    public static class SubtitleMessage {
        @NonNull
        private String subtitle;
        @NonNull
        private Long textureId;

        private SubtitleMessage() {
        }

        public static final class Builder {
            @Nullable
            private String subtitle;
            @Nullable
            private Long textureId;

            /**
             * Checks textureId before subtitle.
             */
            @NonNull
            public SubtitleMessage build() {
                SubtitleMessage pigeonReturn = new SubtitleMessage();
                pigeonReturn.setTextureId(this.textureId);
                pigeonReturn.setSubtitle(this.subtitle);
                return pigeonReturn;
            }

            @NonNull
            public Builder setSubtitle(@NonNull String setterArg) {
                this.subtitle = setterArg;
                return this;
            }

            @NonNull
            public Builder setTextureId(@NonNull Long setterArg) {
                this.textureId = setterArg;
                return this;
            }
        }

        @NonNull
        public String getSubtitle() {
            return this.subtitle;
        }

        @NonNull
        public Long getTextureId() {
            return this.textureId;
        }

        public void setSubtitle(@NonNull String setterArg) {
            if (setterArg != null) {
                this.subtitle = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"subtitle\" is null.");
        }

        public void setTextureId(@NonNull Long setterArg) {
            if (setterArg != null) {
                this.textureId = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"textureId\" is null.");
        }

        @NonNull
        public ArrayList<Object> toList() {
            ArrayList<Object> toListResult = new ArrayList(2);
            toListResult.add(this.textureId);
            toListResult.add(this.subtitle);
            return toListResult;
        }

        @NonNull
        public static SubtitleMessage fromList(@NonNull ArrayList<Object> list) {
            SubtitleMessage pigeonResult = new SubtitleMessage();
            Object textureId = list.get(0);
            pigeonResult.setTextureId(textureId == null ? null : Long.valueOf(textureId instanceof Integer ? ((Integer) textureId).intValue() : ((Long) textureId).longValue()));
            // A null subtitle at position 1 throws IllegalStateException. An empty string is
            // stored as given.
            pigeonResult.setSubtitle((String) list.get(1));
            return pigeonResult;
        }
    }

    /**
     * The only message without a textureId: a one-element list [mixWithOthers]. It therefore names
     * no particular player.
     */
    public static class MixWithOthersMessage {
        @NonNull
        private Boolean mixWithOthers;

        private MixWithOthersMessage() {
        }

        public static final class Builder {
            @Nullable
            private Boolean mixWithOthers;

            /**
             * Throws IllegalStateException unless setMixWithOthers was called with a non-null
             * Boolean.
             */
            @NonNull
            public MixWithOthersMessage build() {
                MixWithOthersMessage pigeonReturn = new MixWithOthersMessage();
                pigeonReturn.setMixWithOthers(this.mixWithOthers);
                return pigeonReturn;
            }

            @NonNull
            public Builder setMixWithOthers(@NonNull Boolean setterArg) {
                this.mixWithOthers = setterArg;
                return this;
            }
        }

        @NonNull
        public Boolean getMixWithOthers() {
            return this.mixWithOthers;
        }

        public void setMixWithOthers(@NonNull Boolean setterArg) {
            if (setterArg != null) {
                this.mixWithOthers = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"mixWithOthers\" is null.");
        }

        @NonNull
        public ArrayList<Object> toList() {
            ArrayList<Object> toListResult = new ArrayList(1);
            toListResult.add(this.mixWithOthers);
            return toListResult;
        }

        @NonNull
        public static MixWithOthersMessage fromList(@NonNull ArrayList<Object> list) {
            MixWithOthersMessage pigeonResult = new MixWithOthersMessage();
            // A null element throws IllegalStateException and a non-Boolean throws
            // ClassCastException. No widening is needed for booleans.
            pigeonResult.setMixWithOthers((Boolean) list.get(0));
            return pigeonResult;
        }
    }

    /**
     * Selects an audio track by three indexes plus a language. The wire list is [textureId,
     * rendererIndex, groupIndex, trackIndex, language], which differs from the alphabetical field
     * order below.
     */
    public static class AudioTrackMessage {
        @NonNull
        private Long groupIndex;
        @NonNull
        private String language;
        @NonNull
        private Long rendererIndex;
        @NonNull
        private Long textureId;
        @NonNull
        private Long trackIndex;

        private AudioTrackMessage() {
        }

        public static final class Builder {
            @Nullable
            private Long groupIndex;
            @Nullable
            private String language;
            @Nullable
            private Long rendererIndex;
            @Nullable
            private Long textureId;
            @Nullable
            private Long trackIndex;

            /**
             * Applies the setters in wire order, so the first missing field in that order is the
             * one named in the IllegalStateException.
             */
            @NonNull
            public AudioTrackMessage build() {
                AudioTrackMessage pigeonReturn = new AudioTrackMessage();
                pigeonReturn.setTextureId(this.textureId);
                pigeonReturn.setRendererIndex(this.rendererIndex);
                pigeonReturn.setGroupIndex(this.groupIndex);
                pigeonReturn.setTrackIndex(this.trackIndex);
                pigeonReturn.setLanguage(this.language);
                return pigeonReturn;
            }

            @NonNull
            public Builder setGroupIndex(@NonNull Long setterArg) {
                this.groupIndex = setterArg;
                return this;
            }

            @NonNull
            public Builder setLanguage(@NonNull String setterArg) {
                this.language = setterArg;
                return this;
            }

            @NonNull
            public Builder setRendererIndex(@NonNull Long setterArg) {
                this.rendererIndex = setterArg;
                return this;
            }

            @NonNull
            public Builder setTextureId(@NonNull Long setterArg) {
                this.textureId = setterArg;
                return this;
            }

            @NonNull
            public Builder setTrackIndex(@NonNull Long setterArg) {
                this.trackIndex = setterArg;
                return this;
            }
        }

        @NonNull
        public Long getGroupIndex() {
            return this.groupIndex;
        }

        @NonNull
        public String getLanguage() {
            return this.language;
        }

        @NonNull
        public Long getRendererIndex() {
            return this.rendererIndex;
        }

        @NonNull
        public Long getTextureId() {
            return this.textureId;
        }

        @NonNull
        public Long getTrackIndex() {
            return this.trackIndex;
        }

        public void setGroupIndex(@NonNull Long setterArg) {
            if (setterArg != null) {
                this.groupIndex = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"groupIndex\" is null.");
        }

        public void setLanguage(@NonNull String setterArg) {
            if (setterArg != null) {
                this.language = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"language\" is null.");
        }

        public void setRendererIndex(@NonNull Long setterArg) {
            if (setterArg != null) {
                this.rendererIndex = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"rendererIndex\" is null.");
        }

        public void setTextureId(@NonNull Long setterArg) {
            if (setterArg != null) {
                this.textureId = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"textureId\" is null.");
        }

        public void setTrackIndex(@NonNull Long setterArg) {
            if (setterArg != null) {
                this.trackIndex = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"trackIndex\" is null.");
        }

        /**
         * The five-element order here is the contract. fromList reads rendererIndex at 1,
         * groupIndex at 2 and trackIndex at 3, so swapping two adds would silently swap the
         * indexes.
         */
        @NonNull
        public ArrayList<Object> toList() {
            ArrayList<Object> toListResult = new ArrayList(5);
            toListResult.add(this.textureId);
            toListResult.add(this.rendererIndex);
            toListResult.add(this.groupIndex);
            toListResult.add(this.trackIndex);
            toListResult.add(this.language);
            return toListResult;
        }

        /**
         * Widens each of the four numeric positions on its own, so a list mixing Integer and Long
         * values is accepted. For example, [7, 1, 0, 2, language] gives Long 7, 1, 0 and 2. No
         * index is range-checked here.
         */
        @NonNull
        public static AudioTrackMessage fromList(@NonNull ArrayList<Object> list) {
            AudioTrackMessage pigeonResult = new AudioTrackMessage();
            Object textureId = list.get(0);
            pigeonResult.setTextureId(textureId == null ? null : Long.valueOf(textureId instanceof Integer ? ((Integer) textureId).intValue() : ((Long) textureId).longValue()));
            Object rendererIndex = list.get(1);
            pigeonResult.setRendererIndex(rendererIndex == null ? null : Long.valueOf(rendererIndex instanceof Integer ? ((Integer) rendererIndex).intValue() : ((Long) rendererIndex).longValue()));
            Object groupIndex = list.get(2);
            pigeonResult.setGroupIndex(groupIndex == null ? null : Long.valueOf(groupIndex instanceof Integer ? ((Integer) groupIndex).intValue() : ((Long) groupIndex).longValue()));
            Object trackIndex = list.get(3);
            pigeonResult.setTrackIndex(trackIndex == null ? null : Long.valueOf(trackIndex instanceof Integer ? ((Integer) trackIndex).intValue() : ((Long) trackIndex).longValue()));
            // language is read as a plain String. A null throws IllegalStateException from
            // setLanguage.
            pigeonResult.setLanguage((String) list.get(4));
            return pigeonResult;
        }
    }

    /**
     * Sent as the wire list [textureId, speed]. speed is a Double with no widening, so it must
     * arrive as a floating-point value such as 1.5.
     */
    public static class PlaybackSpeedMessage {
        @NonNull
        private Double speed;
        @NonNull
        private Long textureId;

        private PlaybackSpeedMessage() {
        }

        public static final class Builder {
            @Nullable
            private Double speed;
            @Nullable
            private Long textureId;

            /**
             * Checks textureId before speed. Neither check limits the speed's range.
             */
            @NonNull
            public PlaybackSpeedMessage build() {
                PlaybackSpeedMessage pigeonReturn = new PlaybackSpeedMessage();
                pigeonReturn.setTextureId(this.textureId);
                pigeonReturn.setSpeed(this.speed);
                return pigeonReturn;
            }

            @NonNull
            public Builder setSpeed(@NonNull Double setterArg) {
                this.speed = setterArg;
                return this;
            }

            @NonNull
            public Builder setTextureId(@NonNull Long setterArg) {
                this.textureId = setterArg;
                return this;
            }
        }

        @NonNull
        public Double getSpeed() {
            return this.speed;
        }

        @NonNull
        public Long getTextureId() {
            return this.textureId;
        }

        public void setSpeed(@NonNull Double setterArg) {
            if (setterArg != null) {
                this.speed = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"speed\" is null.");
        }

        public void setTextureId(@NonNull Long setterArg) {
            if (setterArg != null) {
                this.textureId = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"textureId\" is null.");
        }

        @NonNull
        public ArrayList<Object> toList() {
            ArrayList<Object> toListResult = new ArrayList(2);
            toListResult.add(this.textureId);
            toListResult.add(this.speed);
            return toListResult;
        }

        @NonNull
        public static PlaybackSpeedMessage fromList(@NonNull ArrayList<Object> list) {
            PlaybackSpeedMessage pigeonResult = new PlaybackSpeedMessage();
            Object textureId = list.get(0);
            pigeonResult.setTextureId(textureId == null ? null : Long.valueOf(textureId instanceof Integer ? ((Integer) textureId).intValue() : ((Long) textureId).longValue()));
            // An Integer speed would throw ClassCastException here, because only textureId gets
            // the Integer-or-Long handling.
            pigeonResult.setSpeed((Double) list.get(1));
            return pigeonResult;
        }
    }

    /**
     * Used in both directions: seekTo receives it as the target, and position returns it as the
     * current value. The wire list is [textureId, position], and both values are Long.
     */
    public static class PositionMessage {
        @NonNull
        private Long position;
        @NonNull
        private Long textureId;

        private PositionMessage() {
        }

        public static final class Builder {
            @Nullable
            private Long position;
            @Nullable
            private Long textureId;

            /**
             * Requires both fields. The implementation of position must therefore set textureId as
             * well as position, or build throws.
             */
            @NonNull
            public PositionMessage build() {
                PositionMessage pigeonReturn = new PositionMessage();
                pigeonReturn.setTextureId(this.textureId);
                pigeonReturn.setPosition(this.position);
                return pigeonReturn;
            }

            @NonNull
            public Builder setPosition(@NonNull Long setterArg) {
                this.position = setterArg;
                return this;
            }

            @NonNull
            public Builder setTextureId(@NonNull Long setterArg) {
                this.textureId = setterArg;
                return this;
            }
        }

        @NonNull
        public Long getPosition() {
            return this.position;
        }

        @NonNull
        public Long getTextureId() {
            return this.textureId;
        }

        public void setPosition(@NonNull Long setterArg) {
            if (setterArg != null) {
                this.position = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"position\" is null.");
        }

        public void setTextureId(@NonNull Long setterArg) {
            if (setterArg != null) {
                this.textureId = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"textureId\" is null.");
        }

        @NonNull
        public ArrayList<Object> toList() {
            ArrayList<Object> toListResult = new ArrayList(2);
            toListResult.add(this.textureId);
            toListResult.add(this.position);
            return toListResult;
        }

        @NonNull
        public static PositionMessage fromList(@NonNull ArrayList<Object> list) {
            PositionMessage pigeonResult = new PositionMessage();
            Object textureId = list.get(0);
            pigeonResult.setTextureId(textureId == null ? null : Long.valueOf(textureId instanceof Integer ? ((Integer) textureId).intValue() : ((Long) textureId).longValue()));
            Object position = list.get(1);
            // position is widened like textureId. A value above 2147483647 arrives as a Long and
            // is kept exactly, while smaller values arrive as Integer and are widened.
            pigeonResult.setPosition(position == null ? null : Long.valueOf(position instanceof Integer ? ((Integer) position).intValue() : ((Long) position).longValue()));
            return pigeonResult;
        }
    }

    /**
     * Sent as the wire list [textureId, resolution]. resolution is a String here, whereas
     * CreateMessage carries targetResolution as a Long.
     */
    public static class ResolutionMessage {
        @NonNull
        private String resolution;
        @NonNull
        private Long textureId;

        private ResolutionMessage() {
        }

        public static final class Builder {
            @Nullable
            private String resolution;
            @Nullable
            private Long textureId;

            /**
             * Checks textureId before resolution.
             */
            @NonNull
            public ResolutionMessage build() {
                ResolutionMessage pigeonReturn = new ResolutionMessage();
                pigeonReturn.setTextureId(this.textureId);
                pigeonReturn.setResolution(this.resolution);
                return pigeonReturn;
            }

            @NonNull
            public Builder setResolution(@NonNull String setterArg) {
                this.resolution = setterArg;
                return this;
            }

            @NonNull
            public Builder setTextureId(@NonNull Long setterArg) {
                this.textureId = setterArg;
                return this;
            }
        }

        @NonNull
        public String getResolution() {
            return this.resolution;
        }

        @NonNull
        public Long getTextureId() {
            return this.textureId;
        }

        public void setResolution(@NonNull String setterArg) {
            if (setterArg != null) {
                this.resolution = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"resolution\" is null.");
        }

        public void setTextureId(@NonNull Long setterArg) {
            if (setterArg != null) {
                this.textureId = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"textureId\" is null.");
        }

        @NonNull
        public ArrayList<Object> toList() {
            ArrayList<Object> toListResult = new ArrayList(2);
            toListResult.add(this.textureId);
            toListResult.add(this.resolution);
            return toListResult;
        }

        @NonNull
        public static ResolutionMessage fromList(@NonNull ArrayList<Object> list) {
            ResolutionMessage pigeonResult = new ResolutionMessage();
            Object textureId = list.get(0);
            pigeonResult.setTextureId(textureId == null ? null : Long.valueOf(textureId instanceof Integer ? ((Integer) textureId).intValue() : ((Long) textureId).longValue()));
            // The resolution string is stored as given, with no parsing or validation.
            pigeonResult.setResolution((String) list.get(1));
            return pigeonResult;
        }
    }

    /**
     * Sent as the wire list [textureId, isLooping], and both values are required.
     */
    public static class LoopingMessage {
        @NonNull
        private Boolean isLooping;
        @NonNull
        private Long textureId;

        private LoopingMessage() {
        }

        public static final class Builder {
            @Nullable
            private Boolean isLooping;
            @Nullable
            private Long textureId;

            /**
             * Checks textureId before isLooping, so a Builder missing both reports textureId.
             */
            @NonNull
            public LoopingMessage build() {
                LoopingMessage pigeonReturn = new LoopingMessage();
                pigeonReturn.setTextureId(this.textureId);
                pigeonReturn.setIsLooping(this.isLooping);
                return pigeonReturn;
            }

            @NonNull
            public Builder setIsLooping(@NonNull Boolean setterArg) {
                this.isLooping = setterArg;
                return this;
            }

            @NonNull
            public Builder setTextureId(@NonNull Long setterArg) {
                this.textureId = setterArg;
                return this;
            }
        }

        @NonNull
        public Boolean getIsLooping() {
            return this.isLooping;
        }

        @NonNull
        public Long getTextureId() {
            return this.textureId;
        }

        public void setIsLooping(@NonNull Boolean setterArg) {
            if (setterArg != null) {
                this.isLooping = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"isLooping\" is null.");
        }

        public void setTextureId(@NonNull Long setterArg) {
            if (setterArg != null) {
                this.textureId = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"textureId\" is null.");
        }

        @NonNull
        public ArrayList<Object> toList() {
            ArrayList<Object> toListResult = new ArrayList(2);
            toListResult.add(this.textureId);
            toListResult.add(this.isLooping);
            return toListResult;
        }

        @NonNull
        public static LoopingMessage fromList(@NonNull ArrayList<Object> list) {
            LoopingMessage pigeonResult = new LoopingMessage();
            Object textureId = list.get(0);
            pigeonResult.setTextureId(textureId == null ? null : Long.valueOf(textureId instanceof Integer ? ((Integer) textureId).intValue() : ((Long) textureId).longValue()));
            // isLooping must arrive as a Boolean. A null throws IllegalStateException.
            pigeonResult.setIsLooping((Boolean) list.get(1));
            return pigeonResult;
        }
    }

    /**
     * Sent as the wire list [textureId, volume]. textureId comes first on the wire although volume
     * is the field the operation changes.
     */
    public static class VolumeMessage {
        @NonNull
        private Long textureId;
        @NonNull
        private Double volume;

        private VolumeMessage() {
        }

        public static final class Builder {
            @Nullable
            private Long textureId;
            @Nullable
            private Double volume;

            /**
             * Checks textureId before volume. No range check is applied to volume.
             */
            @NonNull
            public VolumeMessage build() {
                VolumeMessage pigeonReturn = new VolumeMessage();
                pigeonReturn.setTextureId(this.textureId);
                pigeonReturn.setVolume(this.volume);
                return pigeonReturn;
            }

            @NonNull
            public Builder setTextureId(@NonNull Long setterArg) {
                this.textureId = setterArg;
                return this;
            }

            @NonNull
            public Builder setVolume(@NonNull Double setterArg) {
                this.volume = setterArg;
                return this;
            }
        }

        @NonNull
        public Long getTextureId() {
            return this.textureId;
        }

        @NonNull
        public Double getVolume() {
            return this.volume;
        }

        public void setTextureId(@NonNull Long setterArg) {
            if (setterArg != null) {
                this.textureId = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"textureId\" is null.");
        }

        public void setVolume(@NonNull Double setterArg) {
            if (setterArg != null) {
                this.volume = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"volume\" is null.");
        }

        @NonNull
        public ArrayList<Object> toList() {
            ArrayList<Object> toListResult = new ArrayList(2);
            toListResult.add(this.textureId);
            toListResult.add(this.volume);
            return toListResult;
        }

        @NonNull
        public static VolumeMessage fromList(@NonNull ArrayList<Object> list) {
            VolumeMessage pigeonResult = new VolumeMessage();
            Object textureId = list.get(0);
            pigeonResult.setTextureId(textureId == null ? null : Long.valueOf(textureId instanceof Integer ? ((Integer) textureId).intValue() : ((Long) textureId).longValue()));
            // volume must be a Double, so an Integer value throws ClassCastException rather than
            // being converted.
            pigeonResult.setVolume((Double) list.get(1));
            return pigeonResult;
        }
    }

    /**
     * A single-element list [textureId]. It is the argument of dispose, play, pause, position and
     * destroyVideoAds, and create's return value, which is how create reports the id of the new
     * player.
     */
    public static class TextureMessage {
        @NonNull
        private Long textureId;

        private TextureMessage() {
        }

        public static final class Builder {
            @Nullable
            private Long textureId;

            /**
             * Throws IllegalStateException when textureId was never set.
             */
            @NonNull
            public TextureMessage build() {
                TextureMessage pigeonReturn = new TextureMessage();
                pigeonReturn.setTextureId(this.textureId);
                return pigeonReturn;
            }

            @NonNull
            public Builder setTextureId(@NonNull Long setterArg) {
                this.textureId = setterArg;
                return this;
            }
        }

        @NonNull
        public Long getTextureId() {
            return this.textureId;
        }

        public void setTextureId(@NonNull Long setterArg) {
            if (setterArg != null) {
                this.textureId = setterArg;
                return;
            }
            throw new IllegalStateException("Nonnull field \"textureId\" is null.");
        }

        @NonNull
        public ArrayList<Object> toList() {
            ArrayList<Object> toListResult = new ArrayList(1);
            toListResult.add(this.textureId);
            return toListResult;
        }

        @NonNull
        public static TextureMessage fromList(@NonNull ArrayList<Object> list) {
            TextureMessage pigeonResult = new TextureMessage();
            Object textureId = list.get(0);
            // A texture id sent as Integer, for example 12, is stored as Long 12. A list with no
            // element throws IndexOutOfBoundsException.
            pigeonResult.setTextureId(textureId == null ? null : Long.valueOf(textureId instanceof Integer ? ((Integer) textureId).intValue() : ((Long) textureId).longValue()));
            return pigeonResult;
        }
    }

    /**
     * Implemented on the native side. Each abstract method is called by the static adapter of the
     * same name. seekTo alone completes through a Result callback, and only create and position
     * return a value that is sent back.
     */
    public interface VideoPlayerApi {
        void setAudioTrack(@NonNull AudioTrackMessage msg);

        void destroyVideoAds(@NonNull TextureMessage msg);

        void dispose(@NonNull TextureMessage msg);

        /**
         * Takes no message: its adapter never reads the incoming argument.
         */
        void initialize();

        void muxDestroyPlayer(@NonNull MuxStatsPlayerNameMessage msg);

        void muxMonitorStatsData(@NonNull MuxStatsDataMessage msg);

        void pause(@NonNull TextureMessage msg);

        void play(@NonNull TextureMessage msg);

        void setMixWithOthers(@NonNull MixWithOthersMessage msg);

        void setSubtitle(@NonNull SubtitleMessage msg);

        void setSubtitleScale(@NonNull SubtitleScaleMessage msg);

        void showVideoAds(@NonNull VideoAdsMessage msg);

        /**
         * The returned TextureMessage becomes element 0 of the reply and is encoded with type byte
         * 143.
         */
        @NonNull
        TextureMessage create(@NonNull CreateMessage msg);

        /**
         * The returned PositionMessage becomes element 0 of the reply and is encoded with type
         * byte 139.
         */
        @NonNull
        PositionMessage position(@NonNull TextureMessage msg);

        /**
         * Must eventually call result.success or result.error, because the seekTo adapter sends no
         * reply of its own when this returns normally.
         */
        void seekTo(@NonNull PositionMessage msg, @NonNull Result<Void> result);

        void setLooping(@NonNull LoopingMessage msg);

        void setPlaybackSpeed(@NonNull PlaybackSpeedMessage msg);

        void setResolution(@NonNull ResolutionMessage msg);

        void setVolume(@NonNull VolumeMessage msg);

        /**
         * Every channel created in setup uses this singleton, so all nineteen operations share the
         * same encoding rules.
         */
        static MessageCodec<Object> getCodec() {
            return VideoPlayerApiCodec.INSTANCE;
        }

        /**
         * Replies [null] when api.initialize returns, or the three-element wrapError list if it
         * throws.
         */
        static void initialize(VideoPlayerApi api, Object message, BasicMessageChannel.Reply reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
                api.initialize();
                wrapped.add(0, null);
            } catch (Error | RuntimeException exception) {
                wrapped = wrapError(exception);
            }
            reply.reply(wrapped);
        }

        /**
         * On success the reply is [TextureMessage]. The message is the decoded argument list, and
         * its first element is already a CreateMessage because the codec rebuilt it from type byte
         * 129, read back as -127.
         */
        static void create(VideoPlayerApi api, Object message, BasicMessageChannel.Reply reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
                // The unchecked cast only fails if message is not a list, and that
                // ClassCastException is caught below and sent as an error reply.
                ArrayList<Object> args = (ArrayList<Object>) message;
                // Assertions are normally disabled on Android. A null message instead fails at
                // args.get with NullPointerException, which the catch turns into an error reply.
                assert args != null;
                // Throws ClassCastException if the first element is not a CreateMessage, for
                // example when it arrived as an untagged list.
                CreateMessage msgArg = (CreateMessage) args.get(0);
                // A null first argument becomes an error reply instead of reaching the
                // implementation, and the exception text names the argument.
                if (msgArg == null) {
                    throw new NullPointerException("msgArg unexpectedly null.");
                }
                // api.create runs before the add. If it throws, wrapped is replaced by the error
                // list, so no partial success is sent.
                wrapped.add(0, api.create(msgArg));
            } catch (Error | RuntimeException exception) {
                wrapped = wrapError(exception);
            }
            // Exactly one reply is sent per message on this path, whether it reports success or
            // failure.
            reply.reply(wrapped);
        }

        /**
         * Replies [null] after api.dispose returns. A failure inside dispose is sent as the
         * wrapError list.
         */
        static void dispose(VideoPlayerApi api, Object message, BasicMessageChannel.Reply reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
                ArrayList<Object> args = (ArrayList<Object>) message;
                assert args != null;
                TextureMessage msgArg = (TextureMessage) args.get(0);
                if (msgArg == null) {
                    throw new NullPointerException("msgArg unexpectedly null.");
                }
                api.dispose(msgArg);
                // add(0, null) makes the one-element list [null]. A success reply therefore has
                // one element and an error reply has three.
                wrapped.add(0, null);
            } catch (Error | RuntimeException exception) {
                wrapped = wrapError(exception);
            }
            reply.reply(wrapped);
        }

        /**
         * Passes the decoded LoopingMessage to api.setLooping and replies [null] or the error
         * list.
         */
        static void setLooping(VideoPlayerApi api, Object message, BasicMessageChannel.Reply reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
                ArrayList<Object> args = (ArrayList<Object>) message;
                assert args != null;
                LoopingMessage msgArg = (LoopingMessage) args.get(0);
                if (msgArg == null) {
                    throw new NullPointerException("msgArg unexpectedly null.");
                }
                api.setLooping(msgArg);
                wrapped.add(0, null);
            } catch (Error | RuntimeException exception) {
                wrapped = wrapError(exception);
            }
            reply.reply(wrapped);
        }

        /**
         * Passes the VolumeMessage to api.setVolume and replies [null] or the error list.
         */
        static void setVolume(VideoPlayerApi api, Object message, BasicMessageChannel.Reply reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
                ArrayList<Object> args = (ArrayList<Object>) message;
                assert args != null;
                VolumeMessage msgArg = (VolumeMessage) args.get(0);
                if (msgArg == null) {
                    throw new NullPointerException("msgArg unexpectedly null.");
                }
                api.setVolume(msgArg);
                wrapped.add(0, null);
            } catch (Error | RuntimeException exception) {
                wrapped = wrapError(exception);
            }
            reply.reply(wrapped);
        }

        /**
         * Passes the PlaybackSpeedMessage to api.setPlaybackSpeed and replies [null] or the error
         * list.
         */
        static void setPlaybackSpeed(VideoPlayerApi api, Object message, BasicMessageChannel.Reply reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
                ArrayList<Object> args = (ArrayList<Object>) message;
                assert args != null;
                PlaybackSpeedMessage msgArg = (PlaybackSpeedMessage) args.get(0);
                if (msgArg == null) {
                    throw new NullPointerException("msgArg unexpectedly null.");
                }
                api.setPlaybackSpeed(msgArg);
                wrapped.add(0, null);
            } catch (Error | RuntimeException exception) {
                wrapped = wrapError(exception);
            }
            reply.reply(wrapped);
        }

        /**
         * Passes the ResolutionMessage to api.setResolution and replies [null] or the error list.
         */
        static void setResolution(VideoPlayerApi api, Object message, BasicMessageChannel.Reply reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
                ArrayList<Object> args = (ArrayList<Object>) message;
                assert args != null;
                ResolutionMessage msgArg = (ResolutionMessage) args.get(0);
                if (msgArg == null) {
                    throw new NullPointerException("msgArg unexpectedly null.");
                }
                api.setResolution(msgArg);
                wrapped.add(0, null);
            } catch (Error | RuntimeException exception) {
                wrapped = wrapError(exception);
            }
            reply.reply(wrapped);
        }

        /**
         * Passes the TextureMessage to api.play and replies [null] or the error list.
         */
        static void play(VideoPlayerApi api, Object message, BasicMessageChannel.Reply reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
                ArrayList<Object> args = (ArrayList<Object>) message;
                assert args != null;
                TextureMessage msgArg = (TextureMessage) args.get(0);
                if (msgArg == null) {
                    throw new NullPointerException("msgArg unexpectedly null.");
                }
                api.play(msgArg);
                wrapped.add(0, null);
            } catch (Error | RuntimeException exception) {
                wrapped = wrapError(exception);
            }
            reply.reply(wrapped);
        }

        /**
         * The only synchronous adapter besides create that returns data to the sender.
         */
        static void position(VideoPlayerApi api, Object message, BasicMessageChannel.Reply reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
                ArrayList<Object> args = (ArrayList<Object>) message;
                assert args != null;
                TextureMessage msgArg = (TextureMessage) args.get(0);
                if (msgArg == null) {
                    throw new NullPointerException("msgArg unexpectedly null.");
                }
                // The reply carries the PositionMessage returned by api.position, which the codec
                // writes with type byte 139.
                wrapped.add(0, api.position(msgArg));
            } catch (Error | RuntimeException exception) {
                wrapped = wrapError(exception);
            }
            reply.reply(wrapped);
        }

        // Replies asynchronously once the player reports the seek result.
        static void seekTo(VideoPlayerApi api, Object message, BasicMessageChannel.Reply reply) {
            // final because the anonymous Result captures it. It is filled only when success runs.
            final ArrayList<Object> wrapped = new ArrayList<>();
            try {
                ArrayList<Object> args = (ArrayList<Object>) message;
                assert args != null;
                PositionMessage msgArg = (PositionMessage) args.get(0);
                if (msgArg == null) {
                    throw new NullPointerException("msgArg unexpectedly null.");
                }
                // The adapter returns as soon as api.seekTo returns. The reply is sent from
                // success or error whenever the implementation calls them, which may be after this
                // method has finished.
                api.seekTo(msgArg, new Result<Void>() {
                    @Override
                    public void success(Void result) {
                        // Same [null] success shape as the synchronous adapters, sent from inside
                        // the callback.
                        wrapped.add(0, null);
                        reply.reply(wrapped);
                    }

                    @Override
                    public void error(Throwable error) {
                        // Errors reported through the callback use the same wrapError shape as
                        // thrown exceptions.
                        reply.reply(wrapError(error));
                    }
                });
            } catch (Error | RuntimeException exception) {
                // Only synchronous failures, such as a bad cast or an exception thrown by
                // api.seekTo itself, reply here, and the reply is sent immediately.
                reply.reply(wrapError(exception));
            }
        }

        /**
         * Passes the TextureMessage to api.pause and replies [null] or the error list.
         */
        static void pause(VideoPlayerApi api, Object message, BasicMessageChannel.Reply reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
                ArrayList<Object> args = (ArrayList<Object>) message;
                assert args != null;
                TextureMessage msgArg = (TextureMessage) args.get(0);
                if (msgArg == null) {
                    throw new NullPointerException("msgArg unexpectedly null.");
                }
                api.pause(msgArg);
                wrapped.add(0, null);
            } catch (Error | RuntimeException exception) {
                wrapped = wrapError(exception);
            }
            reply.reply(wrapped);
        }

        /**
         * Passes the MixWithOthersMessage to api.setMixWithOthers. That message carries no
         * textureId, so no player id is involved.
         */
        static void setMixWithOthers(VideoPlayerApi api, Object message, BasicMessageChannel.Reply reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
                ArrayList<Object> args = (ArrayList<Object>) message;
                assert args != null;
                MixWithOthersMessage msgArg = (MixWithOthersMessage) args.get(0);
                if (msgArg == null) {
                    throw new NullPointerException("msgArg unexpectedly null.");
                }
                api.setMixWithOthers(msgArg);
                wrapped.add(0, null);
            } catch (Error | RuntimeException exception) {
                wrapped = wrapError(exception);
            }
            reply.reply(wrapped);
        }

        /**
         * Passes the SubtitleMessage to api.setSubtitle and replies [null] or the error list.
         */
        static void setSubtitle(VideoPlayerApi api, Object message, BasicMessageChannel.Reply reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
                ArrayList<Object> args = (ArrayList<Object>) message;
                assert args != null;
                SubtitleMessage msgArg = (SubtitleMessage) args.get(0);
                if (msgArg == null) {
                    throw new NullPointerException("msgArg unexpectedly null.");
                }
                api.setSubtitle(msgArg);
                wrapped.add(0, null);
            } catch (Error | RuntimeException exception) {
                wrapped = wrapError(exception);
            }
            reply.reply(wrapped);
        }

        /**
         * Passes the SubtitleScaleMessage to api.setSubtitleScale and replies [null] or the error
         * list.
         */
        static void setSubtitleScale(VideoPlayerApi api, Object message, BasicMessageChannel.Reply reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
                ArrayList<Object> args = (ArrayList<Object>) message;
                assert args != null;
                SubtitleScaleMessage msgArg = (SubtitleScaleMessage) args.get(0);
                if (msgArg == null) {
                    throw new NullPointerException("msgArg unexpectedly null.");
                }
                api.setSubtitleScale(msgArg);
                wrapped.add(0, null);
            } catch (Error | RuntimeException exception) {
                wrapped = wrapError(exception);
            }
            reply.reply(wrapped);
        }

        /**
         * Passes the VideoAdsMessage to api.showVideoAds and replies [null] or the error list.
         */
        static void showVideoAds(VideoPlayerApi api, Object message, BasicMessageChannel.Reply reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
                ArrayList<Object> args = (ArrayList<Object>) message;
                assert args != null;
                VideoAdsMessage msgArg = (VideoAdsMessage) args.get(0);
                if (msgArg == null) {
                    throw new NullPointerException("msgArg unexpectedly null.");
                }
                api.showVideoAds(msgArg);
                wrapped.add(0, null);
            } catch (Error | RuntimeException exception) {
                wrapped = wrapError(exception);
            }
            reply.reply(wrapped);
        }

        /**
         * Takes a plain TextureMessage, like dispose, and replies [null] after api.destroyVideoAds
         * returns.
         */
        static void destroyVideoAds(VideoPlayerApi api, Object message, BasicMessageChannel.Reply reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
                ArrayList<Object> args = (ArrayList<Object>) message;
                assert args != null;
                TextureMessage msgArg = (TextureMessage) args.get(0);
                if (msgArg == null) {
                    throw new NullPointerException("msgArg unexpectedly null.");
                }
                api.destroyVideoAds(msgArg);
                wrapped.add(0, null);
            } catch (Error | RuntimeException exception) {
                wrapped = wrapError(exception);
            }
            reply.reply(wrapped);
        }

        /**
         * Passes the MuxStatsPlayerNameMessage to api.muxDestroyPlayer and replies [null] or the
         * error list.
         */
        static void muxDestroyPlayer(VideoPlayerApi api, Object message, BasicMessageChannel.Reply reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
                ArrayList<Object> args = (ArrayList<Object>) message;
                assert args != null;
                MuxStatsPlayerNameMessage msgArg = (MuxStatsPlayerNameMessage) args.get(0);
                if (msgArg == null) {
                    throw new NullPointerException("msgArg unexpectedly null.");
                }
                api.muxDestroyPlayer(msgArg);
                wrapped.add(0, null);
            } catch (Error | RuntimeException exception) {
                wrapped = wrapError(exception);
            }
            reply.reply(wrapped);
        }

        /**
         * Receives a MuxStatsDataMessage whose nested MuxStatsData was fully validated during
         * decoding, and replies [null] or the error list.
         */
        static void muxMonitorStatsData(VideoPlayerApi api, Object message, BasicMessageChannel.Reply reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
                ArrayList<Object> args = (ArrayList<Object>) message;
                assert args != null;
                MuxStatsDataMessage msgArg = (MuxStatsDataMessage) args.get(0);
                if (msgArg == null) {
                    throw new NullPointerException("msgArg unexpectedly null.");
                }
                api.muxMonitorStatsData(msgArg);
                wrapped.add(0, null);
            } catch (Error | RuntimeException exception) {
                wrapped = wrapError(exception);
            }
            reply.reply(wrapped);
        }

        /**
         * Passes the AudioTrackMessage to api.setAudioTrack and replies [null] or the error list.
         */
        static void setAudioTrack(VideoPlayerApi api, Object message, BasicMessageChannel.Reply reply) {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
                ArrayList<Object> args = (ArrayList<Object>) message;
                assert args != null;
                AudioTrackMessage msgArg = (AudioTrackMessage) args.get(0);
                if (msgArg == null) {
                    throw new NullPointerException("msgArg unexpectedly null.");
                }
                api.setAudioTrack(msgArg);
                wrapped.add(0, null);
            } catch (Error | RuntimeException exception) {
                wrapped = wrapError(exception);
            }
            reply.reply(wrapped);
        }

        /**
         * Binds or clears all nineteen channels on binaryMessenger. With a non-null api, each
         * channel gets a VideoPlayerMessageHandler whose index matches the onMessage switch. With
         * null, every handler is removed. Calling it again replaces the handlers registered by the
         * previous call.
         */
        static void setup(@NonNull BinaryMessenger binaryMessenger, @Nullable VideoPlayerApi api) {
            // Channel names are fixed strings. A sender must use the same name and this codec for
            // a message to reach the handler.
            BasicMessageChannel<Object> channel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.VideoPlayerApi.initialize", getCodec());
            // The null test is repeated for each channel, so one call either installs all nineteen
            // handlers or removes all nineteen.
            if (api != null) {
                channel.setMessageHandler(new VideoPlayerMessageHandler(api, 0));
            } else {
                // Setting a null handler unregisters this channel name on the messenger.
                channel.setMessageHandler(null);
            }
            BasicMessageChannel<Object> channel2 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.VideoPlayerApi.create", getCodec());
            if (api != null) {
                channel2.setMessageHandler(new VideoPlayerMessageHandler(api, 1));
            } else {
                channel2.setMessageHandler(null);
            }
            BasicMessageChannel<Object> channel3 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.VideoPlayerApi.dispose", getCodec());
            if (api != null) {
                channel3.setMessageHandler(new VideoPlayerMessageHandler(api, 2));
            } else {
                channel3.setMessageHandler(null);
            }
            BasicMessageChannel<Object> channel4 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.VideoPlayerApi.setLooping", getCodec());
            if (api != null) {
                channel4.setMessageHandler(new VideoPlayerMessageHandler(api, 3));
            } else {
                channel4.setMessageHandler(null);
            }
            BasicMessageChannel<Object> channel5 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.VideoPlayerApi.setVolume", getCodec());
            if (api != null) {
                channel5.setMessageHandler(new VideoPlayerMessageHandler(api, 4));
            } else {
                channel5.setMessageHandler(null);
            }
            BasicMessageChannel<Object> channel6 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.VideoPlayerApi.setPlaybackSpeed", getCodec());
            if (api != null) {
                channel6.setMessageHandler(new VideoPlayerMessageHandler(api, 5));
            } else {
                channel6.setMessageHandler(null);
            }
            BasicMessageChannel<Object> channel7 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.VideoPlayerApi.setResolution", getCodec());
            if (api != null) {
                channel7.setMessageHandler(new VideoPlayerMessageHandler(api, 6));
            } else {
                channel7.setMessageHandler(null);
            }
            BasicMessageChannel<Object> channel8 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.VideoPlayerApi.play", getCodec());
            if (api != null) {
                channel8.setMessageHandler(new VideoPlayerMessageHandler(api, 7));
            } else {
                channel8.setMessageHandler(null);
            }
            BasicMessageChannel<Object> channel9 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.VideoPlayerApi.position", getCodec());
            if (api != null) {
                channel9.setMessageHandler(new VideoPlayerMessageHandler(api, 8));
            } else {
                channel9.setMessageHandler(null);
            }
            // Index 9 must stay paired with the seekTo name. Swapping indexes would send messages
            // to the wrong adapter, which would then fail its cast.
            BasicMessageChannel<Object> channel10 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.VideoPlayerApi.seekTo", getCodec());
            if (api != null) {
                channel10.setMessageHandler(new VideoPlayerMessageHandler(api, 9));
            } else {
                channel10.setMessageHandler(null);
            }
            BasicMessageChannel<Object> channel11 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.VideoPlayerApi.pause", getCodec());
            if (api != null) {
                channel11.setMessageHandler(new VideoPlayerMessageHandler(api, 10));
            } else {
                channel11.setMessageHandler(null);
            }
            BasicMessageChannel<Object> channel12 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.VideoPlayerApi.setMixWithOthers", getCodec());
            if (api != null) {
                channel12.setMessageHandler(new VideoPlayerMessageHandler(api, 11));
            } else {
                channel12.setMessageHandler(null);
            }
            BasicMessageChannel<Object> channel13 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.VideoPlayerApi.setSubtitle", getCodec());
            if (api != null) {
                channel13.setMessageHandler(new VideoPlayerMessageHandler(api, 12));
            } else {
                channel13.setMessageHandler(null);
            }
            BasicMessageChannel<Object> channel14 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.VideoPlayerApi.setSubtitleScale", getCodec());
            if (api != null) {
                channel14.setMessageHandler(new VideoPlayerMessageHandler(api, 13));
            } else {
                channel14.setMessageHandler(null);
            }
            BasicMessageChannel<Object> channel15 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.VideoPlayerApi.showVideoAds", getCodec());
            if (api != null) {
                channel15.setMessageHandler(new VideoPlayerMessageHandler(api, 14));
            } else {
                channel15.setMessageHandler(null);
            }
            BasicMessageChannel<Object> channel16 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.VideoPlayerApi.destroyVideoAds", getCodec());
            if (api != null) {
                channel16.setMessageHandler(new VideoPlayerMessageHandler(api, 15));
            } else {
                channel16.setMessageHandler(null);
            }
            BasicMessageChannel<Object> channel17 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.VideoPlayerApi.muxDestroyPlayer", getCodec());
            if (api != null) {
                channel17.setMessageHandler(new VideoPlayerMessageHandler(api, 16));
            } else {
                channel17.setMessageHandler(null);
            }
            BasicMessageChannel<Object> channel18 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.VideoPlayerApi.muxMonitorStatsData", getCodec());
            if (api != null) {
                channel18.setMessageHandler(new VideoPlayerMessageHandler(api, 17));
            } else {
                channel18.setMessageHandler(null);
            }
            // The last channel, with index 18. A new operation needs a channel here, a case in
            // onMessage and an adapter method in VideoPlayerApi.
            BasicMessageChannel<Object> channel19 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.VideoPlayerApi.setAudioTrack", getCodec());
            if (api != null) {
                channel19.setMessageHandler(new VideoPlayerMessageHandler(api, 18));
            } else {
                channel19.setMessageHandler(null);
            }
        }
    }

    /**
     * Extends StandardMessageCodec with the custom type bytes 128 to 145 for the message classes.
     * Every other value, such as strings, numbers, lists and maps, uses the standard encoding.
     */
    public static class VideoPlayerApiCodec extends StandardMessageCodec {
        /**
         * The single instance returned by VideoPlayerApi.getCodec. The private constructor
         * prevents other instances.
         */
        public static final VideoPlayerApiCodec INSTANCE = new VideoPlayerApiCodec();

        private VideoPlayerApiCodec() {
        }

        /**
         * The type byte arrives as a signed Java byte, so the 128 written by writeValue is seen as
         * -128 (Byte.MIN_VALUE), 129 as -127, and 145 as 145 - 256 = -111. After the tag,
         * readValue decodes the list that toList wrote, and fromList rebuilds the object.
         */
        @Override
        public Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
            switch (type) {
                case Byte.MIN_VALUE:
                    return AudioTrackMessage.fromList((ArrayList) readValue(buffer));
                // -127 is the signed form of 129, the tag writeValue uses for CreateMessage.
                case -127:
                    return CreateMessage.fromList((ArrayList) readValue(buffer));
                case -126:
                    return LoopingMessage.fromList((ArrayList) readValue(buffer));
                case -125:
                    return MixWithOthersMessage.fromList((ArrayList) readValue(buffer));
                case -124:
                    return MuxStatsCustomData.fromList((ArrayList) readValue(buffer));
                case -123:
                    return MuxStatsData.fromList((ArrayList) readValue(buffer));
                case -122:
                    return MuxStatsData.fromList((ArrayList) readValue(buffer));
                case -121:
                    return MuxStatsDataMessage.fromList((ArrayList) readValue(buffer));
                case -120:
                    return MuxStatsPlayerNameMessage.fromList((ArrayList) readValue(buffer));
                case -119:
                    return MuxStatsVideoData.fromList((ArrayList) readValue(buffer));
                case -118:
                    return PlaybackSpeedMessage.fromList((ArrayList) readValue(buffer));
                case -117:
                    return PositionMessage.fromList((ArrayList) readValue(buffer));
                case -116:
                    return ResolutionMessage.fromList((ArrayList) readValue(buffer));
                case -115:
                    return SubtitleMessage.fromList((ArrayList) readValue(buffer));
                case -114:
                    return SubtitleScaleMessage.fromList((ArrayList) readValue(buffer));
                // -113 is the signed form of 143, the tag written for TextureMessage, which is
                // also what create returns.
                case -113:
                    return TextureMessage.fromList((ArrayList) readValue(buffer));
                case -112:
                    return VideoAdsMessage.fromList((ArrayList) readValue(buffer));
                case -111:
                    return VolumeMessage.fromList((ArrayList) readValue(buffer));
                // Standard type bytes pass through to the superclass, so built-in values decode as
                // usual.
                default:
                    return super.readValueOfType(type, buffer);
            }
        }

        /**
         * Tests the value's class in order and writes a tag followed by the toList list. Because
         * the list is written through writeValue, its elements, including nested lists, use the
         * standard encoding. Each tag reads back as tag minus 256.
         */
        @Override
        public void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
            if (value instanceof AudioTrackMessage) {
                // stream.write keeps only the low eight bits of its argument, so 128 goes out as
                // the byte that reads back as -128.
                stream.write(128);
                writeValue(stream, ((AudioTrackMessage) value).toList());
            } else if (value instanceof CreateMessage) {
                stream.write(129);
                // CreateMessage's nested MuxStatsData is already a plain list inside this toList
                // result, so it gets no tag of its own.
                writeValue(stream, ((CreateMessage) value).toList());
            } else if (value instanceof LoopingMessage) {
                stream.write(130);
                writeValue(stream, ((LoopingMessage) value).toList());
            } else if (value instanceof MixWithOthersMessage) {
                stream.write(131);
                writeValue(stream, ((MixWithOthersMessage) value).toList());
            } else if (value instanceof MuxStatsCustomData) {
                stream.write(132);
                writeValue(stream, ((MuxStatsCustomData) value).toList());
            } else if (value instanceof MuxStatsData) {
                stream.write(133);
                writeValue(stream, ((MuxStatsData) value).toList());
            } else if (value instanceof MuxStatsData) {
                stream.write(134);
                writeValue(stream, ((MuxStatsData) value).toList());
            } else if (value instanceof MuxStatsDataMessage) {
                stream.write(135);
                writeValue(stream, ((MuxStatsDataMessage) value).toList());
            } else if (value instanceof MuxStatsPlayerNameMessage) {
                stream.write(136);
                writeValue(stream, ((MuxStatsPlayerNameMessage) value).toList());
            } else if (value instanceof MuxStatsVideoData) {
                stream.write(137);
                writeValue(stream, ((MuxStatsVideoData) value).toList());
            } else if (value instanceof PlaybackSpeedMessage) {
                stream.write(138);
                writeValue(stream, ((PlaybackSpeedMessage) value).toList());
            } else if (value instanceof PositionMessage) {
                stream.write(139);
                writeValue(stream, ((PositionMessage) value).toList());
            } else if (value instanceof ResolutionMessage) {
                stream.write(140);
                writeValue(stream, ((ResolutionMessage) value).toList());
            } else if (value instanceof SubtitleMessage) {
                stream.write(141);
                writeValue(stream, ((SubtitleMessage) value).toList());
            } else if (value instanceof SubtitleScaleMessage) {
                stream.write(142);
                writeValue(stream, ((SubtitleScaleMessage) value).toList());
            } else if (value instanceof TextureMessage) {
                // 143 is read back as -113 and decoded by TextureMessage.fromList.
                stream.write(143);
                writeValue(stream, ((TextureMessage) value).toList());
            } else if (value instanceof VideoAdsMessage) {
                stream.write(144);
                writeValue(stream, ((VideoAdsMessage) value).toList());
            } else if (value instanceof VolumeMessage) {
                stream.write(145);
                writeValue(stream, ((VolumeMessage) value).toList());
            } else {
                // Any value that is not one of the message classes, including the reply lists
                // themselves, is written by StandardMessageCodec.
                super.writeValue(stream, value);
            }
        }
    }

    /**
     * Builds the three-element error reply used by every adapter: the exception's toString(), its
     * simple class name, and a string holding the cause and the full stack trace.
     */
    @NonNull
    private static ArrayList<Object> wrapError(@NonNull Throwable exception) {
        ArrayList<Object> errorList = new ArrayList(3);
        // toString() gives the class name and, when present, the message, for example
        // "java.lang.NullPointerException: msgArg unexpectedly null.".
        errorList.add(exception.toString());
        errorList.add(exception.getClass().getSimpleName());
        // String concatenation turns a null cause into "Cause: null". Log.getStackTraceString
        // supplies the Android-formatted trace.
        errorList.add("Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
        return errorList;
    }
}
