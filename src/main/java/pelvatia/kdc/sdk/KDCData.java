/*
 * Carries one decoded reading from the scanner (raw bytes, text, GPS, NFC fields, record,
 * timestamp, symbology and data type) out through public getters, while code elsewhere in the
 * package fills the package-private fields directly. The Is* helpers sort an integer type code
 * into barcode, GPS, NFC or MSR ranges, and the barcode and GPS bounds depend on whether the
 * device is 2D. The static tables list Symbology and NFCTag values by position.
 */
package pelvatia.kdc.sdk;

import java.util.Date;

import pelvatia.kdc.sdk.KDCConstants.DataType;
import pelvatia.kdc.sdk.KDCConstants.NFCTag;
import pelvatia.kdc.sdk.KDCConstants.Symbology;

public class KDCData {
	
	/**
	 * Barcode type codes start at 0, end at 29 on 1D devices and at 61 on 2D devices.
	 */
	private final int _BARCODE_START = 0;
	private final int _BARCODE_1D_END = 29;
	private final int _BARCODE_2D_END = 61;
	
	/**
	 * Each GPS code sits one past its barcode range: 30 = 29 + 1 and 62 = 61 + 1.
	 */
	private final int _GPS_1D = 30;
	private final int _GPS_2D = 62;
	
	/**
	 * NFC codes cover 112 to 125 inclusive, fourteen values.
	 */
	private final int _NFC_START = 112;
	private final int _NFC_END = 125;
	
	private final int _MSR_NON_ENCRYPTED = 126;
	private final int _MSR_ENCRYPTED = 254;
	
	/**
	 * These fields are set directly by package code rather than through setters; the getters hand
	 * back the stored references, so a caller that changes a returned array changes this object.
	 */
	boolean _isEncrypted = false;
	int _dataAndHeaderLength = 0;
	int _dataLength = 0;
	byte[] _rawData;
	String _data = null;
	String _gpsData = null;
	String _record = null;
	String _nfcUID = null;
	String _nfcUIDReversed = null;
	byte[] _nfcRawData;
	String _nfcData = null;
	Date _timestamp;
	
	Symbology _barcodeSymbology;
	/**
	 * Nineteen entries, with UNDEFINED at positions 12, 13 and 18.
	 */
	static final  Symbology[] _laserSymbologyMap = { Symbology.EAN13, Symbology.EAN8, Symbology.UPCA, Symbology.UPCE, Symbology.CODE39, Symbology.ITF14,
													Symbology.CODE128, Symbology.I2OF5, Symbology.CODABAR, Symbology.GS1128, Symbology.CODE93, Symbology.CODE35,
													Symbology.UNDEFINED, Symbology.UNDEFINED, Symbology.BOOKLANDEAN, Symbology.GS1_OMNI, Symbology.GS1_LIMITED,
													Symbology.GS1_EXPANDED, Symbology.UNDEFINED };
	
	static final Symbology[] _cameraSymbologyMap = {
														Symbology.CODE32,Symbology.TRIOPTIC,Symbology.KOREA_POST,Symbology.AUSTRALIAN_POST,
														Symbology.BRITISH_POST,Symbology.CANADIAN_POST,Symbology.EAN8,Symbology.UPCE,
														Symbology.GS1128,Symbology.JAPANESE_POST,Symbology.KIX_POST,Symbology.PLANET_CODE,
														Symbology.OCR,Symbology.POSTNET,
														
														Symbology.CHINA_POST,Symbology.MICROPDF417,Symbology.TCL39,Symbology.POSICODE,
														Symbology.CODABAR,Symbology.CODE39,Symbology.UPCA,Symbology.EAN13,
														Symbology.I2OF5,Symbology.S2OF5IATA,Symbology.MSI,Symbology.CODE11,
														Symbology.CODE93,Symbology.CODE128,Symbology.CODE49,Symbology.MATRIX2OF5,
														Symbology.PLESSEY_CODE,Symbology.CODE16K,Symbology.CODABLOCK_F,Symbology.PDF417,
														Symbology.QR_CODE,Symbology.TELEPEN,Symbology.VERICODE,Symbology.DATA_MATRIX,
														Symbology.MAXICODE,Symbology.GS1_OMNI,Symbology.GS1_LIMITED,Symbology.AZTEC_CODE,Symbology.GS1_EXPANDED,Symbology.HANXIN,
														
														//Undefined
														Symbology.UNDEFINED,
														//Driver License
														Symbology.DRIVER_LICENSE
														 };
	 
	NFCTag _nfcTag;
	/**
	 * Fifteen entries, the last being UNDEFINED.
	 */
	static final NFCTag[] _nfcTagType = { NFCTag.NDEF_TYPE1, NFCTag.NDEF_TYPE2, NFCTag.RFID, NFCTag.CALYPSO, NFCTag.MIFARE_4K, NFCTag.TYPE_A, 
																			NFCTag.TYPE_B, NFCTag.FELICA, NFCTag.JEWEL, NFCTag.MIFARE_1K,
																			NFCTag.MIFARE_UL_C, NFCTag.MIFARE_UL, NFCTag.MIFARE_DESFIRE, NFCTag.ISO15693, NFCTag.UNDEFINED};
	
	DataType _dataType;
	
	/**
	 * Package-private, so only code in this package creates instances.
	 */
	KDCData()
	{
		
	}
	public byte[] GetDataBytes()
	{
		return _rawData;
	}
	/**
	 * Returns the stored _dataLength, which is kept separately and not computed from _rawData
	 * here.
	 */
	public int GetDataBytesLength()
	{
		return _dataLength;
	}
	public String GetData()
	{
		return _data;
	}
	public String GetGPSData()
	{
		return _gpsData;
	}
	
	public String GetNFCUID()
	{
		return _nfcUID;
	}
	
	public String GetNFCUIDReversed()
	{
		return _nfcUIDReversed;
	}
	
	public String GetNFCData()
	{
		return _nfcData;
	}
	public byte[] GetNFCDataBytes()
	{
		return _nfcRawData;
	}
	
	public Date GetTimestamp()
	{
		return _timestamp;
	}
	public Symbology GetBarcodeSymbology()
	{
		return _barcodeSymbology;
	}
	
	public NFCTag GetNFCTagType()
	{
		return _nfcTag;
	}
	
	public String GetRecord()
	{
		return _record;
	}
	
	public DataType GetDataType()
	{
		return _dataType;
	}
	
	/**
	 * Inclusive bounds: type 45 counts as barcode on a 2D device but not on a 1D one, because 45 >
	 * 29.
	 */
	boolean IsBarcodeData(boolean Is2D, int type)
	{
		if( type >= _BARCODE_START && ((Is2D == true && type <= _BARCODE_2D_END) || (Is2D == false && type <= _BARCODE_1D_END)))
			return true;
		
		return false;
	}
	
	/**
	 * Exact match only, with the code chosen by the Is2D flag: 62 is GPS on a 2D device but not on
	 * a 1D one.
	 */
	boolean IsGPSData(boolean Is2D, int type)
	{
		if((Is2D == true && type == _GPS_2D) || (Is2D == false && type == _GPS_1D))
			return true;
		
		return false;
	}
	
	boolean IsNFCData(int type)
	{
		if( type >= _NFC_START && type <= _NFC_END)
			return true;
		
		return false;
	}
	
	boolean IsMSRNonEncrypted(int type)
	{
		if( type == _MSR_NON_ENCRYPTED)
			return true;
		
		return false;
	}
	
	boolean IsMSREncrypted(int type)
	{
		if( type == _MSR_ENCRYPTED)
			return true;
		
		return false;
	}

}
