/*
 * Writes a frame buffer to a JPEG in the app's external files folder, optionally with key = value
 * text drawn over it. The orientation overload builds that text from ImageOrientation.getParams,
 * prefixes the file name with a padded step number and delegates to the map overload. The map
 * overload converts RGBA data, or the grey Y plane of I420, into an ARGB bitmap, draws the text,
 * compresses the bitmap and recycles it.
 */
package com.fenriro.sdk.offscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class ImageDebugUtils {

    private ImageDebugUtils() {

    }

    public static void saveImageDetailed(
        @NonNull Context context, @NonNull OEPImageFormat format, @NonNull ByteBuffer data,
        int width, int height, int bytesPerRow, @NonNull String filename, int stepNumber,
        @Nullable ImageOrientation orientation
    ) {
        // Zero-pads the step to four digits so saved steps sort by name; step 7 with "face.jpg"
        // gives "0007face.jpg", and larger numbers keep all their digits.
        String stepNumberPrefix = String.format(Locale.ENGLISH, "%04d", stepNumber);
        Map<String, String> params;
        if (orientation != null) {
            params = orientation.getParams();
        } else {
            // An empty map instead of null still creates a canvas but draws no text.
            params = new LinkedHashMap<>();
        }
        saveImageDetailed(context, format, data, width, height, bytesPerRow, stepNumberPrefix + filename, params);
    }

    public static void saveImageDetailed(
        @NonNull Context context, @NonNull OEPImageFormat format, @NonNull ByteBuffer data,
        int width, int height, int bytesPerRow, @NonNull String filename, @Nullable Map<String, String> params
    ) {

        File file = new File(context.getExternalFilesDir(null), filename);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // RGBA rows are copied from the start of the buffer; when bytesPerRow exceeds width * 4,
        // the row padding is skipped. Any other format leaves the bitmap unfilled.
        if (format.isRGBA()) {
            data.rewind();
            // Rows padded beyond width * 4 bytes are packed into a tight buffer. With width 100
            // and bytesPerRow 416, row y copies bytes y*416 up to y*416+400.
            if (bytesPerRow > width * 4) {
                ByteBuffer packed = ByteBuffer.allocateDirect(width * height * 4);
                for (int y = 0; y < height; ++y) {
                    // duplicate shares the bytes but has its own position and limit, so narrowing
                    // it leaves the bounds of data intact.
                    ByteBuffer row = data.duplicate();
                    row.limit(y * bytesPerRow + width * 4);
                    row.position(y * bytesPerRow);
                    packed.put(row);
                }
                packed.rewind();
                bitmap.copyPixelsFromBuffer(packed);
            } else {
                bitmap.copyPixelsFromBuffer(data);
            }
        } else if (format.isI420()) {
            int imageBufferSize = width * height * 4;                     // ARGB
            IntBuffer buffer = ByteBuffer.allocateDirect(imageBufferSize)
                                 .order(ByteOrder.nativeOrder())
                                 .asIntBuffer();

            // Each output pixel repeats its Y byte into R, G and B with alpha 255, and row y
            // starts at y * bytesPerRow in data.
            for (int y = 0; y < height; ++y) {
                // in I420 we read only Y-Plane;
                data.position(y * bytesPerRow);
                for (int x = 0; x < width; ++x) {
                    // The & 0xFF mask turns the signed byte into the range 0-255, so a stored 0xC8
                    // gives grey 200 rather than -56.
                    int grey = data.get() & 0xFF;
                    buffer.position(y * width + x);
                    buffer.put(Color.argb(255, grey, grey, grey));
                }
            }
            buffer.rewind();
            bitmap.copyPixelsFromBuffer(buffer);
        }

        if (params != null) {
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            paint.setTextSize(50);

            int i = 0;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Lines are drawn in map order at x 50, starting at y 100 and stepping down 50
                // pixels each, so the third entry lands at y 200.
                canvas.drawText(entry.getKey() + " = " + entry.getValue(), 50, 100 + i * 50, paint);
                i++;
            }
        }

        // JPEG quality is 100; a write failure is logged and the bitmap is still recycled.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("DEVUSER9"," Save E = "+e.getMessage());
        }
        bitmap.recycle();
    }
}
