/*
 * Static helpers for building and checking byte frames: an XOR check byte (calcLRC, appendLRC), a
 * table-driven 16-bit CRC, a digit checksum over a card number string, an XOR check across six
 * byte arrays, and rounding a length up to a block multiple. The methods share no state except the
 * read-only CRC lookup table, so they can be called in any order.
 */
package pelvatia.kdc.sdk;

import java.io.ByteArrayOutputStream;

class KDCUtils
{
    public static byte calcLRC(byte[] message)
    {
        // Starts at zero, so an empty array yields 0x00; because XOR is order-independent,
        // reordering the bytes gives the same result.
        byte nCheck = 0x00;
        for( byte thisByte : message )
        {
            nCheck = (byte)(nCheck ^ thisByte);
        }

        return nCheck;
    }

    /**
     * 256-entry lookup table indexed by one byte; CalculateCRC16 reads one entry per input byte
     * and never modifies it.
     */
    private static final int _crc_16_ccitt_table[] =
            {
                    0x0000, 0x1021, 0x2042, 0x3063, 0x4084, 0x50a5, 0x60c6, 0x70e7,
                    0x8108, 0x9129, 0xa14a, 0xb16b, 0xc18c, 0xd1ad, 0xe1ce, 0xf1ef,
                    0x1231, 0x0210, 0x3273, 0x2252, 0x52b5, 0x4294, 0x72f7, 0x62d6,
                    0x9339, 0x8318, 0xb37b, 0xa35a, 0xd3bd, 0xc39c, 0xf3ff, 0xe3de,
                    0x2462, 0x3443, 0x0420, 0x1401, 0x64e6, 0x74c7, 0x44a4, 0x5485,
                    0xa56a, 0xb54b, 0x8528, 0x9509, 0xe5ee, 0xf5cf, 0xc5ac, 0xd58d,
                    0x3653, 0x2672, 0x1611, 0x0630, 0x76d7, 0x66f6, 0x5695, 0x46b4,
                    0xb75b, 0xa77a, 0x9719, 0x8738, 0xf7df, 0xe7fe, 0xd79d, 0xc7bc,
                    0x48c4, 0x58e5, 0x6886, 0x78a7, 0x0840, 0x1861, 0x2802, 0x3823,
                    0xc9cc, 0xd9ed, 0xe98e, 0xf9af, 0x8948, 0x9969, 0xa90a, 0xb92b,
                    0x5af5, 0x4ad4, 0x7ab7, 0x6a96, 0x1a71, 0x0a50, 0x3a33, 0x2a12,
                    0xdbfd, 0xcbdc, 0xfbbf, 0xeb9e, 0x9b79, 0x8b58, 0xbb3b, 0xab1a,
                    0x6ca6, 0x7c87, 0x4ce4, 0x5cc5, 0x2c22, 0x3c03, 0x0c60, 0x1c41,
                    0xedae, 0xfd8f, 0xcdec, 0xddcd, 0xad2a, 0xbd0b, 0x8d68, 0x9d49,
                    0x7e97, 0x6eb6, 0x5ed5, 0x4ef4, 0x3e13, 0x2e32, 0x1e51, 0x0e70,
                    0xff9f, 0xefbe, 0xdfdd, 0xcffc, 0xbf1b, 0xaf3a, 0x9f59, 0x8f78,
                    0x9188, 0x81a9, 0xb1ca, 0xa1eb, 0xd10c, 0xc12d, 0xf14e, 0xe16f,
                    0x1080, 0x00a1, 0x30c2, 0x20e3, 0x5004, 0x4025, 0x7046, 0x6067,
                    0x83b9, 0x9398, 0xa3fb, 0xb3da, 0xc33d, 0xd31c, 0xe37f, 0xf35e,
                    0x02b1, 0x1290, 0x22f3, 0x32d2, 0x4235, 0x5214, 0x6277, 0x7256,
                    0xb5ea, 0xa5cb, 0x95a8, 0x8589, 0xf56e, 0xe54f, 0xd52c, 0xc50d,
                    0x34e2, 0x24c3, 0x14a0, 0x0481, 0x7466, 0x6447, 0x5424, 0x4405,
                    0xa7db, 0xb7fa, 0x8799, 0x97b8, 0xe75f, 0xf77e, 0xc71d, 0xd73c,
                    0x26d3, 0x36f2, 0x0691, 0x16b0, 0x6657, 0x7676, 0x4615, 0x5634,
                    0xd94c, 0xc96d, 0xf90e, 0xe92f, 0x99c8, 0x89e9, 0xb98a, 0xa9ab,
                    0x5844, 0x4865, 0x7806, 0x6827, 0x18c0, 0x08e1, 0x3882, 0x28a3,
                    0xcb7d, 0xdb5c, 0xeb3f, 0xfb1e, 0x8bf9, 0x9bd8, 0xabbb, 0xbb9a,
                    0x4a75, 0x5a54, 0x6a37, 0x7a16, 0x0af1, 0x1ad0, 0x2ab3, 0x3a92,
                    0xfd2e, 0xed0f, 0xdd6c, 0xcd4d, 0xbdaa, 0xad8b, 0x9de8, 0x8dc9,
                    0x7c26, 0x6c07, 0x5c64, 0x4c45, 0x3ca2, 0x2c83, 0x1ce0, 0x0cc1,
                    0xef1f, 0xff3e, 0xcf5d, 0xdf7c, 0xaf9b, 0xbfba, 0x8fd9, 0x9ff8,
                    0x6e17, 0x7e36, 0x4e55, 0x5e74, 0x2e93, 0x3eb2, 0x0ed1, 0x1ef0
            };

