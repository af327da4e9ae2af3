/*
 * Turns an image file into a run-length-encoded 1-bit raster for a printer. printImage decodes the
 * file as RGB 565, scales it to a width cap, and turns each pixel black or white through a 3x3
 * brightness pattern. It packs eight pixels per byte, padding each row to whole bytes.
 * runLengthEncoding then splits the rows into bands of at most 246 rows, frames each band with a
 * fixed header and trailer, and compresses runs of 0x00 and 0xFF bytes, with getCodeCount
 * measuring each run.
 */
package com.bixolon.android.library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

import java.nio.ByteBuffer;

public class ImageProcessor
{
    /**
     * Counts the bytes equal to byteCode from currPos onward, stopping at the first other byte, at
     * dataLength, or at 255 so the count fits in one unsigned byte. Callers only call it when
     * data[currPos] already matches, so the result is at least 1; for 00 00 00 41 it returns 3.
     */
    static int getCodeCount(byte[] data, byte byteCode, int currPos, int dataLength) 
    {
    	
    	int count = 0;
    	
    	for (int i = currPos; i < dataLength; ++i) {
    		
        	if (data[i] != byteCode) {
        		
        		break;
        	}
        	
        	++count;
        	/*
        	 *	Maximum code count is 255
        	 */
        	if (count == 255) {
        		
        		break;
        	}
        }
        
        return count;
    }

    /*
     *  Run length encoding
     */
    static int runLengthEncoding(byte[] data, int byteWidth, int dataHeight, byte[] encodedData) 
    {
    	// Writes the encoded form of byteWidth*dataHeight bytes into encodedData and returns how
    	// many bytes it wrote. The caller must size encodedData for the worst case: every lone
    	// 0x00 or 0xFF grows to two bytes, and each band adds 17 framing bytes. dataPosition is
    	// the start of the current band and dataLength its end index, so runs never cross into the
    	// next band.
    	int encodedDataLength = 0;
    	int dataLength = 0;
    	int dataPosition = 0;

    	int codeCount = 0;

        while (dataHeight > 0) {
        	
        	// Heights over 246 emit a full 246-row band and loop again; 600 rows become bands of
        	// 246, 246 and 108. A height of exactly 246 takes the else branch, which produces the
        	// same band.
        	if (dataHeight > 246) {
        		encodedData[encodedDataLength++] = 0x08;
        		encodedData[encodedDataLength++] = 0x43;
        		encodedData[encodedDataLength++] = 0x52;
        		encodedData[encodedDataLength++] = 0x00;
        		encodedData[encodedDataLength++] = 0x00;
        		encodedData[encodedDataLength++] = 0x00;
        		encodedData[encodedDataLength++] = 0x00;
        		encodedData[encodedDataLength++] = 0x00;
        		// Band width in dots, low byte first: byteWidth 64 gives 512, written as 0x00 then
        		// 0x02.
        		encodedData[encodedDataLength++] = (byte)((byteWidth * 8) % 256);
        		encodedData[encodedDataLength++] = (byte)((byteWidth * 8) / 256);
        		// 0xF6 is 246, the band height in rows, again low byte first.
        		encodedData[encodedDataLength++] = (byte)0xf6;
        		encodedData[encodedDataLength++] = 0x00;

            	dataLength += byteWidth * 246;
            	
            	int i = 0;
            	for (i = 0; i < byteWidth * 246; ++i) {
            		// A 0x00 or 0xFF byte becomes the pair (value, run length), and any other byte
            		// is copied as is. Skipping codeCount - 1 here, plus the loop's ++i, moves
            		// past the whole run, so 00 00 00 41 is written as 00 03 41.
            		if (data[i + dataPosition] == 0x00) {
                		codeCount = getCodeCount(data, (byte) 0x00, i + dataPosition, dataLength); 
                		encodedData[encodedDataLength++] = (byte) 0x00;
                		encodedData[encodedDataLength++] = (byte) codeCount;
                		i += codeCount - 1;
            			
            		} else if ((short)(data[i + dataPosition] & 0xFF) == (short) 0xFF) {
                		codeCount = getCodeCount(data, (byte) 0xff, i + dataPosition, dataLength); 
                		encodedData[encodedDataLength++] = (byte) 0xff;
                		encodedData[encodedDataLength++] = (byte) codeCount;
                		i += codeCount - 1;
            		} else {
            			encodedData[encodedDataLength++] = data[i + dataPosition];
            		}
            	}
            	
            	// No run reaches past dataLength, so the loop ends with i equal to the band's byte
            	// count and dataPosition lands on the next band's first byte.
            	dataPosition += i;
            	
        		// Five fixed trailer bytes close every band.
        		encodedData[encodedDataLength++] = 0x08;
        		encodedData[encodedDataLength++] = 0x43;
        		encodedData[encodedDataLength++] = 0x52;
        		encodedData[encodedDataLength++] = (byte)0xff;
        		encodedData[encodedDataLength++] = 0x00;

            	dataHeight -= 246;
        		
        	} else {
        		encodedData[encodedDataLength++] = 0x08;
        		encodedData[encodedDataLength++] = 0x43;
        		encodedData[encodedDataLength++] = 0x52;
        		encodedData[encodedDataLength++] = 0x00;
        		encodedData[encodedDataLength++] = 0x00;
        		encodedData[encodedDataLength++] = 0x00;
        		encodedData[encodedDataLength++] = 0x00;
        		encodedData[encodedDataLength++] = 0x00;
        		encodedData[encodedDataLength++] = (byte)((byteWidth * 8) % 256);
        		encodedData[encodedDataLength++] = (byte)((byteWidth * 8) / 256);
        		// Height of the last band, low byte first; 108 rows give 0x6C then 0x00.
        		encodedData[encodedDataLength++] = (byte)(dataHeight % 256);
        		encodedData[encodedDataLength++] = (byte)(dataHeight / 256);
        		
            	dataLength += byteWidth * dataHeight;
            	
            	int i = 0;
            	for (i = 0; i < byteWidth * dataHeight; ++i) {
            		if (data[i + dataPosition] == 0x00) {
                		codeCount = getCodeCount(data, (byte) 0x00, i + dataPosition, dataLength); 
                		encodedData[encodedDataLength++] = (byte) 0x00;
                		encodedData[encodedDataLength++] = (byte) codeCount;
                		i += codeCount - 1;
            			
            		} else if ((short)(data[i + dataPosition] & 0xFF) == (short) 0xFF) {
                		codeCount = getCodeCount(data, (byte) 0xff, i + dataPosition, dataLength); 
                		encodedData[encodedDataLength++] = (byte) 0xff;
                		encodedData[encodedDataLength++] = (byte) codeCount;
                		i += codeCount - 1;
            		} else {
            			encodedData[encodedDataLength++] = data[i + dataPosition];
            		}
            	}
            	
            	dataPosition += i;
            	
        		encodedData[encodedDataLength++] = 0x08;
        		encodedData[encodedDataLength++] = 0x43;
        		encodedData[encodedDataLength++] = 0x52;
        		encodedData[encodedDataLength++] = (byte)0xff;
        		encodedData[encodedDataLength++] = 0x00;

            	// Sets the remaining height to zero, which ends the loop.
            	dataHeight -= dataHeight;
        	}	        	
        }
        
        return encodedDataLength;
    } 
	
