package com.fenriro.sdk.offscreen;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

/** Gives the buffers the offscreen player writes its results to. */
public interface BufferAllocator {
    @NonNull
    ByteBuffer allocateBuffer(int minimumSize);
}
