/*
 * Passes a caller-built Intent straight through as the launch request and turns the activity's
 * reply into an ExportResult, notifying ExportSession first.
 */
package org.daldazo.vision.fenriro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.fenriro.sdk.export.data.ExportResult;

import kotlin.jvm.internal.Intrinsics;

public final class IntegrationAppExportVideoContract
extends ActivityResultContract<Intent, ExportResult> {
    @Override
	public Intent createIntent(Context context, Intent input) {
		Intrinsics.checkNotNullParameter(context, "context");
        // A null input throws IllegalStateException, so the launcher must always be given an
        // Intent.
        if (input != null) {
            return input;
        }
		throw new IllegalStateException(
		"Can not create Intent to create video".toString());
	}

    @Override
	public ExportResult parseResult(int resultCode, Intent intent) {
        // 需要通知 ExportSession 导出完毕
		ExportSession.INSTANCE.onExportFinished();
        // Cancelled and failed exports also end the session, since the notice comes first.
        // RESULT_OK yields the Success stored under "EXTRA_EXPORTED_SUCCESS", or null if it is
        // absent or of another type; any other code yields Inactive.
        if (
			resultCode == Activity.RESULT_OK
        ) {
            Object parcelableExtra =
            intent != null
            ? intent.getParcelableExtra(
                "EXTRA_EXPORTED_SUCCESS"
            )
            : null;
			return parcelableExtra instanceof ExportResult.Success
			? (ExportResult.Success) parcelableExtra
			: null;
		}
        return ExportResult.Inactive.INSTANCE;
	}
}
