package com.fenriro.sdk.offscreen;

import androidx.annotation.NonNull;

/** Gets each image the offscreen player has processed. */
public interface ImageProcessedListener {
    void onImageProcessed(@NonNull ImageProcessResult imageProcessResult);
}
