// Stand-in for the Noise FFT library's native bridge (published outside the registry, native code):
// the real forward FFT of a window, as a plain discrete Fourier transform in Java.
package com.paramsen.noise;

public final class NoiseNativeBridge {
    private NoiseNativeBridge() {
    }

    /** A configuration handle for real transforms of windows of the given size: the size itself. */
    public static long realConfig(int size) {
        return size;
    }

    /** Fills dst with the interleaved real and imaginary parts of bins 0 to size / 2. */
    public static void real(float[] src, float[] dst, long config) {
        int n = (int) config;
        for (int k = 0; k <= n / 2; k++) {
            double re = 0;
            double im = 0;
            for (int t = 0; t < n; t++) {
                double angle = 2 * Math.PI * k * t / n;
                re += src[t] * Math.cos(angle);
                im -= src[t] * Math.sin(angle);
            }
            dst[2 * k] = (float) re;
            dst[2 * k + 1] = (float) im;
        }
    }
}