    /**
     * Only the first jLen bytes of buf are covered, so a caller can checksum a frame before its
     * trailing CRC slot is filled; jLen must not exceed buf.length.
     */
    public static short CalculateCRC16(byte[] buf, int jLen)
    {
        short crc = 0;
        int index;

        for(int j=0; j<jLen; j++)
        {
            // The high byte of the running CRC is XORed with the next input byte to pick the table
            // row; masking with 0xFF discards the sign extension that >> brings in when the short
            // is negative.
            index = ((crc >> 8)^ (buf[j]&0xFF)) &0xFF;
            // Shifting left by 8 and casting back to short drops the old high byte; for a single
            // input byte 0x01 starting from 0, index is 1 and the result is table entry 1.
            crc = (short) ((crc << 8) ^ _crc_16_ccitt_table[index]);
        }

        return crc;
    }

    /**
     * Returns a new array one byte longer than message, whose last byte is calcLRC of the whole
     * message.
     */
    public static byte[] appendLRC(byte[] message)
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream( );

        bos.write(message, 0, message.length);

        bos.write(calcLRC(message));

        return bos.toByteArray();
    }

    /**
     * Walks the digits from the right: positions 1, 3, 5 and so on are added as they are, while
     * positions 2, 4, 6 and so on are doubled and both digits of the product added, so "18" gives
     * 8 + (1*2) = 10 and returns true. An empty string sums to 0 and returns true; any non-digit
     * character makes Integer.parseInt throw NumberFormatException.
     */
    public static boolean mod10(String cardNumber)
    {

        int sum = 0;
        int len = cardNumber.length();

        for(int i=1; i<=len; i++)
        {
            if(i%2 == 0)
            {
                int temp = Integer.parseInt(""+cardNumber.charAt(len - i))*2;
                // temp is at most 18, so temp/10 plus temp%10 is its digit sum, e.g. 7*2=14 adds
                // 1+4.
                sum = sum + temp/10;
                sum = sum + temp%10;
            }
            else
                sum = sum + (Integer.parseInt(""+cardNumber.charAt(len - i)));
        }

        if(sum%10 == 0)
            return true;

        else
            return false;
    }

    /**
     * XORs every byte of all six arrays into one byte accumulator; since that accumulator ranges
     * from -128 to 127, mod256 % 256 is zero only when it is 0, so the result is true exactly when
     * the combined XOR is 0x00. A null array throws NullPointerException.
     */
    public static boolean mod256(byte[] n, byte[] c, byte[] y, byte[] d, byte[] t, byte[] k)
    {
        byte mod256 = 0;

        for(byte b : n)
        {
            mod256 = (byte)(mod256 ^ (b&0xFF));
        }
        for(byte b : c)
        {
            mod256 = (byte)(mod256 ^ (b&0xFF));
        }
        for(byte b : y)
        {
            mod256 = (byte)(mod256 ^ (b&0xFF));
        }
        for(byte b : d)
        {
            mod256 = (byte)(mod256 ^ (b&0xFF));
        }
        for(byte b : t)
        {
            mod256 = (byte)(mod256 ^ (b&0xFF));
        }
        for(byte b : k)
        {
            mod256 = (byte)(mod256 ^ (b&0xFF));
        }

        if(mod256%256==0)
            return true;

        else
            return false;

    }

    /**
     * Rounds decLength up to the next multiple of blockSize and returns 0 when either argument is
     * zero: 20 with block 16 leaves remainder 4, so the block count goes from 1 to 2 and the
     * result is 32, while 32 stays 32.
     */
    public static short calculateEncryptionDataSize( short decLength, short blockSize )
    {
        short encLength = 0;
        int remain;

        if ( decLength == 0 || blockSize == 0 )
        {
            return encLength;
        }

        remain = decLength % blockSize;
        if ( remain == 0 )
        {
            encLength = (short) ((decLength / blockSize) * blockSize );
        }
        else
        {
            int block = decLength / blockSize;
            block++;
            encLength = (short) (block * blockSize );
        }

        return encLength;
    }
}
