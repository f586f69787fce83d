/*
 * Passes publisher camera events to an optional callback. Camera errors go to onError, and camera
 * switches are received without any action.
 */
package org.galrino.getter.getter_tokbox.listener;

import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;

import callback.GetterTokboxCallback;

import org.galrino.getter.getter_tokbox.controller.GetterTokboxViewController;

public final class GetterTokboxPublisherCameraListener implements Publisher.CameraListener {
    public final GetterTokboxViewController controller;

    /**
     * May be null; it is checked before each use.
     */
    public final GetterTokboxCallback cameraCallback;

    public GetterTokboxPublisherCameraListener(GetterTokboxViewController controller, GetterTokboxCallback cameraCallback) {
        this.controller = controller;
        this.cameraCallback = cameraCallback;
    }

    @Override
    public void onCameraChanged(Publisher publisher, int newCameraId) {

    }

    @Override
    public void onCameraError(Publisher publisher, OpentokError opentokError) {
        // A null error is dropped before the callback is consulted, so the callback's onError only
        // ever sees a non-null OpentokError.
        if (opentokError == null) {
            return;
        }

        if (this.cameraCallback != null) {
            this.cameraCallback.onError(opentokError);
        }
    }
}
