package trimming;

import android.app.Activity;
import android.content.Intent;

import io.flutter.plugin.common.PluginRegistry;

import org.obreza.GApplication;
import org.obreza.bridge.ResultReplier;

/**
 * Waits in PendingCallbacks for the trimmer's result and answers trimVideo with it: code 0 and the
 * trimmed video's URI when the trimmer finished with one, else code 1.
 */
public final class TrimCallback implements PluginRegistry.ActivityResultListener {

    public final ResultReplier replier;
    public int requestCode = -1;

    public TrimCallback(ResultReplier replier) {
        this.replier = replier;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        TrimResult result = resultCode == Activity.RESULT_OK && data != null && data.getData() != null
                ? new TrimResult(0, data.getData().toString())
                : new TrimResult(1, null);
        replier.reply(GApplication.gson.toJson(result));
        return true;
    }
}
