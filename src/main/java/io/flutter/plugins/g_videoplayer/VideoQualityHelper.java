/*
 * Converts bitrates to resolution labels with two fixed threshold ladders, and converts a
 * resolution back to a bitrate cap.
 */
package io.flutter.plugins.g_videoplayer;

public class VideoQualityHelper {
	/**
	 * Upper bounds are inclusive: 700000 gives "240" and 700001 gives "360"; anything above
	 * 6000000 gives "2K".
	 */
	public static String bitrateMaxToResolution(int maxBitrate) {
		if(maxBitrate <= 400000) // 400K
			return "144";
		else if(maxBitrate <= 700000) // 700K
			return "240";
		else if(maxBitrate <= 1000000) // 1M
			return "360";
		else if(maxBitrate <= 2000000) // 2M
			return "480";
		else if(maxBitrate <= 4000000) // 4m
			return "720";
		else if(maxBitrate <= 6000000) // 6m
			return "1080";
		else
			return "2K";
	}
	
	/**
	 * Lower bounds are inclusive and checked from the top; anything below 240000, including 0 and
	 * negatives, gives "".
	 */
	public static String bitrateRecommendToResolution(int bitrateRecommend) {
		if(bitrateRecommend >= 8000000) // 8m
			return "4096";
		else if(bitrateRecommend >= 5000000) // 5m
			return "1280";
		else if(bitrateRecommend >= 3000000) // 3m
			return "1080";
		else if(bitrateRecommend >= 1500000) // 1.5m
			return "720";
		else if(bitrateRecommend >= 1000000) // 1m
			return "480";
		else if(bitrateRecommend >= 750000) // 750k
			return "360";
		else if(bitrateRecommend >= 400000) // 400K
			return "240";
		else if(bitrateRecommend >= 240000) // 240K
			return "144";
		else
			return "";
	}
	
	/**
	 * There are only two steps: 1440 gives 3000000, and 480 gives 0, which the selector's
	 * constructor treats as no cap.
	 */
	public static int resolutionToBitrate(int resolution) {
		if(resolution >= 1080) // 1080
			return 3000000;
		else if(resolution >= 720) // 720
			return 1500000;
		else
			return 0;
	}
}
