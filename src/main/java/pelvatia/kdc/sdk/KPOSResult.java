/*
 * Holds the values decoded from one device reply: package-private setters fill fields from raw
 * bytes or shorts, and public getters hand them back, some turned into strings, booleans or a
 * Calendar. Fields not set by a reply keep their defaults: null for objects and arrays, zero or
 * false for primitives. Getters return the stored arrays and objects themselves.
 */
package pelvatia.kdc.sdk;

import java.util.Calendar;

public class KPOSResult
{
	String		 _serialNumber;
	String		 _loaderVersion;
	String		 _firmwareVersion;
	String		 _applicationVersion;
	String		 _bluetoothVersion;
	String		 _stringVersion;
	/**
	 * Boxed so that these two stay null until their setters run.
	 */
	Short		 _barcodeType;
	Short		 _batteryStatus;
	short		 _keyToneVolume;
	short		 _beepVolume;
	short		 _beepSoundFlag;
	short		 _beepPowerOn;
	short		 _beepBarcodeScan;
	short		 _beepConnection;
	int			 _numOfEMVBatchData;
	String       _btName;
	Short        _msrCapability;
	boolean 	 _msrEnabled;
	boolean		 _nfcEnabled;
	boolean         _keypadMenuEntryEnabled;
	short        _emvFallbackCondition;
	short        _track1NullAllow;
	short        _track2NullAllow;
	short        _track3NullAllow;
	short 		 _messageFormat;

	Calendar 	 _date;
	byte[]		 _rklSerialNumber;
	/**
	 * Each byte array stays null until its setter runs; the string getters below return null in
	 * that case.
	 */
	byte[]		 _rklSerialNumber_Signature = null;
	byte[]		 _kdcPublicKey = null;
	byte[]		 _kdcPublicKey_Signature = null;
	byte[]		 _randomNumber = null;
	byte[]		 _ktcHWModelNumber = null;
	byte[]		 _kiccSessionKey = null;

	KPOSKeyCheckValue[] _kcvs = null;

	int			 _retCode = 0;

	short _cardTarget;

	KPOSEMVTagList _emvTagList = null;

	void SetResultCode(int retCode)
	{
		_retCode = retCode;
	}

	/**
	 * Reads the bytes at offset and offset+1, so data must hold at least offset+2 bytes;
	 * KDCConverter.ToInt turns the pair into the code.
	 */
	void SetResultCode(byte[] data, int offset)
	{
		byte[] retCode = new byte[2];

		retCode[0] = data[offset + 0];
		retCode[1] = data[offset + 1];

		_retCode = KDCConverter.ToInt(retCode);
	}

	void SetSerialNumber(byte[] data)
	{
		// new String(byte[]) decodes with the platform's default charset, as do the other string
		// setters here.
		_serialNumber = new String(data);
	}

	void SetLoaderVersion(byte[] data)
	{
		_loaderVersion = new String(data);
	}

	void SetFirmwareVersion(byte[] data)
	{
		_firmwareVersion = new String(data);
	}

	void SetApplicationVersion(byte[] data)
	{
		_applicationVersion = new String(data);
	}

	void SetBluetoothVersion(byte[] data)
	{
		_bluetoothVersion = new String(data);
	}

	void SetBarcodeType(short data)
	{
		_barcodeType = Short.valueOf(data);
	}

	void SetBatteryStatus(short data)
	{
		_batteryStatus = Short.valueOf(data);
	}

	void SetCardTarget(short v)
	{
		_cardTarget = v;
	}

	public int GetResultCode()
	{
		return _retCode;
	}

	public String GetSerialNumber()
	{
		return _serialNumber;
	}

	public String GetLoaderVersion()
	{
		return _loaderVersion;
	}

	public String GetFirmwareVersion()
	{
		return _firmwareVersion;
	}

	public String GetApplicationVersion()
	{
		return _applicationVersion;
	}

	public String GetBluetoothVersion()
	{
		return _bluetoothVersion;
	}

	/**
	 * Call only after SetBarcodeType, because unboxing a null Short throws NullPointerException;
	 * the same holds for GetBatteryStatus and SetBatteryStatus.
	 */
	public short GetBarcodeType()
	{
		return _barcodeType.shortValue();
	}

	public short GetBatteryStatus()
	{
		return _batteryStatus.shortValue();
	}

	void SetKeytoneVolume(short volume)
	{
		_keyToneVolume = volume;
	}

	void SetBeepVolume(short volume)
	{
		_beepVolume = volume;
	}

	void SetBeepSoundFlag(short bFlag)
	{
		_beepSoundFlag = bFlag;
	}

	void SetBeepOnPowerOnEvent(short bEnable)
	{
		_beepPowerOn = bEnable;
	}

	void SetBeepOnBarcodeScanEvent(short bEnable)
	{
		_beepBarcodeScan = bEnable;
	}

	void SetBeepOnConnectionEvent(short bEnable)
	{
		_beepConnection = bEnable;
	}

	public short GetKeyToneVolume()
	{
		return _keyToneVolume;
	}

	public short GetBeepVolume()
	{
		return _beepVolume;
	}

	/**
	 * Only the stored value 1 counts as true; 0, 2 or any other value gives false, and the three
	 * IsBeep getters below follow the same rule.
	 */
	public boolean GetBeepSoundFlag()
	{
		return _beepSoundFlag == 1;
	}

	public boolean IsBeepOnPowerOnEvent()
	{
		return _beepPowerOn == 1;
	}

