package pelvatia.kdc.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelvatia.kdc.sdk.KDCConstants.MSRTrack;
import pelvatia.kdc.sdk.KDCConstants.Symbology;

// KDCDeviceInfo logs through android.util.Log, hence Robolectric.
@RunWith(RobolectricTestRunner.class)
public class KDCSdkTest {

    @Test
    public void symbologiesFromBitsAndPacketsParsed() {
        // a linear model's bits 0 and 6 are EAN13 and CODE128; UPCA (bit 2) is added to the command
        KDCSymbology linear = new KDCSymbology(new byte[] { 0, 0, 0, 0x41 });
        // 0x41 sets bits 0 and 6, hence EAN13 then CODE128 in bit order.
        assertEquals(Arrays.asList(Symbology.EAN13, Symbology.CODE128), linear.GetSelectedSymbologies());
        // Adding bit 2 turns 0x41 into 0x45, written as eight hex digits.
        linear.Enable(Symbology.UPCA, true);
        assertEquals("00000045", linear.GetCommand(null));
        // a 2D model's last byte holds the OCR mode
        assertTrue(new KDCSymbology(new byte[] { 0, 0, 0, 0, 2, 0, 0, 0 }).IsEnabled(Symbology.OCR_B));

        // 5 is bits 0 and 2, so tracks 1 and 3.
        assertEquals(Arrays.asList(MSRTrack.TRACK1, MSRTrack.TRACK3), new KDCMSRTrack(new byte[] { 5 }).GetSelectedTracks());

        // 1D model (serial's third character 0): one length byte; symbology 6 is CODE128
        KDCMSRPacket packet = new KDCMSRPacket(packet(new byte[] { 8 + 5 }, 6, "12345678"), new KDCDeviceInfo("AB0C123456"));
        // The check byte has to match for the packet to count as valid.
        assertTrue(packet.IsValidPacket());
        assertEquals("12345678", packet.GetBarcode());
        assertEquals(Symbology.CODE128, packet.GetBarcodeSymbology());
        // camera model (D): two length bytes; symbology 34 is QR_CODE
        packet = new KDCMSRPacket(packet(new byte[] { 0, 5 + 7 }, 34, "HELLO"), new KDCDeviceInfo("ABD0123456"));
        assertEquals("HELLO", packet.GetBarcode());
        assertEquals(Symbology.QR_CODE, packet.GetBarcodeSymbology());

        // Two hex characters per byte; 0xFF needs a cast because Java bytes are signed.
        assertArrayEquals(new byte[] { 0x0A, (byte) 0xFF }, KDCConverter.HexString2HexBytes("0AFF"));
    }

    // ETX, 3 header bytes, length, symbology, data, 4 trailer bytes, check byte (XOR of all fields)
    private static byte[] packet(byte[] length, int symbology, String data) {
        // The data bytes use the platform charset, which is fine here because the data is ASCII.
        byte[] fields = concat(new byte[] { 'H', 'D', 'R' }, length, new byte[] { (byte) symbology }, data.getBytes(), new byte[] { 1, 2, 3, 4 });
        byte check = 0;
        for (byte b : fields) {
            // XOR covers every field but neither the leading 0x03 nor the check byte itself.
            check ^= b;
        }
        // The 0x03 goes in front and the check byte at the end, outside the XOR.
        return concat(new byte[] { 0x03 }, fields, new byte[] { check });
    }

    private static byte[] concat(byte[]... parts) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
