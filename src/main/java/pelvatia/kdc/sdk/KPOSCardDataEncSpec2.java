/*
 * Turns a raw card-read buffer into a 127-byte card data record: ParseData takes the leading 4
 * bytes as a string code and copies fixed-size fields after them behind two fixed 4-byte markers,
 * padding the rest with spaces. GetVANCode and GetCardDataBytes expose the parsed results, and
 * RemoveData zeroes the record afterwards, so ParseData must run before the getters return
 * anything but null.
 */
package pelvatia.kdc.sdk;

import java.util.Arrays;

class KPOSCardDataEncSpec2
{
    static byte []SECU = {0x53, 0x45, 0x43, 0x55};
    static byte []K500 = {0x4B, 0x35, 0x30, 0x30};

    String _vanCode = null;
    byte[] _cardData = null;

    public KPOSCardDataEncSpec2()
    {
        _vanCode = null;
        _cardData = null;
    }

    boolean ParseData(byte[] src)
    {
        boolean result = false;
        int offset = 0;

        if(src != null)
        {
            try
            {
                byte[] temp = new byte[4];

                // Space fill means the skipped gap at record bytes 14..15 and the 27 bytes after
                // position 99 stay 0x20.
                _cardData = new byte[127];
                Arrays.fill(_cardData, (byte) 0x20);

                //////////////////////////////////////////////////////////
                // first 4 bytes of the source are the vanCode
                ////////////////////////////////////////////////////////////
                System.arraycopy(src, offset, temp, 0, 4);
                offset+=4;
                // Decoded with the platform default charset.
                _vanCode = new String(temp);


                ///////////////////////////////////////////////////////////
                // fixed prefix of the card data
                ///////////////////////////////////////////////////////////
                int offset2 = 0;
                // except van code
                System.arraycopy(SECU, 0, _cardData, offset2, 4); // SECU
                offset2+=4;
                System.arraycopy(K500, 0, _cardData, offset2, 4); // K500
                offset2+=4;

                // Source bytes 4..9 land at record 8..13 and source 12..31 at record 16..35, while
                // source 10..11 are dropped; the 64 bytes from source 32..95 follow at record
                // 36..99, so src needs at least 96 bytes.
                System.arraycopy(src, offset, _cardData, offset2, 4);
                offset+=4;
                offset2+=4;

                System.arraycopy(src, offset, _cardData, offset2, 2);
                offset+=2;
                offset2+=2;

                // skipped 2 bytes, left as spaces in the card data
                offset+=2;
                offset2+=2;

                System.arraycopy(src, offset, _cardData, offset2, 20);
                offset+=20;
                offset2+=20;

                System.arraycopy(src, offset, _cardData, offset2, 64);
                offset+=64;
                offset2+=64;

                result = true;

            }catch(Exception ex)
            {
                // A buffer shorter than 96 bytes makes arraycopy throw; the method then returns
                // false but leaves _vanCode and a partly filled _cardData in place.
                ex.printStackTrace();
            }
        }

        return result;
    }

    String GetVANCode()
    {
        return _vanCode;
    }

    byte[] GetCardDataBytes()
    {
        // Returns the same array the parser filled, so a later RemoveData also zeroes what the
        // caller holds.
        return _cardData;
    }

    void RemoveData()
    {
        if(_cardData!=null)
        {
            // Only the card bytes are cleared; _vanCode keeps its value.
            Arrays.fill(_cardData, (byte) 0);
        }
    }
}
