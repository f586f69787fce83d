/*
 * Contract for a releasable picture-in-picture source. It reports its PiPParamsSourceType and
 * takes a list of source parameters. It returns draw data for a given pts, or null, and exposes
 * audio encode settings and volume. It also covers playback control: prepare, a readiness check,
 * play with an optional audio sender and a delay, stop, and seek.
 */
package com.fenriro.sdk.core.pip;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.encoding.AudioDataSender;
import com.fenriro.sdk.core.encoding.AudioEncodeSourceParams;
import com.fenriro.sdk.core.media.ReleasableObject;
import com.fenriro.sdk.core.pip.params.PiPParamsSourceType;

import java.util.List;

public interface PictureInPictureSource extends ReleasableObject {

    void init();

    @NonNull
    PiPParamsSourceType getType();

    void input(@NonNull final List<PictureInPictureSourceParams> pictureInPictureParamsList);

    @Nullable
    PictureInPictureDrawData update(final long pts);

    void onUpdateFinished();

    @Nullable
    AudioEncodeSourceParams getAudioEncodeParams();

    void setVolume(final float volume);

    void prepareToPlay();

    void play(@Nullable final AudioDataSender audioDataSender, long delay);

    boolean isReadyToPlay();

    void stop();

    void seekTo(final long pts);
}
