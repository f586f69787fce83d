/*
 * Handles button clicks in a debug dialog by matching the clicked index against the five button
 * indices given to the constructor. The info button shows an "Ad Information" dialog that lists
 * key/value pairs parsed from the menu's debug data, with Share and Close buttons. The preview and
 * troubleshoot buttons queue a DebugTask on zzbza.zza. The load and reload buttons check
 * info.debugController.zzq(). If it is true they queue a DebugTask on zzbza.zzf, otherwise they
 * queue an InfoRunnable on zzbza.zza and hand it zzbza.zzf for its follow-up work.
 */
package app.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.internal.ads.zzbza;
import com.google.android.gms.internal.ads.zzdtp;
import com.google.android.gms.internal.ads.zzgbn;

import core.Services;
import logging.AdLog;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.Executor;

public final class DebugDialogListener implements DialogInterface.OnClickListener {
    public final AdDebugMenu info;
    public final int infoButton;
    public final int previewButton;
    public final int troubleshootButton;
    public final int loadButton;
    public final int reloadButton;

    public DebugDialogListener(AdDebugMenu info, int infoButton, int previewButton, int troubleshootButton, int loadButton, int reloadButton) {
        super();
        this.info = info;
        this.infoButton = infoButton;
        this.previewButton = previewButton;
        this.troubleshootButton = troubleshootButton;
        this.loadButton = loadButton;
        this.reloadButton = reloadButton;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {        
		// The checks run in order, so if two button fields hold the same index the first match
		// wins, and an index matching none of them is ignored.
		if (which == infoButton) {
            // The dialog builder needs an Activity context, so any other context only logs a
            // warning and no dialog appears.
            if (info.context instanceof Activity) {
                String debugData = info.debugData;
                String message = "No debug information";

                if (!TextUtils.isEmpty(debugData)) {
                    // Each '+' becomes the percent escape for a space before the text is set as an
                    // encoded query, so "a+b" becomes "a%20b".
                    String formatted = debugData.replaceAll("\\+", "%20");
                    
                    StringBuilder s = new StringBuilder();
                    // A Uri holding only the encoded query is built so AdUtils.parseQuery can
                    // split it into pairs.
                    Uri uri = new Uri.Builder().encodedQuery(formatted).build();
                    
                    AdUtils utils = Services.INSTANCE.adUtils;
                    HashMap map = AdUtils.parseQuery(uri);

                    // Pairs come out in HashMap iteration order, which need not match their order
                    // in the debug data, and each is followed by a blank line.
                    for (String key : (Set<String>) map.keySet()) {
                        String value = (String)map.get(key);
                        s.append(key + " = " + value + "\n\n");
                    }
                    
                    // Trimming removes the trailing newlines; if no pairs were produced, the "No
                    // debug information" default stays.
                    String parsed = s.toString().trim();
                    if (!TextUtils.isEmpty(parsed)) {
                        message = parsed;
                    }
                }
                AdUtils utils = Services.INSTANCE.adUtils;
                
                AlertDialog.Builder builder = AdUtils.createDialogBuilder(this.info.context);
                builder.setMessage(message);
                builder.setTitle("Ad Information");
                // Share gets exactly the text shown in the dialog.
                builder.setPositiveButton("Share", new ShareListener(this.info, message));
                builder.setNegativeButton("Close", new DismissListener(0));
                builder.create().show();

            } else {
                int logLevel = LogConfig.level;
                AdLog.warn("Can not create dialog without Activity Context");   
            }
        } else if (which == previewButton) {
            int logLevel = LogConfig.level;
            AdLog.info("Debug mode [Creative Preview] selected.");
            zzbza.zza.execute(new DebugTask(info, 2));
        } else if (which == troubleshootButton) {
            int logLevel = LogConfig.level;
            AdLog.info("Debug mode [Troubleshooting] selected.");
            zzbza.zza.execute(new DebugTask(info, 6));
        } else if (which == loadButton) {
            zzdtp controller = info.debugController;
            zzgbn backgroundExecutor = zzbza.zzf;
            Executor exec = zzbza.zza;

            // The load and reload branches have the same shape and differ only in the DebugTask
            // code (5 or 0) and the InfoRunnable kind (1 or 0).
            if (controller.zzq()) {
                backgroundExecutor.execute(new DebugTask(info, 5));
            } else {
                exec.execute(new InfoRunnable(info, backgroundExecutor, 1));
            }
        } else if (which == reloadButton) {
            zzdtp controller = info.debugController;
            zzgbn backgroundExecutor = zzbza.zzf;
            Executor exec = zzbza.zza;

            if (controller.zzq()) {
                backgroundExecutor.execute(new DebugTask(info, 0));
            } else {
                exec.execute(new InfoRunnable(info, backgroundExecutor, 0));
            }
        }
    }
}
