/*
 * Static helpers that each forward one call to Android: set the "RenderWindow" trace counter, turn
 * on TLS session tickets for a socket, and open a content URI as an image asset file with the
 * caller's options.
 */
package okhttp3.internal.platform.android;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.net.ssl.SSLSockets;
import android.os.Bundle;
import android.os.Trace;

import java.io.FileNotFoundException;

import javax.net.ssl.SSLSocket;

public abstract class a_2 {

    public static void f(long value) {
        Trace.setCounter("RenderWindow", value);
    }

    public static void h(SSLSocket socket) {
        SSLSockets.setUseSessionTickets(socket, true);
    }

    public static AssetFileDescriptor c(
            ContentResolver contentResolver, Uri imageUri, Bundle options)
            throws FileNotFoundException {
        return contentResolver.openTypedAssetFile(imageUri, "image/*", options, null);
    }
}