	public boolean IsBeepOnBarcodeScanEvent()
	{
		return _beepBarcodeScan == 1;
	}

	public boolean IsBeepOnConnectionEvent()
	{
		return _beepConnection == 1;
	}

	/**
	 * Same two-byte read as SetResultCode, so data needs offset+2 bytes.
	 */
	void SetNumOfEMVBatchData(byte[] data, int offset)
	{
		byte[] num = new byte[2];

		num[0] = data[offset + 0];
		num[1] = data[offset + 1];

		_numOfEMVBatchData = KDCConverter.ToInt(num);
	}

	void SetBTName(byte[] data)
	{
		_btName = new String(data);
	}

	/**
	 * Bit 0 enables MSR and bit 1 enables NFC; for example 3 sets both, 2 sets only NFC. Both
	 * flags are cleared first, so a later call with 0 turns both off.
	 */
	void SetCardEnableStatus(short cardEnableStatus)
	{
		_msrEnabled = false;
		_nfcEnabled = false;

		if ((cardEnableStatus & 0x1) == 0x1) {
			_msrEnabled = true;
		}
		if ((cardEnableStatus & 0x2) == 0x2) {
			_nfcEnabled = true;
		}
	}

	void SetKeypadMenuEntryEnabled(short keypadMenuEntryEnabled)
	{
		// Only 1 enables the keypad menu entry; any other value disables it.
		_keypadMenuEntryEnabled = keypadMenuEntryEnabled == 1;
	}

	public int GetNumOfEMVBatchData()
	{
		return _numOfEMVBatchData;
	}

	public String GetBluetoothName()
	{
		return _btName;
	}

	public boolean isMSREnabled() {
        return _msrEnabled;
    }

	public boolean isNFCEnabled() {
		return _nfcEnabled;
	}

	public boolean isKeypadMenuEntryEnabled() {
		return _keypadMenuEntryEnabled;
	}

	/**
	 * year is an offset from 2000 and month is 1-based, while Calendar months start at 0; for
	 * example (24, 3, 5, ...) gives 2024, month index 2, day 5.
	 */
	void SetDateTime(int year, int month, int day, int hour, int min, int sec)
	{
		_date = Calendar.getInstance();
		// set() leaves MILLISECOND untouched, so it keeps the value from getInstance().
		_date.set(year + 2000, month - 1, day, hour, min, sec);
	}

	public Calendar GetDateTime()
	{
		return _date;
	}

	/**
	 * Copies the first length bytes from index 0; length must not exceed data.length or arraycopy
	 * throws.
	 */
	void SetRKLSerialNumber(byte[] data, int length)
	{
		_rklSerialNumber = new byte[length];
		System.arraycopy(data, 0, _rklSerialNumber, 0, length);
	}

	public String GetRKLSerialNumber()
	{
		if(_rklSerialNumber != null)
			return new String(_rklSerialNumber);

		return null;
	}

	void SetRKLSerialNumberSignature(byte[] data)
	{
		// data holds ASCII hex text, which KDCConverter.ASCIIHexArray2HexArray turns into raw
		// bytes; the two KDC public key setters below decode the same way.
		_rklSerialNumber_Signature = KDCConverter.ASCIIHexArray2HexArray(data);
	}

	public byte[] GetRKLSerialNumberSignatureBytes()
	{
		return _rklSerialNumber_Signature;
	}

	void SetKDCPublicKey(byte[] data, int length)
	{
		_kdcPublicKey = KDCConverter.ASCIIHexArray2HexArray(data);
	}

	public byte[] GetKDCPublicKeyBytes()
	{
		return _kdcPublicKey;
	}

	void SetKDCPublicKeySignature(byte[] data)
	{
		_kdcPublicKey_Signature = KDCConverter.ASCIIHexArray2HexArray(data);
	}

	public byte[] GetKDCPublicKeySignatureBytes()
	{
		return _kdcPublicKey_Signature;
	}

	/**
	 * Copies the first length bytes from index 0, as in SetRKLSerialNumber; SetKICCSessionKeyBytes
	 * does the same.
	 */
	void SetRandomNumber(byte[] data, int length)
	{
		_randomNumber = new byte[length];
		System.arraycopy(data, 0, _randomNumber, 0, length);
	}

	public byte[] GetRandomNumberBytes()
	{
		return _randomNumber;
	}

	/**
	 * Always takes exactly 16 bytes starting at offset, so data needs at least offset+16 bytes.
	 */
	void SetKTCHWModelNumber(byte[] data, int offset)
	{
		_ktcHWModelNumber = new byte[16];

		System.arraycopy(data, offset, _ktcHWModelNumber, 0, 16);
	}

	public String GetKTCHWModelNumber()
	{
		if(_ktcHWModelNumber != null)
			return new String(_ktcHWModelNumber);

		return null;
	}

	void SetKICCSessionKeyBytes(byte[] data, int length)
	{
		_kiccSessionKey = new byte[length];
		System.arraycopy(data, 0, _kiccSessionKey, 0, length);
	}

	public byte[] GetKICCSessionKeyBytes()
	{
		return _kiccSessionKey;
	}

	/**
	 * Stores the caller's array itself, and the getter returns that same array.
	 */
	void SetKeyCheckValueList(KPOSKeyCheckValue[] kcvs) { _kcvs = kcvs; }

	public KPOSKeyCheckValue[] GetKeyCheckValueList() {
		return _kcvs;
	}
}
