/*
 * Static helpers that apply one fixed platform setting to an object passed in: a job builder gets
 * foreground importance or a required network, an image decoder gets an allocator or a low-RAM
 * memory policy, and a bottom app bar gets transparent outline shadows. Nothing is stored, so the
 * calls may run in any order.
 */
package androidx.webkit.internal;

import android.app.job.JobInfo;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.net.NetworkRequest;
import android.view.DisplayCutout;

import com.google.android.material.bottomappbar.BottomAppBar;

public abstract class a_2 {

    public static void r(JobInfo.Builder builder) {
        builder.setImportantWhileForeground(true);
    }

    public static void t(ImageDecoder decoder) {
        // t and A set the same decoder option, so whichever of them runs last on a decoder decides
        // its allocator.
        decoder.setAllocator(ImageDecoder.ALLOCATOR_HARDWARE);
    }

    // Reads the inset only; the value is not used.
    public static void w(DisplayCutout displayCutout) {
        displayCutout.getSafeInsetBottom();
    }

    public static void A(ImageDecoder decoder) {
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }

    public static void C(BottomAppBar bar) {
        bar.setOutlineSpotShadowColor(Color.TRANSPARENT);
    }

    public static void D(ImageDecoder decoder) {
        decoder.setMemorySizePolicy(ImageDecoder.MEMORY_POLICY_LOW_RAM);
    }

    public static void s(JobInfo.Builder builder, NetworkRequest request) {
        builder.setRequiredNetwork(request);
    }

    public static void x(BottomAppBar bar) {
        bar.setOutlineAmbientShadowColor(Color.TRANSPARENT);
    }
}
