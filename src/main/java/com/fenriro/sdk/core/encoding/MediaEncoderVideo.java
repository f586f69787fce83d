/*
 * Drives a MediaCodec video encoder that takes its frames from an input Surface instead of from
 * input buffers. The constructor fixes the MediaFormat, and prepare must run next to create,
 * configure and start the codec and to create the surface that getInputSurface returns (null
 * before prepare). drainEncoder delegates to the base class and then signals the optional
 * EncoderSync after each drain. close releases the surface before the base class shuts down the
 * codec.
 */
package com.fenriro.sdk.core.encoding;

import android.media.MediaCodec;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.encoding.sync.EncoderSync;
import com.fenriro.sdk.core.media.MediaUtils;
import com.fenriro.sdk.core.media.RecordingParams;

import java.io.IOException;

class MediaEncoderVideo extends MediaEncoderBase {
    private final MediaFormat mMediaFormat;
    private Surface mInputSurface;

    public MediaEncoderVideo(@NonNull MediaMuxerWrapper muxer,
                             @Nullable EncoderSync encoderSync,
                             @Nullable MediaFormat mediaFormat,
                             @NonNull Size videoRenderSize,
                             float targetFps,
                             boolean useExtendedCodecProfile) {
        super(muxer, encoderSync);
        // When no format is given, one is built from RecordingParams using the render size, the
        // target fps and the extended-profile flag.
        mMediaFormat = mediaFormat == null
                ? RecordingParams.prepareVideoFormatForRecording(useExtendedCodecProfile, videoRenderSize, targetFps)
                : mediaFormat;
    }

    @Override
    public boolean isVideoEncoder() {
        return true;
    }

    @Override
    public void prepare() {
        Log.d("MediaEncoder", "Video. prepare");
        mEncoder = createEncoder(mMediaFormat);
        // createEncoder returns null when both lookup paths fail, so prepare stops here instead of
        // configuring a missing codec.
        if (mEncoder == null) {
            throw new IllegalStateException("Failed to create encoder");
        }
        try {
            mEncoder.configure(mMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec requires the input surface to be created after configure and before
            // start.
            mInputSurface = mEncoder.createInputSurface();
            Log.d("MediaEncoder", "Video. prepare -> start");
            mEncoder.start();
        } catch (MediaCodec.CodecException e) {
            // A recoverable error is retried once with stop, configure, a new input surface and start;
            // a second failure propagates.
            if (e.isRecoverable()) {
                mEncoder.stop();
                mEncoder.configure(mMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                // The surface from the failed attempt is released before a new one is created, so
                // it is not left open.
                if (mInputSurface != null) {
                    mInputSurface.release();
                }
                mInputSurface = mEncoder.createInputSurface();
                Log.d("MediaEncoder", "Video. recovery -> start");
                mEncoder.start();
            } else {
                // A non-recoverable error is logged with its diagnostic info and error code, then
                // rethrown to the caller of prepare.
                Log.e("MediaEncoder", getMediaCodecErrorInfo(e));
                throw e;
            }
        }
    }

    private String getMediaCodecErrorInfo(@NonNull MediaCodec.CodecException e) {
        StringBuilder builder = new StringBuilder();
        builder.append("MediaCodec exception:\n");
        builder.append("Diagnostic info: ");
        builder.append(e.getDiagnosticInfo());
        builder.append("\n");
        builder.append("Error code: ");
        builder.append(e.getErrorCode());
        return builder.toString();
    }

    @Nullable
    private MediaCodec createEncoder(@NonNull MediaFormat mediaFormat) {
        Log.d("MediaEncoder", "Video. Create encoder with format = " + mediaFormat);
        // ALL_CODECS lists every codec on the device, not only the regular set.
        final MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        MediaCodec mediaCodec = null;
        try {
            // findEncoderForFormat returns null when no encoder matches, and createByCodecName
            // then throws NullPointerException, which the catch below absorbs so the MIME-type
            // fallback can run.
            final String codecName = mediaCodecList.findEncoderForFormat(mediaFormat);
            mediaCodec = MediaCodec.createByCodecName(codecName);
            Log.d("MediaEncoder", "Created encoder with format = " + mediaCodec.getName());
        } catch (MediaCodec.CodecException | IOException | NullPointerException e) {
            final String supportedCodecs = MediaUtils.buildSupportedMediaCodecsDebugText(mediaCodecList);
            Log.d("MediaEncoder", "Error while creating encoder by codecName and format = " + mediaFormat + ".\n" +
                    " Supported media codecs = [" + supportedCodecs + "\n]", e);
        }

        // The fallback picks any encoder for the MIME type; an unsupported format only triggers a
        // warning and the codec is still returned.
        if (mediaCodec == null) {
            String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
            try {
                Log.d("MediaEncoder", "Trying to create encoder by mime type = " + mime);
                mediaCodec = MediaCodec.createEncoderByType(mime);
                if (!MediaUtils.checkVideoEncodingCapabilities(mediaCodec, mediaFormat)) {
                    Log.w("MediaEncoder", "Video Encoding might cause issues: encoder " + mediaCodec.getName() +
                            " does not support MediaFormat = " + mediaFormat);
                }
            } catch (MediaCodec.CodecException | IOException e) {
                // On failure mediaCodec stays null and the method returns null.
                Log.e("MediaEncoder", "Error while creating encoder by type = " + mime, e);
            }
        }
        return mediaCodec;
    }

    @Override
    public void close() {
        if (mInputSurface != null) {
            mInputSurface.release();
        }
        super.close();
    }

    @Override
    public boolean drainEncoder(@NonNull DrainMode mode) {
        // The sync is signalled after every drain, whether or not end of stream was reached.
        boolean eos = super.drainEncoder(mode);
        if (mEncoderSync != null) {
            mEncoderSync.setVideoEncoded();
        }
        return eos;
    }

    public Surface getInputSurface() {
        return mInputSurface;
    }
}
