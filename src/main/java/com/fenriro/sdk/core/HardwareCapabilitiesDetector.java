/*
 * Classifies the running device into a HardwareClass performance tier. getHardwareClass tries, in
 * order, a table of device substrings matched against the Build properties, a table of SoC name
 * and number pairs matched against Build.HARDWARE, and a table of GPU name and number pairs
 * matched against the caller's renderer string, and the first hit wins. With no table hit it falls
 * back to the CPU ABI reported by native code and the core count, reading /proc/cpuinfo for one
 * ARM_V7 case. The tables are filled in the static initializer and only read afterwards.
 */
package com.fenriro.sdk.core;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

public class HardwareCapabilitiesDetector {
    static {
        // The native library has to be loaded before getAbi, which is native, can be called from
        // getHardwareClass.
        System.loadLibrary("native-core-sdk");
    }

    public static final String TAG = "HardwareCapDetector";
    /**
     * Keys are single substrings matched case-insensitively against HARDWARE, BOARD, DEVICE and
     * MODEL, and values are the tier to return on a match.
     */
    private static final Map<String, HardwareClass> DEVICES = new HashMap<>();
    /**
     * Each key pairs a name part and a number part, and both must occur in Build.HARDWARE for the
     * entry to match.
     */
    private static final Map<Pair<String, String>, HardwareClass> SOC_LIST;
    private static final Map<Pair<String, String>, HardwareClass> GPU_LIST;
    static {
        DEVICES.put("SM-A105F", HardwareClass.PERF_C3_MEDIUM);
        DEVICES.put("SM-J260F", HardwareClass.PERF_C1_LOWEST);
        DEVICES.put("Redmi 6A", HardwareClass.PERF_C1_LOWEST);
        DEVICES.put("exynos7580", HardwareClass.PERF_C0_NOT_SUPPORTED);
        DEVICES.put("a5xelte", HardwareClass.PERF_C0_NOT_SUPPORTED);
        DEVICES.put("SM-A510F", HardwareClass.PERF_C0_NOT_SUPPORTED);

        SOC_LIST = new HashMap<>();
        SOC_LIST.put(new Pair<>("exynos", "8895"), HardwareClass.PERF_C4_HIGH);
        SOC_LIST.put(new Pair<>("exynos", "9810"), HardwareClass.PERF_C4_HIGH);
        SOC_LIST.put(new Pair<>("exynos", "9820"), HardwareClass.PERF_C4_HIGH);
        SOC_LIST.put(new Pair<>("exynos", "990"), HardwareClass.PERF_C5_HIGHEST);
        SOC_LIST.put(new Pair<>("kirin", "970"), HardwareClass.PERF_C4_HIGH);
        SOC_LIST.put(new Pair<>("kirin", "980"), HardwareClass.PERF_C4_HIGH);
        SOC_LIST.put(new Pair<>("kirin", "990"), HardwareClass.PERF_C5_HIGHEST);

        GPU_LIST = new HashMap<>();
        GPU_LIST.put(new Pair<>("adreno", "512"), HardwareClass.PERF_C4_HIGH);
        GPU_LIST.put(new Pair<>("adreno", "530"), HardwareClass.PERF_C4_HIGH);
        GPU_LIST.put(new Pair<>("adreno", "540"), HardwareClass.PERF_C4_HIGH);
        // Adds every number from 610 to 639 inclusive, 30 entries, all PERF_C4_HIGH, while 640 is
        // added separately with a higher tier.
        for (int i = 610; i < 640; i++) {
            GPU_LIST.put(new Pair<>("adreno", Integer.toString(i)), HardwareClass.PERF_C4_HIGH);
        }
        GPU_LIST.put(new Pair<>("adreno", "640"), HardwareClass.PERF_C5_HIGHEST);
        GPU_LIST.put(new Pair<>("adreno", "650"), HardwareClass.PERF_C5_HIGHEST);
        GPU_LIST.put(new Pair<>("mali", "g78"), HardwareClass.PERF_C5_HIGHEST);
    }

    private HardwareCapabilitiesDetector() {
        // Throwing rather than leaving the private constructor empty also stops instantiation
        // through reflection.
        throw new AssertionError("Constructor invocation is not allowed!");
    }

    @NonNull
    private static native DeviceAbi getAbi();

