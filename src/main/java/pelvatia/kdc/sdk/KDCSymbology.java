package pelvatia.kdc.sdk;

import java.util.ArrayList;

public class KDCSymbology
{
	public final String TAG = "KDCSymbology";
	
	private boolean _isSymbology2D;

	/**
	 * Holds the symbology bits in reversed byte order: indexes 0-3 are wire bytes 3..0 and indexes
	 * 4-7 are wire bytes 7..4, so bit N is found in byte N / 8.
	 */
	private byte[] _baDSymbology = new byte[8];
	
	ArrayList<KDCConstants.Symbology> _symbologies = new ArrayList<KDCConstants.Symbology>();

	//******************************************************************

	KDCSymbology(byte[] value)
	{
		boolean initC = false;
		// Shorter input leaves every bit cleared. Eight or more bytes selects the 2D bit layout,
		// while four to seven bytes selects the linear one.
		if (value.length >= 4) {// value is filled with symbologies. else empty.
			_baDSymbology[0] = value[3];
			_baDSymbology[1] = value[2];
			_baDSymbology[2] = value[1];
			_baDSymbology[3] = value[0];
			
			if (value.length >= 8) {// value is filled with symbologies. else empty.
				initC = true;
				_baDSymbology[4] = value[7];
				_baDSymbology[5] = value[6];
				_baDSymbology[6] = value[5];
				_baDSymbology[7] = value[4];
			}
			else {				
				_baDSymbology[4] = 0;
				_baDSymbology[5] = 0;
				_baDSymbology[6] = 0;
				_baDSymbology[7] = 0;
			}
		}
		else {				
			_baDSymbology[0] = 0;
			_baDSymbology[1] = 0;
			_baDSymbology[2] = 0;
			_baDSymbology[3] = 0;
			_baDSymbology[4] = 0;
			_baDSymbology[5] = 0;
			_baDSymbology[6] = 0;
			_baDSymbology[7] = 0;
		}
			
		if (initC) {
			// The bit layout is picked from the input length here, but Initialize can switch it
			// later without touching the stored bytes.
			InitBitsForC();
		}
		else {
			InitBitsForL();
		}
	}

	
	//******************************************************************

	private void InitBitsForC() {
		_symbologies = KDCConstants.Symbology.GetAllSymbologiesBitC();
		_isSymbology2D = true;
	}

	//******************************************************************

	private void InitBitsForL() {
		_symbologies = KDCConstants.Symbology.GetAllSymbologiesBitL();
		_isSymbology2D = false;
	}

	//******************************************************************
	
	void Initialize(KDCDeviceInfo kdcDeviceInfo) {
		if (kdcDeviceInfo != null && kdcDeviceInfo.IsModel2D()) {
			InitBitsForC();
		}
		else {
			InitBitsForL();
		}
	}
	
	//******************************************************************

	/**
	 * Generates command string
	 * @param kdcDeviceInfo The kdcDeviceInfo for the model# of the connected device
	 * @return Configuration code to be sent to the kdc device
	 */
	
	String GetCommand(KDCDeviceInfo kdcDeviceInfo) {
		StringBuffer sb = new StringBuffer();
		
		// Bytes go out in the reverse of the storage order, which restores the order they had when
		// they arrived.
		sb.append(KDCConverter.ToHexString(_baDSymbology[3]));
		sb.append(KDCConverter.ToHexString(_baDSymbology[2]));
		sb.append(KDCConverter.ToHexString(_baDSymbology[1]));
		sb.append(KDCConverter.ToHexString(_baDSymbology[0]));
		
		// The second group of four bytes is sent only to a 2D model, separated by '#'. A linear
		// model gets eight hex digits and a 2D model gets seventeen characters.
		if (kdcDeviceInfo != null && kdcDeviceInfo.IsModel2D()) {
			sb.append("#");
			
			sb.append(KDCConverter.ToHexString(_baDSymbology[7]));
			sb.append(KDCConverter.ToHexString(_baDSymbology[6]));
			sb.append(KDCConverter.ToHexString(_baDSymbology[5]));
			sb.append(KDCConverter.ToHexString(_baDSymbology[4]));
		}
		
		return sb.toString().toUpperCase();
	}


	//******************************************************************
	
	/**
	 * Checks if a given symbology is selected. If it is returns true, else false
	 * @param symbology The Symbology to check
	 * @return true if selected, else false
	 */
	
