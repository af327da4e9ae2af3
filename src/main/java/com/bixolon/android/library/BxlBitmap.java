/*
 * Converts an Android Bitmap into monochrome raster bytes for a printer. bitmap2printerData drives
 * the pipeline: the image is scaled to the output width and drawn over white into an RGB565
 * bitmap. It is then expanded to 4 bytes per pixel (R, G, B, 255), turned gray in place,
 * optionally histogram-equalized, error-diffused to two or four levels, and packed 8 pixels per
 * byte. Each stage after the expansion rewrites one shared array in that 4-byte layout, so the
 * steps must run in this order. makeMonoImageData is a separate packer that emits ESC/POS 24-dot
 * bands instead.
 */
package com.bixolon.android.library;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BxlBitmap {

    private final static String TAG = "BXLBITMAP";

    /**
     * Takes the 5-bit red field (bits 11-15) to the top of a byte and adds 4, half an 8-wide step,
     * so the value sits mid-step: 0xF800 gives 0xF8 + 4 = 252, and 0 gives 4.
     */
    private static int red(int word) {
        int rDiff = 0x04;
        return ((0xF800 & word) >> 8) + rDiff;
    }

    /**
     * Green has 6 bits, so its steps are 4 wide and the offset is 2: 0x07E0 gives 0xFC + 2 = 254.
     */
    private static int green(int word) {
        int gDiff = 0x02;
        return ((0x07E0 & word) >> 3) + gDiff;
    }

    private static int blue(int word) {
        int bDiff = 0x04;
        return ((0x001F & word) << 3) + bDiff;
    }

    /**
     * Masking with 0xff stops a negative Java byte from sign-extending over the other half of the
     * word.
     */
    private static int word(byte hi, byte lo) {
        return (hi & 0x00ff) << 8 | (lo & 0x00ff);
    }

    /**
     * Keeps the aspect ratio and truncates: 800x600 at outputWidth 384 gives ratio 0.48 and height
     * 288.
     */
    public static int getBitmapHeight(Bitmap bitmap, int outputWidth) {
        int widthOfImage, heightOfImage;
        widthOfImage = bitmap.getWidth();
        heightOfImage = bitmap.getHeight();
        double scalingRatio = (double) outputWidth / widthOfImage;
        return (int) (heightOfImage * scalingRatio);
    }

    /**
     * A threshold of 10000 or more turns on auto leveling with two-level output and keeps
     * threshold - 10000 as the cutoff; lower values use four levels without leveling. Example:
     * 10050 gives leveling, two levels and a 50 percent cutoff, which is 127 in makeMonoGsvData.
     */
    public static byte[] bitmap2printerData(Bitmap bitmap, int outputWidth, int threshold) {
        boolean useAutoLeveling = threshold >= 10000;
        int twoColorMode = 1; // 1: two gray levels, 2: four gray levels
        if (threshold >= 10000) {
            threshold -= 10000;
        } else {
            twoColorMode = 2;
        }
        int outputHeight = getBitmapHeight(bitmap, outputWidth);
        byte[] prndata = bitmap2Bytes(bitmap, outputWidth, outputHeight);
        convertToGray(prndata, outputWidth, outputHeight, useAutoLeveling);
        makeDiffusionImageData(prndata, outputWidth, outputHeight, twoColorMode);
        // No ESC/POS header is added, so the result is bare raster rows of
        // bytesOfWidth(outputWidth) bytes each.
        return makeMonoGsvData(prndata, outputWidth, outputHeight, threshold, false);
    }

    private static byte[] bitmap2Bytes(Bitmap bitmap, int outputWidth, int outputHeight) {
    	Bitmap scaledImage;
	    Bitmap scaledSrc = Bitmap.createScaledBitmap(bitmap, outputWidth, outputHeight, true);
	    scaledImage = Bitmap.createBitmap(scaledSrc.getWidth(), scaledSrc.getHeight(), Bitmap.Config.RGB_565);
	    
	    Paint thePaint = new Paint();
	    Paint whitePaint = new Paint();
	    thePaint.setDither(false);
	    whitePaint.setColor(Color.WHITE);
	    Canvas theCanvas = new Canvas();
	    theCanvas.setBitmap(scaledImage);
	    // Painting white first makes transparent source pixels come out white once drawn onto the
	    // alpha-free RGB565 bitmap.
	    theCanvas.drawRect(0, 0, outputWidth, outputHeight, whitePaint);
	    theCanvas.drawBitmap(scaledSrc, 0, 0, thePaint);
	    
	    // createScaledBitmap can hand back the source itself when no resize is needed, so the copy
	    // is recycled only when it is a different object.
	    if (scaledSrc.hashCode() != bitmap.hashCode()) {
	        scaledSrc.recycle();
	    }

       TextLog.log.o("Support", "source image has alpha channel. ( converted to RGB565: 16bit )");
       // Two bytes per RGB565 pixel; copyPixelsToBuffer advances the buffer's position past the
       // copied pixels.
       ByteBuffer dataRgb = ByteBuffer.allocate(outputWidth * outputHeight * 2);
       scaledImage.copyPixelsToBuffer(dataRgb);

        TextLog.log.o(TAG, "scaledImage " + scaledImage.getConfig());
        if (bitmap.hashCode() != scaledImage.hashCode()) {
            scaledImage.recycle();
        }

        ((Buffer) dataRgb).position(0);
        // The rewind above is required: without it remaining() would be 0 here and no pixel would
        // be converted.
        byte[] prnData = byteBuffer2Bytes(dataRgb, dataRgb.remaining(), outputWidth, outputHeight);
        ((Buffer) dataRgb).clear();
        TextLog.log.o(TAG, "prnDataSize " + prnData.length + "[" + prnData.length + "]");
        return prnData;
    }

    /**
     * Reads each pixel as two bytes with the low byte first, at i and i + 1, using absolute get so
     * the position is untouched. Example: bytes 0x00, 0xF8 form 0xF800 and become 252, 2, 4, 255.
     * The output is sized from the dimensions and the loop from byteBufferRemaining, so the two
     * must agree (remaining = width * height * 2).
     */
    public static byte[] byteBuffer2Bytes(ByteBuffer data, int byteBufferRemaining, int widthOfImage, int heightOfImage) {
        int dataIdx = 0;
        byte[] array_cutted;

        // Translate RGB565 to RGBX (4 bytes per pixel).
        array_cutted = new byte[widthOfImage * heightOfImage * 4];
        for (int i = 0; i < byteBufferRemaining; i += 2) {
            byte e_hi = data.get(i + 1);
            byte e_lo = data.get(i);
            int word = word(e_hi, e_lo);
            int red = BxlBitmap.red(word);
            int green = BxlBitmap.green(word);
            int blue = BxlBitmap.blue(word);
            array_cutted[dataIdx++] = (byte) red;
            array_cutted[dataIdx++] = (byte) green;
            array_cutted[dataIdx++] = (byte) blue;
            array_cutted[dataIdx++] = (byte) 255;
        }
        return array_cutted;
    }

    /**
     * Writes luminance into R, G and B of each pixel and leaves the fourth byte alone; pure red
     * 252, 2, 4 becomes (int)(53.55 + 1.43 + 0.29) = 55.
     */
    public static void convertToGray(byte[] ptr, int widthOfImage, int heightOfImage, boolean out_by_autolevel) {
        int CurrentCursor;
        int r, g, b;
        int temp = 0;

        int[] colorhist = new int[256];
        TextLog.log.o(TAG, "start to make GRAY SCALE with Auto Leveling");
        double coef_rVal = 0.2125;
        double coef_gVal = 0.7154;
        double coef_bVal = 0.0721;

        for (int y = 0; y < heightOfImage; y++) {
            for (int x = 0; x < widthOfImage; x++) {
                CurrentCursor = (y * widthOfImage + x) * 4;
                r = byte2Int(ptr[CurrentCursor]);
                g = byte2Int(ptr[CurrentCursor + 1]);
                b = byte2Int(ptr[CurrentCursor + 2]);
                temp = (int) (coef_rVal * r + coef_gVal * g + coef_bVal * b);
                ptr[CurrentCursor] = (byte) temp;
                ptr[CurrentCursor + 1] = ptr[CurrentCursor];
                ptr[CurrentCursor + 2] = ptr[CurrentCursor];
                colorhist[(temp & 0x000000ff)]++;
            }
        }

        // Histogram equalization: counts become running totals, and each level maps to round(total
        // * 255 / pixelCount). Example: in a 100-pixel image where 25 pixels are gray 0, level 0
        // maps to round(63.75) = 64; the top level's total is every pixel, so it maps to 255.
        if (out_by_autolevel == true) {
            int maxBrightness = 255;
            float coef_max_brt = (float) (maxBrightness / (double) (widthOfImage * heightOfImage));
            for (int i = 1; i <= maxBrightness; i++) {
                colorhist[i] += colorhist[i - 1];
            }

            for (int y = 0; y < heightOfImage; y++) {
                for (int x = 0; x < widthOfImage; x++) {
                    CurrentCursor = (y * widthOfImage + x) * 4;
                    int gray_level = ptr[CurrentCursor] & 0x000000ff;
                    int gray_auto = (byte) Math.round(colorhist[gray_level] * coef_max_brt);
                    ptr[CurrentCursor] = (gray_auto > maxBrightness) ? (byte) 255 : (byte) gray_auto;
                    ptr[CurrentCursor + 1] = ptr[CurrentCursor];
                    ptr[CurrentCursor + 2] = ptr[CurrentCursor];
                }
            }
        }
    }

    /**
     * Snaps a 0..255 gray to a palette: 1 and any unlisted number give 0 or 255 split at 128, 2
     * gives the centers of four 64-wide bands, 3 the centers of eight 32-wide bands. Example: 100
     * becomes 0, 96 or 112.
     */
    public static int getNearest(int prevcolor, int number) {
        switch (number) {
            case 1: // 0 255
                return prevcolor >= 128 ? 255 : 0;
            case 2: // 32 96 160 224
                return ((byte) (prevcolor / 64)) * 64 + (64 / 2);
            case 3: // 16 48 80 ... 240
                return ((byte) (prevcolor / 32)) * 32 + (32 / 2);
            default: // 0 255
                return prevcolor < 128 ? 0 : 255;
        }
    }

    /**
     * Floyd–Steinberg error diffusion, row by row and left to right: each pixel is snapped with
     * getNearest and its error is shared 7/16 right, 3/16 below-left, 5/16 below and 1/16
     * below-right, so later pixels are quantized from corrected values. Only the first byte of
     * each pixel carries the error. Example: gray 100 in two-level mode becomes 0, adding 43.75 to
     * its right neighbor.
     */
    public static void makeDiffusionImageData(byte[] ptr, int widthOfImage, int heightOfImage, int colorTobePrinted) {
        int nearest;
        int quant_error = 0;

        TextLog.log.o(TAG, "make_diffusion_image_data: " + colorTobePrinted);

        for (int y = 0; y < heightOfImage; y++) {
            for (int x = 0, step1 = 0; x < widthOfImage; x++) {
                int cursor = (y * widthOfImage + x) * 4 + step1;

                int prevcolor_i = byte2Int(ptr[cursor]);
                nearest = getNearest(prevcolor_i, colorTobePrinted);
                quant_error = prevcolor_i - nearest;
                ptr[cursor] = (byte) nearest;
 
                if (x + 1 < widthOfImage) {
                    double new_error = 0.4375 * quant_error + byte2Int(ptr[(x + 1 + y * widthOfImage) * 4 + step1]);
                    // Each neighbor update is clamped to 0..255 and rounded; without the clamp, a
                    // large error would wrap around in the byte cast.
                    if (new_error < 0) {
                        ptr[(x + 1 + y * widthOfImage) * 4 + step1] = 0;
                    } else if (new_error >= 0 && new_error < 255) {
                        ptr[(x + 1 + y * widthOfImage) * 4 + step1] = (byte) (int) Math.round(new_error);
                    } else {
                        ptr[(x + 1 + y * widthOfImage) * 4 + step1] = (byte) 255;
                    }
                }
 
                if (y + 1 < heightOfImage && x - 1 > 0) {
                    double new_error = 0.1875 * quant_error + byte2Int(ptr[(x - 1 + (y + 1) * widthOfImage) * 4 + step1]);
                    if (new_error < 0) {
                        ptr[(x - 1 + (y + 1) * widthOfImage) * 4 + step1] = 0;
                    } else if (new_error >= 0 && new_error < 255) {
                        ptr[(x - 1 + (y + 1) * widthOfImage) * 4 + step1] = (byte) (int) Math.round(new_error);
                    } else {
                        ptr[(x - 1 + (y + 1) * widthOfImage) * 4 + step1] = (byte) 255;
                    }
                }
 
                if (y + 1 < heightOfImage) {
                    double new_error = 0.3125 * quant_error + byte2Int(ptr[((y + 1) * widthOfImage + x) * 4 + step1]);
                    if (new_error < 0) {
                        ptr[((y + 1) * widthOfImage + x) * 4 + step1] = 0;
                    } else if (new_error >= 0 && new_error < 255) {
                        ptr[((y + 1) * widthOfImage + x) * 4 + step1] = (byte) (int) Math.round(new_error);
                    } else {
                        ptr[((y + 1) * widthOfImage + x) * 4 + step1] = (byte) 255;
                    }
                }
 
                if (y + 1 < heightOfImage && x + 1 < widthOfImage) {
                    double new_error = 0.0625 * quant_error + byte2Int(ptr[(x + 1 + (y + 1) * widthOfImage) * 4 + step1]);
                    if (new_error < 0) {
                        ptr[(x + 1 + (y + 1) * widthOfImage) * 4 + step1] = 0;
                    } else if (new_error >= 0 && new_error < 255) {
                        ptr[(x + 1 + (y + 1) * widthOfImage) * 4 + step1] = (byte) (int) Math.round(new_error);
                    } else {
                        ptr[(x + 1 + (y + 1) * widthOfImage) * 4 + step1] = (byte) 255;
                    }
                }

                // Copies the chosen level into all three color bytes, since the packers test R, G
                // and B together.
                ptr[(y * widthOfImage + x) * 4 + step1] = (byte) nearest;
                ptr[(y * widthOfImage + x) * 4 + step1 + 1] = (byte) nearest;
                ptr[(y * widthOfImage + x) * 4 + step1 + 2] = (byte) nearest;
            }
        }
    }
    
    /**
     * threshold is a percentage: 50 gives a cutoff of 127, and a dot is white (0) only when every
     * channel is strictly above it.
     */
    private static byte getMonoDot(byte r1, byte g1, byte b1, int threshold) {
        byte dotColor;
        int threshold1 = ((255 * threshold) / 100);
        if (byte2Int(r1) > threshold1 && byte2Int(g1) > threshold1 && byte2Int(b1) > threshold1) //white
        {
            dotColor = 0;
        } else //black
        {
            dotColor = 1;
        }
        return dotColor;
    }

    /**
     * Builds ESC/POS bit-image bands 24 rows tall: ESC * 33 with the width low byte first, three
     * bytes per column, then ESC J 24 to feed past the band; rows below the image are padded
     * white. Example: height 50 gives 3 bands and a buffer of (3 * width + 8) * 3 bytes.
     */
    public static byte[] makeMonoImageData(byte[] ptr, int widthOfImage, int heightOfImage,
                                    int contrastlevel) {
        int curr = 0;
        byte r, g, b;

        int heightOfImage24dot = (((heightOfImage % 24) == 0) ? (heightOfImage / 24) : ((heightOfImage / 24) + 1));
        byte[] array_cutted = new byte[(widthOfImage * 3 + 5 + 3) * heightOfImage24dot];
        byte[] print_pixel = new byte[8 * 3];
        int colorValue;
        int i = 0;
        byte dotColor; // 0:void, 1:dot

        for (int y = 0; y < heightOfImage; y += 24) {
            array_cutted[i++] = 0x1b;
            array_cutted[i++] = 0x2a;
            array_cutted[i++] = 0x21;
            array_cutted[i++] = (byte) (widthOfImage % 256); //width.lower
            array_cutted[i++] = (byte) (widthOfImage / 256); //width.upper

            for (int x = 0; x < widthOfImage; x++) {
                for (int bit = 0; bit < 24; bit++) {
                    if (y + bit < heightOfImage) {
                        curr = (y + bit) * widthOfImage * 4 + x * 4;
                        r = ptr[curr + 0];
                        g = ptr[curr + 1];
                        b = ptr[curr + 2];
                        dotColor = getMonoDot(r, g, b, contrastlevel);
                    } else { // white
                        dotColor = 0;
                    }
                    print_pixel[bit] = dotColor;
                }

                // Splits the column's 24 dots into three bytes, each with its topmost dot in 0x80.
                for (int bit = 0; bit < 3; bit++) {
                    colorValue = 0;
                    if (print_pixel[bit * 8 + 0] == 1) {
                        colorValue |= 0x80;
                    }

                    if (print_pixel[bit * 8 + 1] == 1) {
                        colorValue |= 0x40;
                    }

                    if (print_pixel[bit * 8 + 2] == 1) {
                        colorValue |= 0x20;
                    }

                    if (print_pixel[bit * 8 + 3] == 1) {
                        colorValue |= 0x10;
                    }

                    if (print_pixel[bit * 8 + 4] == 1) {
                        colorValue |= 0x08;
                    }

                    if (print_pixel[bit * 8 + 5] == 1) {
                        colorValue |= 0x04;
                    }

                    if (print_pixel[bit * 8 + 6] == 1) {
                        colorValue |= 0x02;
                    }

                    if (print_pixel[bit * 8 + 7] == 1) {
                        colorValue |= 0x01;
                    }
                    array_cutted[i++] = (byte) colorValue;
                } // for(int bit=0; bit<3; bit++)

            } // for(int x=0; x<widthOfImage; x++)

            array_cutted[i++] = 0x1b;
            array_cutted[i++] = 0x4a;
            array_cutted[i++] = 24;
        } // for y<heightOfImage
        return array_cutted;
    } // BYTE * cutted_bitmap tobe ESCPOS command. ESC "*" [mode] [nL] [nH] [d1]...[dk]

    /**
     * Formats i as 32 binary digits in eight space-separated nibbles with a trailing space: 5
     * gives "0000 0000 0000 0000 0000 0000 0000 0101 ".
     */
    public static String log(int i) {
        String ret = "", result = "";
        for (int j = 0; j < Integer.numberOfLeadingZeros(i); j++) {
            ret += "0";
        }
        ret += Integer.toBinaryString(i);
        for (int j = 0; j < 32; j += 4) {
            result += ret.substring(j, j + 4) + " ";
        }
        return result;
    } // String log()

    static int byte2Int(byte b) {
        return b & 0xff;
    }

    /**
     * Rounds up to whole bytes: 100 pixels need 13.
     */
    public static int bytesOfWidth(int widthOfImage) {
        return (widthOfImage / 8) + (((widthOfImage % 8) != 0) ? 1 : 0);
    }

    /**
     * Packs rows 8 pixels per byte, leftmost pixel in the top bit, each row padded to a whole
     * byte; with needESCPosHeader an 8-byte GS v 0 header with width in bytes and height, low byte
     * first, comes before them.
     */
    public static  byte[] makeMonoGsvData(byte[] ptr, int widthOfImage, int heightOfImage, int userContrast, boolean needESCPosHeader) {
        int width_bytes = bytesOfWidth(widthOfImage);
        int data_size = (needESCPosHeader) ? (8 + width_bytes * heightOfImage) : (width_bytes * heightOfImage);
        TextLog.log.o(TAG, "makeMonoGsvData[" + ptr.length + "]:" + data_size);
        int bufSize = 0;
        byte[] data = new byte[data_size];
        // command: GS v 0 // 0 = 그대로 bit 를 찍겠다.(not widthx2 , hright x2)
        if (needESCPosHeader) {
            data[bufSize++] = 0x1d;
            data[bufSize++] = 0x76;
            data[bufSize++] = 0x30;
            data[bufSize++] = 0x00;
            data[bufSize++] = (byte) (width_bytes % 256);
            data[bufSize++] = (byte) (width_bytes / 256);
            data[bufSize++] = (byte) (heightOfImage % 256);
            data[bufSize++] = (byte) (heightOfImage / 256);
        }

        int cursor = 0;
        int r, g, b;
        byte monocolorVal = 1;
        int bit = 0;
        int count = 0; // 8 bits make one byte.
        for (int y = 0; y < heightOfImage; y++) {
            count = 0;
            for (int x = 0; x < widthOfImage; x++) {
                cursor = (y * widthOfImage + x) * 4;
                r = byte2Int(ptr[cursor + 0]);
                g = byte2Int(ptr[cursor + 1]);
                b = byte2Int(ptr[cursor + 2]);

                // Example: userContrast 50 gives 127, so gray 127 is white and 126 black;
                // userContrast 0 makes every pixel black.
                int contrast = (int) (userContrast * 255.0 / 100.0);
                if (userContrast != 0 && r >= contrast && g >= contrast && b >= contrast) {
                    monocolorVal = 0; // white
                } else { // black
                    monocolorVal = 1;
                }
                bit = 7 - x % 8;
                // Adding the shifted bit acts as OR because the array starts zeroed and each bit
                // of a byte is written once.
                data[bufSize] = (byte) (byte2Int(data[bufSize]) + (monocolorVal << bit)); // consider 8 columns for a byte.

                if (count == 7) {
                    bufSize++;
                    count = 0;
                } else {
                    count++;
                }

            } // for(int x=0; x<widthOfImage; x++)
            // A width that isn't a multiple of 8 leaves a partly filled byte; stepping past it
            // keeps the next row aligned. Example: width 10 puts pixels 8 and 9 in bits 7 and 6 of
            // the second byte, and count ends at 2.
            if (count != 0) {
                bufSize++;
            }
        } // for y<heightOfImage
        return data;
    }
}
