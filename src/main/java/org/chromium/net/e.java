/*
 * Supplies upload body bytes to Cronet from a file channel that is obtained once from c and then
 * reused. getLength, read and rewind all go through a(), which opens the channel on first use.
 * read fills the buffer from the channel's current position, rewind moves that position back to
 * zero, and close releases the channel.
 */
package org.chromium.net;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public final class e extends UploadDataProvider {

    public final d_2 c;
    public final Object d = new Object();
    public volatile FileChannel a;

    public e(d_2 c) {
        this.c = c;
    }

    public FileChannel a() throws IOException {
        if (a == null) {
            // Double-checked locking is safe since the field is volatile.
            synchronized (d) {
                if (a == null) {
                    a = c.getChannel();
                }
            }
        }
        return a;
    }

    @Override
    public void close() throws IOException {
        // The field is read once so the null check and the close use the same value; if nothing
        // was ever read, close opens no channel.
        FileChannel channel = a;
        if (channel != null) {
            channel.close();
        }
    }

    @Override
    public long getLength() throws IOException {
        return a().size();
    }

    @Override
    public void read(UploadDataSink uploadDataSink, ByteBuffer byteBuffer) throws IOException {
        if (!byteBuffer.hasRemaining()) {
            throw new IllegalStateException("Cronet passed a buffer with no bytes remaining");
        }

        FileChannel channel = a();
        int bytesRead = 0;
        // Loop to guarantee the filling up the |byteBuffer|.
        while (bytesRead == 0) {
            final int lastBytesRead = channel.read(byteBuffer);
            // -1 means end of file: the loop stops and success is still reported, even if no bytes
            // were added.
            if (lastBytesRead == -1) {
                break;
            }
            bytesRead += lastBytesRead;
        }

        uploadDataSink.onReadSucceeded(false);
    }

    @Override
    public void rewind(UploadDataSink uploadDataSink) throws IOException {
        a().position(0);
        uploadDataSink.onRewindSucceeded();
    }
}
