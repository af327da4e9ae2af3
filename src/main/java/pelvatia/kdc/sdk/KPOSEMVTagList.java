package pelvatia.kdc.sdk;

/**
 * Holds an EMV TLV list with one-byte tags normalised, along with a card brand guessed from tag
 * 84.
 */
public class KPOSEMVTagList {
    byte[]  _tlvs;
    short	_tlvsLength;
    /**
     * Defaults to 'M' whenever no known AID matches, parsing fails, or no tag 84 is present.
     */
    char	_cardBrand = 'M';

    public KPOSEMVTagList() {
        _tlvsLength = 0;
        _tlvs = null;
    }

    public KPOSEMVTagList(byte[] tlvs, short tlvsLength) {
        // Unlike SetTLVs, this constructor normalises the tags.
        ProcessTLVs(tlvs, tlvsLength);
    }

    /**
     * Copies the data as given, without stripping tags or finding the brand. A length of zero or
     * less leaves the earlier state unchanged.
     */
    public void SetTLVs(byte[] tlvs, short tlvsLength) {
        if(tlvsLength > 0) {
            _tlvs = new byte[tlvsLength];
            System.arraycopy(tlvs, 0, _tlvs, 0, tlvsLength);
            _tlvsLength = tlvsLength;
        }
    }

    // Strip the leading zero byte from one-byte tags
    // e.g. 0x00 0x84 to 0x84
    // Removes 1 byte from each such tag and calculates the total length
    private void ProcessTLVs(byte[] tlvs, short tlvsLength) {
        // Check Tags are present. If not just return without error
        if(tlvs == null)
        {
            return;
        }

        // Check if Tags length is valid
        if(tlvsLength == 0)
        {
            return;
        }

        try {

            int endIndex = 0;
            int nbOfBytesToRemove = 0;
            int bytesLength;
            // The input layout per entry is a 2-byte tag, a 1-byte length and the value, so each
            // step moves 3 bytes plus the length. A first tag byte of 0 marks a one-byte tag
            // padded to two.
            for (int i = 0; i < tlvsLength; i = i + bytesLength + 3) {
                if (tlvs[i] == 0) {
                    nbOfBytesToRemove++;
                }
                // The length byte is read unsigned, so lengths run from 0 to 255; an entry that
                // runs past the end raises an index error that is caught below.
                bytesLength = ((int) tlvs[i + 2]) & 0xFF;
                if (tlvs[i] == 0 && ((int) tlvs[i + 1] & 0xFF) == 0x84) {
                    calculateCardBrand(tlvs, i + 3, bytesLength);
                }
            }

            // Output shrinks by one byte per padded tag; for example, 00 84 05 plus 5 value bytes
            // becomes 84 05 plus 5 value bytes, 7 bytes in place of 8.
            _tlvsLength = (short)(tlvsLength - nbOfBytesToRemove);
            _tlvs = new byte[_tlvsLength];

            // Second pass copies each entry, keeping only the real byte of padded tags. It must
            // use the same stepping as the count pass, or endIndex would not match _tlvsLength.
            for (int i = 0; i < tlvsLength; i++) {
                if (tlvs[i] == 0) {
                    _tlvs[endIndex++] = tlvs[i+1];
                } else {
                    _tlvs[endIndex++] = tlvs[i];
                    _tlvs[endIndex++] = tlvs[i+1];
                }
                i += 2;
                bytesLength = ((int) tlvs[i]) & 0xFF;
                _tlvs[endIndex++] = tlvs[i];
                System.arraycopy(tlvs, i+1, _tlvs, endIndex, bytesLength);
                i = i + bytesLength;
                endIndex = endIndex + bytesLength;
            }
        } catch (Exception e) {
            // Any malformed input leaves an empty list rather than a partial one. A brand already
            // found before the failure remains set.
            e.printStackTrace();
            _tlvs = null;
            _tlvsLength = 0;
        }
    }

    private void calculateCardBrand(byte[] tlvs, int start, int bytesLength) {
        // An AID shorter than 5 bytes keeps the current brand.
        if (bytesLength<5) {
            return;
        }
        try {
            // The second Visa pattern reads 6 bytes, so a 5-byte AID raises an exception there and
            // falls back to 'M'.
            if (((int) tlvs[start] & 0xFF)==0xA0 && tlvs[start+1]==0x00 && tlvs[start+2]==0x00 && tlvs[start+3]==0x00 && tlvs[start+4]==0x03) {
                //VISA aid
                _cardBrand = 'V';
            } else if (((int) tlvs[start] & 0xFF)==0xD4 && tlvs[start+1]==0x10 && tlvs[start+2]==0x00 && tlvs[start+3]==0x00 && tlvs[start+4]==0x01 && tlvs[start+5]==0x10) {
                //VISA aid
                _cardBrand = 'V';
            } else if (((int) tlvs[start] & 0xFF)==0xA0 && tlvs[start+1]==0x00 && tlvs[start+2]==0x00 && tlvs[start+3]==0x03 && tlvs[start+4]==0x33) {
                //CUP - China UnionPay
                _cardBrand = 'C';
            } else {
                _cardBrand = 'M';
            }
        } catch(Exception e) {
            e.printStackTrace();
            _cardBrand = 'M';
        }
    }

    public byte[] GetTLVs() {
        return _tlvs;
    }

    public short GetLength() {
        return _tlvsLength;
    }

    public char GetICCardBrand() {
        return _cardBrand;
    }

}
