package pelvatia.kdc.sdk;

import pelvatia.kdc.sdk.KDCConstants.Symbology;

/**
 * Parses one MSR packet framed after ETX: header, length, symbology, data, 4-byte trailer, check
 * byte.
 */
class KDCMSRPacket {
	
	public static final String TAG = "KDCMSRPacket";
	private byte[] _rawData = null;
	private byte[] headerBytes, lengthBytes, symbologyByte, trailerBytes;
	private byte[] checkByte;
	private byte[] barcodeBytes;
	private int _numOfBarcodeData;
	private String _barcode = null;
	private KDCDeviceInfo _kdcDeviceInfo = null;
	private boolean _isValidPacket;
	
	public KDCMSRPacket(byte[] rawData, KDCDeviceInfo deviceModelID)
	{
		_rawData = rawData;
		init(deviceModelID);
	}

	
	/**
	 * Any short or malformed packet ends in the swallowed exception, leaving _barcode empty or
	 * partial and _isValidPacket false.
	 */
	private void init(KDCDeviceInfo kdcDeviceInfo) {
	 
		int startBytePos = -1;
		int numOfRawBytes = 0;
		_barcode = "";
		if (_rawData == null)
			return;
		
		_kdcDeviceInfo = kdcDeviceInfo;
		
		try {
		
			// Read the total amount of raw data received.
			numOfRawBytes = _rawData.length;
			
			// Find starting byte position to read barcode data.
			for (int i = 0; (startBytePos == -1) && (i < numOfRawBytes); i++) {
				if (_rawData[i] == 0x03) // Looking for ETX (End Of Text)
					startBytePos = i;
			}
			
			if (startBytePos > -1) {
				// Extract header bytes from byte array.
				headerBytes = new byte[3];
				// Pre-increment skips the ETX itself, so the header starts at the byte after it.
				headerBytes[0] = _rawData[++startBytePos];
				headerBytes[1] = _rawData[++startBytePos];
				headerBytes[2] = _rawData[++startBytePos];
			
				// 2D models use a 2-byte length field, 1D a 1-byte one.
				if (kdcDeviceInfo.IsModel2D() ) // 2D type KDC
				{
					// Extract length of barcode data received.
					lengthBytes = new byte[2];
					lengthBytes[0] = _rawData[++startBytePos];
					lengthBytes[1] = _rawData[++startBytePos];
				} else {
					// Extract length of barcode data received.
					lengthBytes = new byte[1];
					lengthBytes[0] = _rawData[++startBytePos];
				}
				
				// Extract the symbology the barcode.
				symbologyByte = new byte[1];
				symbologyByte[0] = _rawData[++startBytePos];
				
				// Convert barcode data length to integer
				_numOfBarcodeData = KDCConverter.ToInt(lengthBytes);
				
				int numOfBarcodeData = _numOfBarcodeData;
				if (kdcDeviceInfo.IsModel2D() ) {
					// The reported length includes framing; e.g. a 2D length of 20 leaves 13 data
					// bytes.
					numOfBarcodeData -= 7;
				} else {
					numOfBarcodeData -= 5;
				}
				barcodeBytes = new byte[numOfBarcodeData]; // Reported length minus 7 (2D) or 5 (1D) framing bytes
				System.arraycopy(_rawData, startBytePos + 1, barcodeBytes, 0, numOfBarcodeData);
				
				_barcode = new String(barcodeBytes);
				
				// Extract the last 4 footer from the MSR track data.
				trailerBytes = new byte[4];
				// Trailer starts right after the data; the check byte follows it at offset +5.
				System.arraycopy(_rawData, startBytePos + numOfBarcodeData + 1, trailerBytes, 0, 4);
				
				//Get check byte
				checkByte = new byte[1];
				checkByte[0] = _rawData[startBytePos + numOfBarcodeData + 5];
				
				// Validity comes from the mod-256 check over all extracted fields.
				_isValidPacket = KDCUtils.mod256(headerBytes, lengthBytes, symbologyByte, barcodeBytes, trailerBytes, checkByte);
			}
				
		} catch (Exception e) {
		}
	}
	
	public String GetBarcode() {
		return _barcode;
	}
	
	/**
	 * Throws if init returned early on null data, since the device info and symbology byte are
	 * then unset.
	 */
	public Symbology GetBarcodeSymbology() {
		if(this._kdcDeviceInfo.IsModel2D())
			return Symbology.GetSymbologyBitC(symbologyByte[0]);
		else
			return Symbology.GetSymbologyBitL(symbologyByte[0]);
	}
	
	public boolean IsValidPacket()
	{
		return _isValidPacket;
	}
	
	
		
}
