// Stands in for the camera decoder's helpers (not served by any registry). Symbology codes are
// the ones NativeLib reports: the SymbologyType's ordinal, for the primary and secondary code alike.
package com.quasavex;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

class DecoderUtils {

    static int imageCounter = 0;

    /** The supported preview size nearest the one asked for (sum of the width and height gaps). */
    static CortexDecoderLibrary.Size closestCameraSize(Camera camera, int width, int height) {
        List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
        CortexDecoderLibrary.Size closest = new CortexDecoderLibrary.Size(width, height);
        int smallest = Integer.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                int gap = Math.abs(size.width - width) + Math.abs(size.height - height);
                if (gap < smallest) {
                    smallest = gap;
                    closest = new CortexDecoderLibrary.Size(size.width, size.height);
                }
            }
        }
        return closest;
    }

    static String decodeString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    static int getDisplayRotation(Context context) {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /** Saves the image as a PNG in the pictures folder. */
    static void saveImage(String name, Bitmap bitmap) {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("DecoderUtils", "saveImage " + name + ": " + e);
        }
    }

    static CortexDecoderLibrary.SymbologyType symbologyFromCode(int code) {
        CortexDecoderLibrary.SymbologyType[] types = CortexDecoderLibrary.SymbologyType.values();
        return code > 0 && code < types.length ? types[code] : CortexDecoderLibrary.SymbologyType.SymbologyType_Undefined;
    }

    static CortexDecoderLibrary.SymbologyType symbologyFromSecondaryCode(int code) {
        return symbologyFromCode(code);
    }

    static String symbologyToString(CortexDecoderLibrary.SymbologyType symbology) {
        return symbology.name().substring("SymbologyType_".length());
    }
}
