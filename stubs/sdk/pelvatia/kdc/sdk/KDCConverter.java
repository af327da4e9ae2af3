// Stands in for the KDC scanner SDK's byte converter (not served by any registry): the conversions
// that the SDK's own files call. Multi-byte numbers are big-endian, as the frames carry them.
package pelvatia.kdc.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class KDCConverter {

    /** The mask of a bit inside its byte; the byte itself is bit / 8. */
    public static byte MakeByteFromBitNumber(int bit) {
        return (byte) (1 << (bit % 8));
    }

    public static int ByteToUnsignedInt(byte value) {
        return value & 0xFF;
    }

    public static String ToHexString(byte value) {
        return String.format("%02X", value & 0xFF);
    }

    /** A null array gives an empty string. */
    public static String ToHexString(byte[] values) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (byte value : values) {
                sb.append(ToHexString(value));
            }
        }
        return sb.toString();
    }

    public static int ToInt(byte[] values) {
        int result = 0;
        for (byte value : values) {
            result = (result << 8) | (value & 0xFF);
        }
        return result;
    }

    public static short ToShort(byte[] values) {
        return (short) ToInt(values);
    }

    public static byte[] To2ByteArray(short value) {
        return new byte[] { (byte) (value >> 8), (byte) value };
    }

    public static void Reverse(byte[] values) {
        for (int i = 0, j = values.length - 1; i < j; i++, j--) {
            byte b = values[i];
            values[i] = values[j];
            values[j] = b;
        }
    }

    /** The eight bits of a byte, highest first, e.g. "00000101". */
    public static String ShowBitsForByte(byte value) {
        String bits = Integer.toBinaryString(value & 0xFF);
        return "00000000".substring(bits.length()) + bits;
    }

    public static byte[] HexString2HexBytes(String hex) {
        byte[] values = new byte[hex.length() / 2];
        for (int i = 0; i < values.length; i++) {
            values[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return values;
    }

    /** Bytes holding hex digits as ASCII text, e.g. "0A1B", become the bytes they spell. */
    public static byte[] ASCIIHexArray2HexArray(byte[] asciiHex) {
        return HexString2HexBytes(new String(asciiHex, java.nio.charset.StandardCharsets.US_ASCII));
    }

    public static String ToString(Date date) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(date);
    }
}
