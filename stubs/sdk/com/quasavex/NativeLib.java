// Stands in for the camera decoder's native library (not served by any registry): keeps the
// properties set on it and hands decoding to ZXing. A frame is the luminance buffer (property 0)
// of width 1, height 2 and stride 3, searched inside the region 306-309; a barcode found there,
// upright or turned a quarter, gives status 999 with its text length (403), text (404) and
// symbology (402 and 412, a SymbologyType ordinal); none found gives 0.
package com.quasavex;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.quasavex.CortexDecoderLibrary.SymbologyType;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

class NativeLib {

    private static final int QUIT = 999;
    private static final int SEARCH_COMPLETED = 0;

    private final Map<Integer, Integer> ints = new HashMap<>();
    private final Map<Integer, byte[]> bytes = new HashMap<>();
    private ByteBuffer frame;
    private final MultiFormatReader reader = new MultiFormatReader();

    int CRD_Create() {
        ints.clear();
        bytes.clear();
        frame = null;
        return 1;
    }

    int CRD_Destroy(int handle) {
        return 0;
    }

    int CRD_Set(int handle, int property, int value) {
        ints.put(property, value);
        return 0;
    }

    int CRD_Set(int handle, int property, ByteBuffer value) {
        frame = value;
        return 0;
    }

    int CRD_Get(int handle, int property, int value) {
        Integer stored = ints.get(property);
        return stored == null ? value : stored;
    }

    byte[] CRD_Get2(int handle, int property, int size) {
        byte[] result = new byte[size];
        byte[] stored = bytes.get(property);
        if (stored != null) {
            System.arraycopy(stored, 0, result, 0, Math.min(size, stored.length));
        }
        return result;
    }

    int CRD_Decode(int handle) {
        ints.remove(403);
        bytes.remove(404);
        int width = CRD_Get(handle, 1, 0);
        int height = CRD_Get(handle, 2, 0);
        int stride = Math.max(CRD_Get(handle, 3, width), width);
        if (frame == null || width <= 0 || height <= 0) {
            return SEARCH_COMPLETED;
        }
        byte[] luminance = new byte[stride * height];
        ByteBuffer source = frame.duplicate();
        source.rewind();
        source.get(luminance, 0, Math.min(luminance.length, source.remaining()));

        int left = CRD_Get(handle, 306, 0);
        int top = CRD_Get(handle, 307, 0);
        int roiWidth = CRD_Get(handle, 308, 0);
        int roiHeight = CRD_Get(handle, 309, 0);
        if (roiWidth <= 0 || roiHeight <= 0 || left + roiWidth > width || top + roiHeight > height) {
            left = 0;
            top = 0;
            roiWidth = width;
            roiHeight = height;
        }
        byte[] region = new byte[roiWidth * roiHeight];
        for (int y = 0; y < roiHeight; y++) {
            System.arraycopy(luminance, (top + y) * stride + left, region, y * roiWidth, roiWidth);
        }
        Result result = decode(region, roiWidth, roiHeight);
        if (result == null) {
            byte[] turned = new byte[region.length];
            for (int y = 0; y < roiHeight; y++) {
                for (int x = 0; x < roiWidth; x++) {
                    turned[x * roiHeight + (roiHeight - 1 - y)] = region[y * roiWidth + x];
                }
            }
            result = decode(turned, roiHeight, roiWidth);
        }
        if (result == null) {
            return SEARCH_COMPLETED;
        }
        byte[] text = result.getText().getBytes(StandardCharsets.UTF_8);
        int symbology = symbologyOf(result.getBarcodeFormat()).ordinal();
        ints.put(403, text.length);
        bytes.put(404, text);
        ints.put(402, symbology);
        ints.put(412, symbology);
        return QUIT;
    }

    private Result decode(byte[] pixels, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(pixels, width, height, 0, 0, width, height, false);
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private static SymbologyType symbologyOf(BarcodeFormat format) {
        switch (format) {
            case AZTEC: return SymbologyType.SymbologyType_Aztec;
            case CODABAR: return SymbologyType.SymbologyType_Codabar;
            case CODE_39: return SymbologyType.SymbologyType_Code39;
            case CODE_93: return SymbologyType.SymbologyType_Code93;
            case CODE_128: return SymbologyType.SymbologyType_Code128;
            case DATA_MATRIX: return SymbologyType.SymbologyType_DataMatrix;
            case EAN_8: return SymbologyType.SymbologyType_EAN8;
            case EAN_13: return SymbologyType.SymbologyType_EAN13;
            case ITF: return SymbologyType.SymbologyType_Interleaved2of5;
            case MAXICODE: return SymbologyType.SymbologyType_MC;
            case PDF_417: return SymbologyType.SymbologyType_PDF417;
            case QR_CODE: return SymbologyType.SymbologyType_QR;
            case RSS_14: return SymbologyType.SymbologyType_DB14;
            case RSS_EXPANDED: return SymbologyType.SymbologyType_DataBarExpanded;
            case UPC_A: return SymbologyType.SymbologyType_UPCA;
            case UPC_E: return SymbologyType.SymbologyType_UPCE;
            default: return SymbologyType.SymbologyType_Undefined;
        }
    }
}
