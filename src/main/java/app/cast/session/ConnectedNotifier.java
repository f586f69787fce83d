/*
 * Reports a finished connection for the held CastSession: it tells the remote media channel, sends
 * transaction 1 with a null argument through the device proxy, logs any RemoteException, then runs
 * the reconnect callback.
 */
package app.cast.session;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.cast.zza;
import com.google.android.gms.internal.cast.zzc;

import media.RemoteMediaChannel;

public final class ConnectedNotifier {

    public final CastSession session;

    public ConnectedNotifier(CastSession session) {
        this.session = session;
    }

    public final void notifyConnected() {
        // With no proxy, nothing is notified, not even the media channel or the reconnect
        // callback.
        if (session.deviceProxy == null) {
            return;
        }

        try {
            RemoteMediaChannel remoteMediaChannel = session.remoteMediaChannel;
            if (remoteMediaChannel != null) {
                remoteMediaChannel.onConnected();
            }
            // Send the onConnected transaction with a null parcelable argument
            zza proxy = (SessionListenerProxy) session.deviceProxy;
            Parcel parcel = proxy.zza();
            zzc.zzc(parcel, null);
            proxy.zzc(1, parcel);
        } catch (RemoteException e) {
            CastSession.logger.logError(e, "Unable to call %s on %s.", "onConnected", SessionListener.class.getSimpleName());
        }

        // This sits after the try block, so the callback still fires when the remote call threw.
        ReconnectCallback reconnectCallback = session.reconnectCallback;
        if (reconnectCallback != null) {
            reconnectCallback.zza();
        }
    }
}