    /*read the bitmap file-> change to black-white->split data as bytes->run length encode->return byte array*/
	public byte[] printImage(final String fileName, int pWidth, int alignment, final int brightness, int printerFlag)
	{
		// Returns the encoded raster for fileName, or null when BitmapFactory cannot decode the
		// file. pWidth -1 selects the width cap and -2 selects the image's own width; alignment is
		// only logged. brightness is clamped to levels 0 to 9, and higher levels leave more pixels
		// white.
		TextLog.log.o("ProcessImage.printImage(" + fileName + ", "+pWidth + 
				", " + alignment + ", " + brightness + ")");
		
		Bitmap aBitmap = null;
		BitmapFactory.Options bo = new BitmapFactory.Options();
		bo.inJustDecodeBounds = false;		
		bo.inSampleSize = 1;
		// RGB_565 stores two bytes per pixel, which the buffer size and the per-pixel reads below
		// rely on.
		bo.inPreferredConfig = Bitmap.Config.RGB_565;
		aBitmap = BitmapFactory.decodeFile(fileName, bo);
        int dataHeight = 0;
        int dataWidth = 0;
		int maxWidth = 512;
		if (!(aBitmap == null)) 
		{
            dataHeight = aBitmap.getHeight();
            dataWidth = aBitmap.getWidth();

            // printerFlag 3120 raises the width cap from 512 to 576 dots.
            if (printerFlag == 3120) {
            	
            	maxWidth = 576;
            }
            if (pWidth == -1) {
               	pWidth = maxWidth;  //	Max Width
            } else if (pWidth == -2) {
               	pWidth = dataWidth;
            }

            // Scales to the chosen width, never wider than maxWidth, while keeping the aspect
            // ratio. Take an 800x600 image with pWidth -1 and cap 512: 800 differs from 512, and
            // 512 is not over the cap, so the height becomes 600*512/800 = 384 and the width 512.
            // Multiplying before dividing keeps integer precision.
            if (dataWidth == pWidth) {
                if (pWidth > maxWidth) {
                	dataHeight *= maxWidth;
                	dataHeight /= pWidth;
                	dataWidth = maxWidth;
                }
            } else {
            	if (pWidth > maxWidth) {
                	dataHeight *= maxWidth;
                	dataHeight /= dataWidth;
                	dataWidth = maxWidth;
                } else {
                	dataHeight *= pWidth;
                	dataHeight /= dataWidth;
                	dataWidth = pWidth;
                }
            }

            Bitmap bmp = Bitmap.createScaledBitmap(aBitmap, dataWidth, dataHeight, true);
            // createScaledBitmap can return the same object when no scaling is needed, so the
            // source is recycled only when a new bitmap was made.
            if (bmp != aBitmap) aBitmap.recycle();

			ByteBuffer byteBuffer = ByteBuffer.allocate(dataWidth * dataHeight * 2);
			bmp.copyPixelsToBuffer(byteBuffer);
			bmp.recycle();

			int effectiveValue = 0;

			// Each row is rounded up to whole bytes; 500 pixels need 63 bytes, the last holding
			// four pixels and four zero bits.
			int byteWidth = dataWidth / 8;
			if (dataWidth % 8 != 0) byteWidth += 1;
       		byte[] data = new byte[byteWidth * dataHeight];

            /* 0~9 level */
    		int curBrightLevel = brightness / 10;
    		if (curBrightLevel > 9) {
    			curBrightLevel = 9;;
    		} else if (curBrightLevel < 0) {
    			curBrightLevel = 0;
    		}
            // Get the brightness in a certain area and compare to the brightness level
    		byte[] blockBrightness = new byte[3];
			// Ordered threshold: the cell at (j%3, i%3) is forced white when its value is at most
			// the brightness level. Level 4 whitens the cells holding 1 to 4, four of nine, so
			// higher levels lighten the image; level 0 whitens none.
			byte[] brightnessMapping = new byte[] {1, 5, 8, 7, 9, 3, 4, 2, 6};

			int dataIndex = 0;

			// currentThreadTimeMillis measures this thread's running time; the difference is only
			// logged.
			long spentTime = android.os.SystemClock.currentThreadTimeMillis();

			/*change bytebuffer to byte array*/
			for(int i = 0; i < dataHeight; i++) {

				int count = 0;

				for(int j = 0; j < dataWidth; j++) {

					// Joins the pixel's two buffer bytes, first byte high, into a 16-bit value,
					// then splits it into 5 red, 6 green and 5 blue bits.
					effectiveValue = ((byteBuffer.get(j * 2 + i * dataWidth * 2) & 0xFF) << 8) + 
										(byteBuffer.get(j * 2 + 1 + i * dataWidth * 2) & 0xFF);

					blockBrightness[0] = (byte)((effectiveValue & 0xF800) >> 11);
					blockBrightness[1] = (byte)((effectiveValue & 0x07E0) >> 05);
					blockBrightness[2] = (byte)(effectiveValue & 0x001F);
					// 3x3 grid to depict brightness
					byte color = 0;
					
					if (brightnessMapping[(j % 3) + (i % 3) * 3] <= curBrightLevel) {
						color = 0;
					} else {
						// Outside the forced-white cells, only pure white (every field at its
						// maximum) stays white; every other colour prints black, with no grey
						// threshold.
						if (blockBrightness[0] == 0x1F && blockBrightness[1] == 0x3F && blockBrightness[2] == 0x1F) {
							color = 0;
						} else {
							color = 1;
						}
					}
					
					// Bit 7 is the leftmost pixel of each byte. data starts zeroed, so adding sets
					// the bit. count follows j%8 within the row and moves dataIndex on after each
					// eighth pixel.
					byte bitMove = (byte) (7 - (j % 8)); 
					data[dataIndex] += color << bitMove;
						
					if (count == 7) {
						++dataIndex;
						count = 0;
					} else {
						++count;
					}
				}

				// A partial last byte still takes a whole byte, so every row spans exactly
				// byteWidth bytes, as runLengthEncoding expects.
				if (count != 0) ++dataIndex;
			}

			long spentTime1 = android.os.SystemClock.currentThreadTimeMillis();

			TextLog.log.o("spent on monochrome data: " + (spentTime1 - spentTime));

			// The worst case is twice the raster plus 17 framing bytes per band; dataHeight/246+1
			// bands is at least as many as the encoder writes.
			byte[] encodedData = new byte[byteWidth * dataHeight * 2 + (dataHeight / 246 + 1) * 17];
			int encodedDataLength = 0;


			spentTime = android.os.SystemClock.currentThreadTimeMillis();
			
			encodedDataLength = runLengthEncoding(data, byteWidth, dataHeight, encodedData);
			
			spentTime1 = android.os.SystemClock.currentThreadTimeMillis();
			
			TextLog.log.o("spent on run length encoding: " + (spentTime1 - spentTime));

			// Copies only the written prefix so the caller gets an array of exact length.
			byte[] sendData = new byte[encodedDataLength];

			for (int i = 0; i < sendData.length; ++i) sendData[i] = (byte)encodedData[i];

			return (byte[]) sendData;
		}
		else
		{
			// Reached when decodeFile returns null, for a missing or unreadable image.
			TextLog.log.o("BXLSERVICE", fileName + " does not exist");
			return null;
		}
	}

}