	public boolean IsEnabled(KDCConstants.Symbology symbology) {
		boolean isEnabled = false;

		if (symbology == KDCConstants.Symbology.OCR_OFF
				 || symbology == KDCConstants.Symbology.OCR_A
				 || symbology == KDCConstants.Symbology.OCR_B
				 || symbology == KDCConstants.Symbology.OCR_US_CURRENCY
				 || symbology == KDCConstants.Symbology.OCR_MICR_E13B
				 || symbology == KDCConstants.Symbology.OCR_SEMI_FONT) {// special symbology
			// OCR modes are not single bits: the low three bits of byte 7 hold a value from 0 to
			// 5, and only one OCR mode can be active at a time. Values 6 and 7 match none of them.
			int iNum = _baDSymbology[7] & 0x07;
			if ((iNum == 0 && symbology == KDCConstants.Symbology.OCR_OFF)
				 || (iNum == 1 && symbology == KDCConstants.Symbology.OCR_A)
				 || (iNum == 2 && symbology == KDCConstants.Symbology.OCR_B)
				 || (iNum == 3 && symbology == KDCConstants.Symbology.OCR_US_CURRENCY)
				 || (iNum == 4 && symbology == KDCConstants.Symbology.OCR_MICR_E13B)
				 || (iNum == 5 && symbology == KDCConstants.Symbology.OCR_SEMI_FONT)) {
				isEnabled = true;
			}
		}
		else {// general symbology
			int iBitNumber;
			if (_isSymbology2D) {
				iBitNumber = symbology.GetBitC();
			}
			else {
				iBitNumber = symbology.GetBitL();
			}
			// Bit numbers are counted from 0 across the eight stored bytes, so bit 13 reads byte
			// 1. A bit number of 64 or above would run past the array.
			int iByteNumber = iBitNumber / 8;

			byte byteValue = _baDSymbology[iByteNumber];

			byte mask = KDCConverter.MakeByteFromBitNumber(iBitNumber);
			byteValue &= mask;
			
			if (KDCConverter.ByteToUnsignedInt(byteValue) > 0) {
				isEnabled = true;
			}
		}

		return isEnabled;
	}

	//******************************************************************
	
	/**
	 * Enables or disables a given symbology type
	 * @param symbology The Symbology type to enable or disable
	 * @param enabled set to true to enable or false to disable
	 */
	
	public void Enable(KDCConstants.Symbology symbology, boolean enabled) {
		if (symbology == KDCConstants.Symbology.OCR_OFF
				 || symbology == KDCConstants.Symbology.OCR_A
				 || symbology == KDCConstants.Symbology.OCR_B
				 || symbology == KDCConstants.Symbology.OCR_US_CURRENCY
				 || symbology == KDCConstants.Symbology.OCR_MICR_E13B
				 || symbology == KDCConstants.Symbology.OCR_SEMI_FONT) {// special symbology
			// Disabling an OCR mode does nothing; choose OCR_OFF to turn OCR off.
			if (enabled) {
				// Clears the three mode bits before setting the new value, so the previous OCR
				// mode is replaced rather than ORed with it. Enabling OCR_OFF leaves the value at
				// 0.
				_baDSymbology[7] &= 0xf8;
				if (symbology == KDCConstants.Symbology.OCR_A) _baDSymbology[7] |= 1;
				else if (symbology == KDCConstants.Symbology.OCR_B) _baDSymbology[7] |= 2;
				else if (symbology == KDCConstants.Symbology.OCR_US_CURRENCY) _baDSymbology[7] |= 3;
				else if (symbology == KDCConstants.Symbology.OCR_MICR_E13B) _baDSymbology[7] |= 4;
				else if (symbology == KDCConstants.Symbology.OCR_SEMI_FONT) _baDSymbology[7] |= 5;
			}
		}
		else {
			// get byte for this symbology from its bit.
			int iBitNumber;
			if (_isSymbology2D) {
				iBitNumber = symbology.GetBitC();
			}
			else {
				iBitNumber = symbology.GetBitL();
			}
			int iByteNumber = iBitNumber / 8;
			
			if (enabled) {
				_baDSymbology[iByteNumber] |= KDCConverter.MakeByteFromBitNumber(iBitNumber);
			}
			else {
				_baDSymbology[iByteNumber] &= ~KDCConverter.MakeByteFromBitNumber(iBitNumber);
			}
		}
	}

	//******************************************************************
	
	/**
	 * Gets a list of all the symbology types available on this device
	 * @return An ArrayList of Symbology types
	 */

	ArrayList<KDCConstants.Symbology> GetAvailableSymbologies() {
		// Returns the list itself, so changes made by the caller affect this object.
		return _symbologies;
	}
	
	//******************************************************************
	
	/**
	 * Gets a list of all the symbology types currently enabled
	 * @return An ArrayList of Symbology types
	 */

	ArrayList<KDCConstants.Symbology> GetSelectedSymbologies() {
		ArrayList<KDCConstants.Symbology> selected = new ArrayList<KDCConstants.Symbology>();
		for (KDCConstants.Symbology symbology : _symbologies) {
			if (IsEnabled(symbology)) {
				selected.add(symbology);
			}
		}
		return selected;
	}

	//******************************************************************
	
	/**
	 * Gets a list of all the symbologies for a given type
	 * @param symbologyType The symbology type to list
	 * @return An ArrayList of Symbology types
	 */

	ArrayList<KDCConstants.Symbology> GetSymbologyTypes(int symbologyType) {
		ArrayList<KDCConstants.Symbology> symbologies = new ArrayList<KDCConstants.Symbology>();
		for (KDCConstants.Symbology symbology : _symbologies) {
			if (symbology.GetType() == symbologyType) {
				symbologies.add(symbology);
			}
		}
		return symbologies;
	}

	//******************************************************************

	byte[] GetBytes()
	{
		// Returns the array itself, so writes by the caller change this object's state.
		return _baDSymbology;
	}
}