    /**
     * Returns true only when property is non-empty and contains every pattern, all compared in
     * lowercase under the English locale so the result does not change with the device locale. A
     * non-empty property with no patterns gives true.
     */
    private static boolean check(@Nullable String property,
                                 @NonNull String... codenamePattern) {
        if (!TextUtils.isEmpty(property)) {
            property = property.toLowerCase(Locale.ENGLISH);
            for (String codename : codenamePattern) {
                if (!property.contains(codename.toLowerCase(Locale.ENGLISH))) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Returns the tier of the first entry whose two parts both occur in str, in HashMap iteration
     * order, or null when str is null or nothing matches. For example, a renderer string holding
     * the first part of a GPU key and "618" matches an entry from the 610 to 639 loop and yields
     * PERF_C4_HIGH.
     */
    private static HardwareClass getClassByMap(@Nullable String str,
                                               @NonNull Map<Pair<String, String>, HardwareClass> someMap) {
        if (str != null) {
            for (Map.Entry<Pair<String, String>, HardwareClass> pattern : someMap.entrySet()) {
                final Pair<String, String> codename = pattern.getKey();
                if (check(str, codename.first, codename.second)) {
                    return pattern.getValue();
                }
            }
        }

        return null;
    }

    private static HardwareClass getClassFromDevices() {
        for (Map.Entry<String, HardwareClass> pattern : DEVICES.entrySet()) {
            final String codename = pattern.getKey();
            // An entry matches if its substring occurs in any one of the four Build properties,
            // and the chain stops at the first property that contains it.
            if (check(Build.HARDWARE, codename) || check(Build.BOARD, codename)
                    || check(Build.DEVICE, codename) || check(Build.MODEL, codename)) {
                return pattern.getValue();
            }
        }

        return null;
    }

    @NonNull
    public static HardwareClass getHardwareClass(@Nullable String renderer) {
        HardwareClass hw = null;
        // Read before the table checks so the values get logged even when a table match returns
        // early.
        final DeviceAbi cpuAbi = getAbi();
        final int cores = Runtime.getRuntime().availableProcessors();

        Log.d(TAG, "Hardware.BOARD = " + Build.BOARD);
        Log.d(TAG, "Hardware.HARDWARE = " + Build.HARDWARE);
        Log.d(TAG, "Hardware.DEVICE = " + Build.DEVICE);
        Log.d(TAG, "Hardware.MODEL = " + Build.MODEL);
        Log.d(TAG, "Hardware.MANUFACTURER = " + Build.MANUFACTURER);
        Log.d(TAG, "Hardware.BRAND = " + Build.BRAND);
        Log.d(TAG, "Hardware.ABI = " + cpuAbi.toString());
        Log.d(TAG, "Hardware.Cores = " + cores);
        Log.d(TAG, "Hardware.Renderer = " + renderer);

        // check named devices
        if ((hw = getClassFromDevices()) != null) {
            return hw;
        }

        // check SoC model
        if ((hw = getClassByMap(Build.HARDWARE, SOC_LIST)) != null) {
            return hw;
        }

        // check GPU model
        if ((hw = getClassByMap(renderer, GPU_LIST)) != null) {
            return hw;
        }

        // check by ABI and cores
        switch (cpuAbi) {
            case ARM_V8:
                if (cores >= 8) {
                    hw = HardwareClass.PERF_C3_MEDIUM;
                } else {
                    hw = HardwareClass.PERF_C2_LOW;
                }
                break;
            case X86:
            case X86_64:
                hw = HardwareClass.PERF_C1_LOWEST;
                break;
            case ARM_V7:
                if (cores < 4) {
                    hw = HardwareClass.PERF_C0_NOT_SUPPORTED;
                    break;
                }
                if (cores < 8) {
                    if (isARMv8In32BitMode()) {
                        hw = HardwareClass.PERF_C1_LOWEST;
                    } else {
                        hw = HardwareClass.PERF_C0_NOT_SUPPORTED;
                    }
                    break;
                }
                // if > 7 cores
                hw = HardwareClass.PERF_C2_LOW;
                break;
            default:
                hw = HardwareClass.PERF_C0_NOT_SUPPORTED;
        }

        return hw;
    }

    /**
     * Scans /proc/cpuinfo line by line in lowercase and returns true on the first line mentioning
     * cpu, architecture and the digit 8, such as "CPU architecture: 8", or mentioning processor
     * and aarch64. Any exception, including a missing or unreadable file, is logged and gives
     * false.
     */
    private static boolean isARMv8In32BitMode() {
        try (final Scanner s = new Scanner(new File("/proc/cpuinfo"))) {
            while (s.hasNextLine()) {
                final String line = s.nextLine().toLowerCase(Locale.ENGLISH);
                if (line.contains("cpu") && line.contains("architecture") && line.contains("8")) {
                    return true;
                }
                if (line.contains("processor") && line.contains("aarch64")) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(HardwareCapabilitiesDetector.TAG, Log.getStackTraceString(e));
        }

        return false;
    }
}
