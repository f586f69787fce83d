/*
 * Maps video bitrates to resolution labels and resolution heights back to bitrates, using fixed
 * threshold ladders in three static methods.
 */
package io.flutter.plugins.videoplayer;

public class VideoQualityHelper {


    /**
     * 按照最大码率的视频真实最大分辨率
     *
     * @param bitrate {@link com.bitmovin.player.api.media.video.quality.VideoQuality#getBitrate()}.
     */
    public static String bitrateMaxToResolution(int bitrate) {
        // Takes the first upper bound the bitrate fits under: 1500000 is above 1000000 but at most
        // 2000000, so it gives "480"; exactly 400000 gives "144", and anything above 6000000 gives
        // "2K".
        return bitrate <= 400000 ? "144" :
                        bitrate <= 700000 ? "240" :
                                bitrate <= 1000000 ? "360" :
                                        bitrate <= 2000000 ? "480" :
                                                bitrate <= 4000000 ? "720" :
                                                        bitrate <= 6000000 ? "1080" :
                                                                "2K";
    }

    /**
     * 按照推荐码率的视频真实最小分辨率
     *
     * @param bitrate {@link com.bitmovin.player.api.media.video.quality.VideoQuality#getBitrate()}.
     */
    public static String bitrateRecommendToResolution(int bitrate) {
        // Takes the first lower bound the bitrate reaches: 2000000 reaches 1500000 and gives
        // "720"; anything below 240000 gives an empty string.
        return bitrate >= 8000000 ? "4096" :
                        bitrate >= 5000000 ? "1280" :
                                bitrate >= 3000000 ? "1080" :
                                        bitrate >= 1500000 ? "720" :
                                                bitrate >= 1000000 ? "480" :
                                                        bitrate >= 750000 ? "360" :
                                                                bitrate >= 400000 ? "240" :
                                                                        bitrate >= 240000 ? "144" :
                                                                                "";
    }

    /**
     * 将视频给定分辩率转换为码率。
     *
     * @param resolution 144、480、720、1080
     */
    public static int resolutionToBitrate(int resolution) {
        // 1080 and above give 3000000, 720 up to 1079 give 1500000, and smaller values such as 480
        // or 144 give 0.
        return resolution >= 1080 ? 3000000 :
                resolution >= 720 ? 1500000 :
                                                0;
    }
}
