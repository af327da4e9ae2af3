/*
 * Holds a device's barcode option flags as an eight-byte bit field and reads them through either
 * the C or the L bit table of KDCConstants.BarcodeOption. The constructor loads the input bytes in
 * reversed groups. Enable and IsEnabled set and test single bits through the chosen table, and
 * GetCommand writes the bytes back out as hex text. The table is picked from the input length at
 * construction, and Initialize can switch it later.
 */
package pelvatia.kdc.sdk;

import java.util.ArrayList;

/***************************************************************************
 * This is the internal class of KDC Barcode Option.
 * It holds the enable/disable bits of the {@link KDCConstants.BarcodeOption} values.
 *
 ***************************************************************************
 */

public class KDCBarcodeOption
{
    /**
     * Tag for logging
     */
    public final String TAG = "KDCBarcodeOption";

    /**
     * When true, bit numbers come from GetBitC, otherwise from GetBitL; only InitBitsForC and
     * InitBitsForL set it.
     */
    private boolean _isSymbology2D;
    /**
     * Always eight bytes, so bits 0 to 63 fit; the low four hold the first four input bytes and
     * the high four the next four, each group reversed.
     */
    private byte[] _baOptions = new byte[8];
    ArrayList<KDCConstants.BarcodeOption> _barcodeOptions = new ArrayList<KDCConstants.BarcodeOption>();

    KDCBarcodeOption(byte[] baOptionBits)
    {
        boolean is2DSymbol = false;

        // Fewer than four bytes leaves every flag clear and selects the L table; four to seven
        // fill only the low half and also select L; eight or more fill both halves and select C,
        // and bytes past the eighth are ignored.
        if(baOptionBits.length >= 4)
        {
            // Input {A, B, C, D} is stored as {D, C, B, A}; GetCommand reads indexes 3 down to 0
            // and so restores A, B, C, D.
            _baOptions[0] = baOptionBits[3];
            _baOptions[1] = baOptionBits[2];
            _baOptions[2] = baOptionBits[1];
            _baOptions[3] = baOptionBits[0];

            if(baOptionBits.length >= 8)
            {
                _baOptions[4] = baOptionBits[7];
                _baOptions[5] = baOptionBits[6];
                _baOptions[6] = baOptionBits[5];
                _baOptions[7] = baOptionBits[4];

                is2DSymbol = true;
            }
            else
            {
                _baOptions[4] = 0x00;
                _baOptions[5] = 0x00;
                _baOptions[6] = 0x00;
                _baOptions[7] = 0x00;
            }
        }
        else
        {
            _baOptions[0] = 0x00;
            _baOptions[1] = 0x00;
            _baOptions[2] = 0x00;
            _baOptions[3] = 0x00;
            _baOptions[4] = 0x00;
            _baOptions[5] = 0x00;
            _baOptions[6] = 0x00;
            _baOptions[7] = 0x00;
        }

        if(is2DSymbol)
        {
            InitBitsForC();
        }
        else
        {
            InitBitsForL();
        }
    }

    private void InitBitsForC()
    {
        _barcodeOptions = KDCConstants.BarcodeOption.GetAllBarcodeOptionsBitC();
        _isSymbology2D = true;
    }

    private void InitBitsForL()
    {
        _barcodeOptions = KDCConstants.BarcodeOption.GetAllBarcodeOptionsBitL();
        _isSymbology2D = false;
    }

    /**
     * Re-selects the table from the device model (null selects L) but keeps the stored bytes, so
     * existing bits are then read through the other table's numbers.
     */
    void Initialize(KDCDeviceInfo deviceInfo)
    {
        if(deviceInfo != null && deviceInfo.IsModel2D())
        {
            InitBitsForC();
        }
        else
        {
            InitBitsForL();
        }
    }

    /**
     * The 2D suffix follows deviceInfo, not _isSymbology2D, so a C-table object can still emit
     * only the low four bytes.
     */
    String GetCommand(KDCDeviceInfo deviceInfo)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(KDCConverter.ToHexString(_baOptions[3]));
        sb.append(KDCConverter.ToHexString(_baOptions[2]));
        sb.append(KDCConverter.ToHexString(_baOptions[1]));
        sb.append(KDCConverter.ToHexString(_baOptions[0]));

        if(deviceInfo != null && deviceInfo.IsModel2D())
        {
            sb.append("#");
            sb.append(KDCConverter.ToHexString(_baOptions[7]));
            sb.append(KDCConverter.ToHexString(_baOptions[6]));
            sb.append(KDCConverter.ToHexString(_baOptions[5]));
            sb.append(KDCConverter.ToHexString(_baOptions[4]));
        }

        return sb.toString().toUpperCase();
    }

    /**
     * Method to check if the barcode option is enabled
     * @param option - Barcode option of type {@link KDCConstants.BarcodeOption}
     * @return true if the barcode option is enabled else false if disabled
     */
    public boolean IsEnabled(KDCConstants.BarcodeOption option)
    {
        // The byte index is bit / 8, so bit 13 reads _baOptions[1]; a bit of 64 or more would
        // index past the array and throw.
        int bit = _isSymbology2D ? option.GetBitC() : option.GetBitL();
        int index = bit / 8;

        return (KDCConverter.ByteToUnsignedInt((byte)(_baOptions[index] & KDCConverter.MakeByteFromBitNumber(bit))) > 0);
    }

    void Enable(KDCConstants.BarcodeOption option)
    {
        Enable(option, true);
    }

    void Disable(KDCConstants.BarcodeOption option)
    {
        Enable(option, false);
    }

    /**
     * OR sets and AND-NOT clears only the option's bit in the byte that IsEnabled reads, leaving
     * the byte's other bits unchanged.
     */
    public void Enable(KDCConstants.BarcodeOption option, boolean enable)
    {
        int bit = _isSymbology2D ? option.GetBitC() : option.GetBitL();
        int index = bit / 8;

        if(enable)
        {
            _baOptions[index] |= KDCConverter.MakeByteFromBitNumber(bit);
        }
        else
        {
            _baOptions[index] &= ~KDCConverter.MakeByteFromBitNumber(bit);
        }
    }

    /**
     * Returns the available list of barcode options
     * @return ArrayList of type {@link KDCConstants.BarcodeOption}
     */
    public ArrayList<KDCConstants.BarcodeOption> GetAvailableBarcodeOptions()
    {
        // Returns the field itself, so edits to the list change what GetSelectedBarcodeOptions
        // walks.
        return _barcodeOptions;
    }

    /**
     * Would return list of barcode symbologies that are selected.
     * @return ArrayList of {@link pelvatia.kdc.sdk.KDCConstants.BarcodeOption} that are selected
     */
    ArrayList<KDCConstants.BarcodeOption> GetSelectedBarcodeOptions()
    {
        ArrayList<KDCConstants.BarcodeOption> selectedBarcodeOptions = new ArrayList<KDCConstants.BarcodeOption>();

        // Keeps table order and skips cleared options; an empty table gives an empty list.
        for (KDCConstants.BarcodeOption barcodeOption : _barcodeOptions)
        {
            if (IsEnabled(barcodeOption))
            {
                selectedBarcodeOptions.add(barcodeOption);
            }
        }

        return selectedBarcodeOptions;
    }

    byte[] GetBytes()
    {
        // Returns the live array, so writes to it change the flags and show up in the next
        // GetCommand.
        return _baOptions;
    }
}
