/*
 * Answers the Android activity result for request code 22643 by passing the static
 * SharePlusPendingIntent.a value to the stored Flutter result. A compare-and-set on resultSent
 * lets only the first caller send, and result is then cleared. Any other request code returns
 * false so that other listeners can handle it.
 */
package app.share.result;

import android.content.Intent;

import dev.fluttercommunity.plus.share.SharePlusPendingIntent;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.concurrent.atomic.AtomicBoolean;

/** Delivers the share result to the pending method-channel call, at most once. */
public final class ShareResultListener implements PluginRegistry.ActivityResultListener {
    public MethodChannel.Result result;
    public AtomicBoolean resultSent;

    @Override
    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled;
        // Only the share request code is handled here.
        if (handled = requestCode == 22643) {
            String chosenComponent = SharePlusPendingIntent.a;
            // Both fields must be set before a result arrives.
            if (resultSent.compareAndSet(false, true)) {
                MethodChannel.Result resultObtained = this.result;
                if (resultObtained != null) {
                    resultObtained.success(chosenComponent);
                    this.result = null;
                }
            }
        }
        return handled;
    }
}
