/*
 * Decodes one device event frame into typed fields. The constructor takes the command and event
 * codes from the frame header and keeps the payload, and ParseData, called afterwards, walks that
 * payload according to the event code. Each layout is read with a running index, and several end
 * in an encryption block that ParseData hands to ParseEncryptionData with the spec number it just
 * read. Results live in package-private fields: some are fixed-size buffers that initialize
 * zeroes, others are arrays allocated per event. Public getters read them back, copying
 * length-bounded slices out of the fixed buffers, and parse failures, including out-of-range
 * reads, come back as false rather than as exceptions.
 */
package pelvatia.kdc.sdk;

import java.util.Arrays;

/**
 * The byte buffers below belong to each KPOSData instance; initialize() clears them, and the
 * getters read whatever this instance's parse wrote.
 */
public class KPOSData extends KDCData
{
	/**
	 * The track buffers are far larger than the limits event 0x0103 allows (79, 40 and 107 bytes),
	 * and a parse writes only the first length bytes of each.
	 */
	byte _track1Data[] = new byte[256];				// Unencrypted track 1 data
	byte _track2Data[] = new byte[256];				// Unencrypted track 2 data
	byte _track3Data[] = new byte[256];				// Unencrypted track 3 data
	byte _maskedTrack1Data[] = new byte[256];		// Masked track 1 data
	byte _maskedTrack2Data[] = new byte[256];		// Masked track 2 data
	byte _maskedTrack3Data[] = new byte[256];		// Masked track 3 data
	/**
	 * Encrypted buffers hold 512 bytes, more than the 255 a spec 1 length byte can state.
	 */
	byte _encryptedTrack1Data[] = new byte[512];		// Encrypted track 1 data
	byte _encryptedTrack2Data[] = new byte[512];		// Encrypted track 2 data
	byte _encryptedTrack3Data[] = new byte[512]; 	// Encrypted track 3 data
	byte _encryptedPANData[] = new byte[512]; 		// Encrypted PAN Data 
	/**
	 * Digest buffers hold 128 bytes, while a spec 1 digest length byte can state up to 255.
	 */
	byte _track1Digest[] = new byte[128];			// Digest for track 1
	byte _track2Digest[] = new byte[128];			// Digest for track 2
	byte _track3Digest[] = new byte[128];			// Digest for track 3
	byte _panDigest[] = new byte[128];				// Digest for account number
	byte _paypassUIRequestData[] = new byte[128];	// PayPass user interface data
	byte _paypassOutcomeData[] = new byte[128]; 		// PayPass outcome parameter set data
	
	/**
	 * Sized by the AID count of event 0x0104 and null otherwise.
	 */
	KPOSEMVApplication _emvApps[];
	short _nfcType;											// NFC card type

	short _commandCode = 0;									// Command code
	short _eventCode = 0;									// Event code
	byte _eventData[] = null;								// Event data
	byte _barcodeData[] = null;								// Barcode data bytes
	byte _pinblockData[] = null;							// PIN block bytes
	byte _ksnPINBlock[] = null;								// KSN for PIN block
	short _errorCode = 0;									// Error code
	byte _deviceSerialNumber[] = null;						// Device serial number (20 bytes).
	/**
	 * initialize overwrites this with 0 during construction, so a fresh object reports 0, not 1.
	 */
	short _encryptionSpec = 1;								// Encryption specification number (1 or 2).
	short _encryptionType = 0;								// Encryption type
	int _encryptedDataSize = 0;								// Encrypted data size.
	byte _ksnCardData[] = null;								// KSN for encrypted card data
	short _unencryptedTrack1Length = 0;						// Unencrypted track 1 data length
	short _unencryptedTrack2Length = 0;						// Unencrypted track 2 data length
	short _unencryptedTrack3Length = 0;						// Unencrypted track 3 data length
	short _unencryptedPANLength = 0;						// Unencrypted PAN data length
	short _encryptedTrack1Length = 0;						// Encrypted track 1 data length
	short _encryptedTrack2Length = 0;						// Encrypted track 2 data length
	short _encryptedTrack3Length = 0;						// Encrypted track 3 data length
	short _encryptedPANLength = 0;							// Encrypted PAN data length
	short _digestType = 0;									// Digest type
	short _track1DigestLength = 0;							// Digest size for track 1
	short _track2DigestLength = 0;							// Digest size for track 2
	short _track3DigestLength = 0;							// Digest size for track 3
	short _panDigestLength = 0;								// Digest size for account number
	short _posEntryMode = 0x0090;							// POS Entry Mode
	byte _valueEntered[] = null;							// Value entered
	boolean _isAutoAppSelection = false;					// Flag for automatic application selection
	short _numberOfAIDs = 0;								// Number of AIDs on a card
	KPOSEMVTagList _tagList = null;							// EMV tag list.
	short _emvResultCode = 0;								// EMV processing result code.
	/**
	 * Stays -1 until event 0x0123 supplies a value.
	 */
	short _emvFallbackType = -1;							// EMV fallback type.
	char _keyPressed = 0;									// Hardware key pressed.
	short _batteryStatus = 0;								// Battery status.
	short _paypassUIRequestDataLength = 0;					// PayPass user interface data length
	short _paypassOutcomeDataLength = 0;					// PayPass outcome parameter set data length
	short _paypassDataRecordLength = 0;						// PayPass data record length
	KPOSEMVTagList _paypassDataRecord = null;				// PayPass data record
	short _paypassDiscretionaryDataLength = 0;				// PayPass discretionary data length
	KPOSEMVTagList _paypassDiscretionaryData = null;		// PayPass discretionary data
	short _paywaveTransactionResult = 0;					// PayWave transaction result.
	
	/**
	 * Filled only by a spec 2 encryption block and zeroed by initialize; the array itself is never
	 * replaced.
	 */
	byte[] _SSG_encodedPanData = new byte[32];				// Encoded PAN (SPEC 2 Encryption)
	KPOSCardDataEncSpec2[] _cardDataEncSpec2List;			// SPEC 2 encrypted card-data list (SPEC 2 Encryption)

	short _numberOfAccounts = 0;							// Number of IC cash card accounts
	KPOSICCashAccount _icCashAccounts[] = null;				// IC cash card accounts
	KPOSICCashCard _icCashCard = null;						// IC cash card data


/*******************************************************************************************************/
KPOSData(byte[] data, int length)
{
	// Resets the shared buffers and per-event fields first, so a frame shorter than 14 bytes still
	// yields an object with cleared state and command and event codes of 0.
	initialize();

	if (length < 14) return;

	// Header layout as read here: bytes 8–9 hold the command code and bytes 10–11 the event code,
	// each turned into a short by KDCConverter from a 2-byte copy; bytes 0–7 are not read.
	byte tmpBytes[] = new byte[2];
	System.arraycopy(data, 8, tmpBytes, 0, 2);
	_commandCode = KDCConverter.ToShort(tmpBytes);

	System.arraycopy(data, 10, tmpBytes, 0, 2);
	_eventCode = KDCConverter.ToShort(tmpBytes);

	// Authentication succeeded/failed events (0x0101/0x0102) are remapped to separate event codes
	// when they answer the contact (0x5003) or contactless (0x5005) authentication command.
	if (_eventCode == 0x0101)
	{
		if (_commandCode == 0x5003)
			_eventCode = 0x0201;
		else if (_commandCode == 0x5005)
			_eventCode = 0x0301;
	}
	else if (_eventCode == 0x0102)
	{
		if (_commandCode == 0x5003)
			_eventCode = 0x0202;
		else if (_commandCode == 0x5005)
			_eventCode = 0x0302;
	}

	// The payload starts at offset 12 and leaves out the frame's last two bytes, so a 20-byte
	// frame yields 6 payload bytes, offsets 12 to 17; a 14-byte frame copies nothing and leaves
	// _rawData as the base class holds it.
	int dataLength = length - 14;
	if (dataLength > 0)
	{
		_rawData = new byte[dataLength];
		System.arraycopy(data, 12, _rawData, 0, dataLength);
	}
}

/*******************************************************************************************************/
void initialize()
{
	// Clears each per-event result so that a parse exposes only what its own event wrote. It
	// leaves the command and event codes, _nfcType, _batteryStatus and _eventData untouched, and
	// it sets _encryptionSpec to 0 and _digestType to 1, which differ from their field
	// initializers.
	_errorCode = 0;
	_pinblockData = null;
	_ksnPINBlock = null;
	_barcodeData = null;
	_unencryptedTrack1Length = 0;
	_unencryptedTrack2Length = 0;
	_unencryptedTrack3Length = 0;
	_unencryptedPANLength = 0;

	_deviceSerialNumber = null;
	_encryptionSpec = 0;
	_encryptedDataSize = 0;
	_ksnCardData = null;
	_encryptedTrack1Length = 0;
	_encryptedTrack2Length = 0;
	_encryptedTrack3Length = 0;
	_encryptedPANLength = 0;
	_encryptionType = 0;
	_digestType = 1;
	_track1DigestLength = 0;
	_track2DigestLength = 0;
	_track3DigestLength = 0;
	_panDigestLength = 0;
	_valueEntered = null;
	_isAutoAppSelection = false;
	_numberOfAIDs = 0;
	_emvApps = null;
	_tagList = null;
	_emvResultCode = 0;
	_emvFallbackType = -1;

	// Restored to the field's starting value, so GetPOSEntryMode reads 0x0090 for any event whose
	// layout carries no entry-mode byte.
	_posEntryMode = 0x0090;
	_keyPressed = 0;

	// Zeroing the track buffers matters because later parses copy only "length" bytes, and
	// the String getters read the whole 256-byte array, trailing zeros included.
	Arrays.fill(_track1Data, (byte)0);
	Arrays.fill(_track2Data, (byte)0);
	Arrays.fill(_track3Data, (byte)0);
	Arrays.fill(_maskedTrack1Data, (byte)0);
	Arrays.fill(_maskedTrack2Data, (byte)0);
	Arrays.fill(_maskedTrack3Data, (byte)0);
	Arrays.fill(_encryptedTrack1Data, (byte)0);
	Arrays.fill(_encryptedTrack2Data, (byte)0);
	Arrays.fill(_encryptedTrack3Data, (byte)0);
	Arrays.fill(_encryptedPANData, (byte)0);
	Arrays.fill(_track1Digest, (byte)0);
	Arrays.fill(_track2Digest, (byte)0);
	Arrays.fill(_track3Digest, (byte)0);
	Arrays.fill(_panDigest, (byte)0);
	_paypassUIRequestDataLength = 0;
	Arrays.fill(_paypassUIRequestData, (byte)0);
	_paypassOutcomeDataLength = 0;
	Arrays.fill(_paypassOutcomeData, (byte)0);
	_paypassDataRecordLength = 0;
	_paypassDataRecord = null;
	_paypassDiscretionaryDataLength = 0;
	_paypassDiscretionaryData = null;
	_paywaveTransactionResult = 0;
	
	Arrays.fill(_SSG_encodedPanData, (byte)0);
	_cardDataEncSpec2List = null;

	_numberOfAccounts = 0;
	_icCashAccounts = null;
	_icCashCard = null;
}

/*******************************************************************************************************/
boolean ParseData()
{
	// Must run after the constructor, because it reads the _eventCode and _rawData set there. Any
	// read past the end of the payload throws, lands in the outer catch and returns false, so a
	// short frame fails instead of crashing.
	try
	{
		int index = 0;
		byte lengthBytes[] = new byte[2];

		switch (_eventCode)
		{
		// EVENT WHICH DOESN'T HAVE DATA
		case 0x0101:
		case 0x0102:
		case 0x0108:
		case 0x011F:
		case 0x0122:
		case 0x0201:
		case 0x0202:
		case 0x0301:
		case 0x0302:
			// These codes, including the four the constructor's remapping produces, carry no
			// payload and succeed without touching _rawData.
			return true;

		// EVENT WHICH HAS ERROR CODE
		case 0x0106:
			// An error event with fewer than 2 payload bytes still counts as success, with
			// _errorCode left at 0.
			if (_rawData.length < 2) return true;

			byte tmpBytes[] = new byte[2];
			try { System.arraycopy(_rawData, 0, tmpBytes, 0, 2); } catch (Exception e) { return false; }

			_errorCode = KDCConverter.ToShort(tmpBytes);
			break;

		// EVENT WHICH HAS EMV APPLICATION LIST
		case 0x0104:
			// Layout: an auto-selection flag byte (1 means true), an AID count byte, then per AID
			// an index byte, a priority byte, a name-length byte and the name. Counts and lengths
			// are signed bytes, so values of 0x80 and above read negative and are skipped.
			if (_rawData.length < 2) return false;

			_isAutoAppSelection = (_rawData[index++] == 1);
			_numberOfAIDs = _rawData[index++];
			if (_numberOfAIDs > 0)
			{
				_emvApps = new KPOSEMVApplication[_numberOfAIDs];
				for (int i = 0; i < _numberOfAIDs; i++)
				{
					_emvApps[i] = new KPOSEMVApplication();
					_emvApps[i].SetIndex(_rawData[index++]);
					_emvApps[i].SetPriority(_rawData[index++]);

					short appNameLength = _rawData[index++];
					if (appNameLength > 0)
					{
						byte appName[] = new byte[appNameLength];
						System.arraycopy(_rawData, index, appName, 0, appNameLength);
						_emvApps[i].SetName(appName);
						index += appNameLength;
					}
				}
			}
			break;

		// EVENT WHICH HAS BARCODE BYTES
		case 0x010B:
			// Bytes 0–1 are not read; the 2-byte barcode length sits at offsets 2–3 and the data
			// follows from offset 4. A length of 0, or one longer than the bytes that remain,
			// leaves _barcodeData null and still returns true; for example, a length of 10 needs a
			// payload of at least 14 bytes.
			if (_rawData.length < 4) return false;

			byte barcodeLength[] = new byte[2];

			barcodeLength[0] = _rawData[2];
			barcodeLength[1] = _rawData[3];

			int tmpLength = KDCConverter.ToInt(barcodeLength);
			if (tmpLength > 0 && tmpLength <= (_rawData.length - 4))
			{
				_barcodeData = new byte[tmpLength];
				System.arraycopy(_rawData, 4, _barcodeData, 0, tmpLength);
			}
			break;

		// EVENT WHICH HAS NFC DATA
		case 0x010C:
			// Fixed header: type at 0, UID length at 1, a 12-byte UID slot at 2–13, data length at
			// 14–15 and data from 16. A UID length outside 1..12 leaves the UID strings unset.
			if (_rawData.length < 16) return false;

			_nfcType = _rawData[0];
			int nfcUIDLength = _rawData[1];
			if (nfcUIDLength > 0 && nfcUIDLength <= 12)
			{
				byte nfcUID[] = new byte[nfcUIDLength];
				System.arraycopy(_rawData, 2, nfcUID, 0, nfcUIDLength);
				// _nfcUID and _nfcUIDReversed are inherited fields. The second hex string is taken
				// from the same array after KDCConverter.Reverse has been applied to it, so the
				// order of these lines matters.
				_nfcUID = KDCConverter.ToHexString(nfcUID);
				KDCConverter.Reverse(nfcUID);
				_nfcUIDReversed = KDCConverter.ToHexString(nfcUID);
			}

			lengthBytes[0] = _rawData[14];
			lengthBytes[1] = _rawData[15];
			int nfcDataLength = KDCConverter.ToInt(lengthBytes);
			// Same bound as the barcode case: the data must fit in the bytes after offset 16,
			// otherwise the NFC data stays unset and the event still succeeds.
			if (nfcDataLength > 0 && nfcDataLength <= (_rawData.length - 16))
			{
				_nfcRawData = new byte[nfcDataLength];
				System.arraycopy(_rawData, 16, _nfcRawData, 0, nfcDataLength);
				_nfcData = KDCConverter.ToHexString(_nfcRawData);
			}
			break;

		// EVENT WHICH HAS ENTERED VALUE
		case 0x010E:
			if (_rawData.length < 1) return false;

			// One length byte, then the entered characters; a length byte of 0x80 or above reads
			// negative and leaves _valueEntered null.
			int valueLength = _rawData[0];
			if (valueLength > 0 && valueLength <= 255)
			{
				_valueEntered = new byte[valueLength];
				System.arraycopy(_rawData, 1, _valueEntered, 0, valueLength);
			}
			break;

		// EVENT WHICH HAS PIN BLOCK BYTES
		case 0x0107:
			// A fixed 16-byte PIN block at 0–15, the KSN length byte at 16 and the KSN from 17. A
			// KSN length that runs past the payload throws in the copy, and the event returns
			// false.
			if (_rawData.length < 17) return false;

			_pinblockData = new byte[16];
			try { System.arraycopy(_rawData, 0, _pinblockData, 0, 16); } catch (Exception e) { return false; }

			short ksnPINBlockLength = _rawData[16];
			if (ksnPINBlockLength > 0)
			{
				_ksnPINBlock = new byte[ksnPINBlockLength];
				System.arraycopy(_rawData, 17, _ksnPINBlock, 0, ksnPINBlockLength);
			}
			break;

		// EVENT WHICH HAS CARD DATA AND PIN BLOCK BYTES
		case 0x0114:
			// Layout: a 16-byte PIN block, a KSN length byte and the KSN, a 2-byte EMV tag length
			// and the tags, then optionally a spec byte, a 2-byte size and the encryption block.
			// The 22-byte minimum is an empty KSN and tag list (19 bytes) plus the 3 encryption
			// header bytes.
			if (_rawData.length < 22) return false;

			_pinblockData = new byte[16];
			System.arraycopy(_rawData, index, _pinblockData, 0, 16);
			index += 16;

			ksnPINBlockLength = _rawData[index++];
			if (ksnPINBlockLength > 0)
			{
				_ksnPINBlock = new byte[ksnPINBlockLength];
				System.arraycopy(_rawData, index, _ksnPINBlock, 0, ksnPINBlockLength);
				index += ksnPINBlockLength;
			}

			byte tmpTagLength[] = new byte[2];

			tmpTagLength[0] = _rawData[index++];
			tmpTagLength[1] = _rawData[index++];
			short checkTagLength = KDCConverter.ToShort(tmpTagLength);
			if (checkTagLength > 0)
			{
				byte emvTag[] = new byte[checkTagLength];
				System.arraycopy(_rawData, index, emvTag, 0, checkTagLength);
				index += checkTagLength;
				_tagList = new KPOSEMVTagList(emvTag, checkTagLength);
			}

			// The encryption header is read only when more than two bytes remain past the tags.
			// The spec byte is cast without the 0xFF mask the other cases use, and the result of
			// ParseEncryptionData is ignored, so a bad encryption block does not fail this event.
			if ((_rawData.length - 2) > index)
			{
				_encryptionSpec = (short)_rawData[index++];

				lengthBytes[0] = _rawData[index++];
				lengthBytes[1] = _rawData[index++];
				_encryptedDataSize = KDCConverter.ToInt(lengthBytes);
				if (_encryptedDataSize > 0)
				{
					ParseEncryptionData(_rawData, index, _encryptionSpec);
				}
			}
			break;

		// EVENT WHICH HAS DEVICE SERIAL NUMBER AND ENCRYPTED CARD DATA
		case 0x0116:
			// Offsets: serial number at 0–19, 56 skipped bytes at 20–75, POS entry mode at 76,
			// spec at 77, size at 78–79 and the encryption block from 80, hence the minimum of 80.
			if (_rawData.length < 80) return false;

			_deviceSerialNumber = new byte[20];
			System.arraycopy(_rawData, index, _deviceSerialNumber, 0, 20);
			index += 20;
			index += 56;

			_posEntryMode = (short)(_rawData[index++] & 0xFF);
			_encryptionSpec = (short)(_rawData[index++] & 0xFF);

			lengthBytes[0] = _rawData[index++];
			lengthBytes[1] = _rawData[index++];
			_encryptedDataSize = KDCConverter.ToInt(lengthBytes);
			if (_encryptedDataSize > 0)
			{
				ParseEncryptionData(_rawData, index, _encryptionSpec);
			}
			break;

		// EVENT WHICH HAS UNENCRYPTED CARD DATA-RELATED BYTES
		case 0x0103:
			// Three track lengths at 0–2, then fixed slots of 80, 48 and 112 bytes for tracks 1 to
			// 3, starting at 3, 83 and 131 and ending at 243, the minimum payload. Each copy fills
			// only its track's length, so the rest of each 256-byte buffer stays zero from
			// initialize.
			if (_rawData.length < 243) return false;

			int track1Length = _rawData[index++];
			int track2Length = _rawData[index++];
			int track3Length = _rawData[index++];
			// A length above these limits rejects the event; a length byte of 0x80 or above reads
			// negative, passes this check and is skipped by the copies below.
			if (track1Length > 79 || track2Length > 40 || track3Length > 107)
			{
				return false;
			}

			if (track1Length > 0)
			{
				try { System.arraycopy(_rawData, index, _track1Data, 0, track1Length); } catch (Exception e) { return false; }
			}
			index += 80;
			if (track2Length > 0)
			{
				try { System.arraycopy(_rawData, index, _track2Data, 0, track2Length); } catch (Exception e) { return false; }
			}
			index += 48;
			if (track3Length > 0)
			{
				try { System.arraycopy(_rawData, index, _track3Data, 0, track3Length); } catch (Exception e) { return false; }
			}
			index += 112;

			// Reads the entry-mode byte at offset 243 only when the payload is at least 246 bytes
			// long; otherwise the 0x0090 default stays.
			if ((_rawData.length - 2) > index)
			{
				_posEntryMode = (short)(_rawData[index++] & 0xFF);
			}
			break;

		// EVENT WHICH HAS EMV TAG LIST
		case 0x0119:
		case 0x011A:
		case 0x011E:
			// Layout: a 2-byte tag length, the tags, a spec byte, a 2-byte size and the encryption
			// block; the minimum of 5 is an empty tag list plus the 3-byte encryption header.
			if (_rawData.length < 5) return false;

			lengthBytes[0] = _rawData[index++];
			lengthBytes[1] = _rawData[index++];

			short emvTagLength = KDCConverter.ToShort(lengthBytes);
			if (emvTagLength > 0)
			{
				byte emvTag[] = new byte[emvTagLength];
				System.arraycopy(_rawData, index, emvTag, 0, emvTagLength);
				index += emvTagLength;

				_tagList = new KPOSEMVTagList(emvTag, emvTagLength);
			}

			_encryptionSpec = (short)(_rawData[index++] & 0xFF);

			lengthBytes[0] = _rawData[index++];
			lengthBytes[1] = _rawData[index++];
			_encryptedDataSize = KDCConverter.ToInt(lengthBytes);
			if (_encryptedDataSize > 0)
			{
				// Unlike the other callers, this case fails the whole event when the encryption
				// block does not parse.
				if (!ParseEncryptionData(_rawData, index, _encryptionSpec))
				{
					return false;
				}
			}
			break;

		// EMV TRANSACTION RELATED
		case 0x0115:
			// A two-byte EMV result code at offsets 0–1; any trailing bytes are ignored.
			if (_rawData.length < 2) return false;

			byte emvResult[] = new byte[2];
			emvResult[0] = _rawData[index++];
			emvResult[1] = _rawData[index++];
			_emvResultCode = KDCConverter.ToShort(emvResult);
			break;

		// EVENT DATA FOR NOTIFYING EMV FALLBACK TYPE
		case 0x0123:
			if (_rawData.length < 1) return false;

			// Stored as a signed byte; GetKTCEMVFallbackType translates it.
			_emvFallbackType = _rawData[index++];
			break;

		// EVENT DATA FOR NOTIFYING KEY PRESS
		case 0x0125:
			if (_rawData.length < 1) return false;

			// The raw byte becomes a char directly, so a byte of 0x80 or above sign-extends to a
			// char in the U+FF80–U+FFFF range.
			_keyPressed = (char)_rawData[index++];
			break;

		// EVENT DATA FOR NOTIFYING BATTERY STATUS
		case 0x0126:
			if (_rawData.length < 1) return false;

			_batteryStatus = _rawData[index++];
			break;

		// EVENT DATA FOR IC CASH CARD TRANSACTION COMPLETE
		case 0x0127:
			// No length check comes first. The layout is a fixed 183 bytes (3 issuer, 30 track 3,
			// 16 serial, 2 bypass-PIN value, 132 encrypted), and a shorter payload throws in a
			// copy and returns false.
			byte icCashCardIssuer[] = new byte[3];
			byte icCashCardTrack3[] = new byte[30];
			byte icCashIssuerSerialNumber[] = new byte[16];
			byte icCashCardIssuerBypassPINVal[] = new byte[2];
			byte icCashCardEncryptedData[] = new byte[132];

			System.arraycopy(_rawData, index, icCashCardIssuer, 0, 3);
			index += 3;
			System.arraycopy(_rawData, index, icCashCardTrack3, 0, 30);
			index += 30;
			System.arraycopy(_rawData, index, icCashIssuerSerialNumber, 0, 16);
			index += 16;
			System.arraycopy(_rawData, index, icCashCardIssuerBypassPINVal, 0, 2);
			index += 2;
			System.arraycopy(_rawData, index, icCashCardEncryptedData, 0, 132);

			_icCashCard = new KPOSICCashCard(icCashCardIssuer, icCashCardTrack3, icCashIssuerSerialNumber, icCashCardIssuerBypassPINVal, icCashCardEncryptedData);
			break;

		// EVENT DATA FOR IC CASH ACCOUNT LIST TRANSACTION COMPLETE
		case 0x0128:
			if (_rawData.length < 3) return false;

			// A count byte, then per account an index byte, a length byte and that many data
			// bytes; an account with length 0 gets null data. The minimum of 3 is one account with
			// empty data.
			_numberOfAccounts = _rawData[index++];
			if (_numberOfAccounts > 0)
			{
				_icCashAccounts = new KPOSICCashAccount[_numberOfAccounts];

				short accountIndex = 0;
				short dataLength = 0;
				byte dataValue[] = null;

				for (int i = 0; i < _numberOfAccounts; i++)
				{
					// Reset so that an account with no data does not inherit the previous
					// account's array.
					dataValue = null;

					accountIndex = _rawData[index++];
					dataLength = _rawData[index++];
					if (dataLength > 0)
					{
						dataValue = new byte[dataLength];
						System.arraycopy(_rawData, index, dataValue, 0, dataLength);
						index += dataLength;
					}

					_icCashAccounts[i] = new KPOSICCashAccount(accountIndex, dataValue);
				}
			}
			break;

		/***************************************************************************************************/
		/* PayPass 관련 event data parsing
		/***************************************************************************************************/
		case 0x011B:
			// One length byte, then the UI request data copied into the fixed 128-byte buffer. A
			// length byte of 0x80 or above copies nothing but is still stored, and the bytes
			// getter then returns null.
			if (_rawData.length < 1) return false;

			// PayPass user interface data
			_paypassUIRequestDataLength = _rawData[index++];
			if (_paypassUIRequestDataLength > 128) return false;
			if (_paypassUIRequestDataLength > 0)
			{
				System.arraycopy(_rawData, index, _paypassUIRequestData, 0, _paypassUIRequestDataLength);
			}
			break;

		case 0x011C:
			// Layout: an outcome length byte and the outcome data, a 2-byte data record length and
			// the record, a 2-byte discretionary length and that data, then a spec byte, a 2-byte
			// size and the encryption block. The minimum of 8 is that layout with every variable
			// part empty.
			if (_rawData.length < 8) return false;

			// PayPass outcome parameter set data
			_paypassOutcomeDataLength = _rawData[index++];
			if (_paypassOutcomeDataLength > 128) return false;
			if (_paypassOutcomeDataLength > 0)
			{
				System.arraycopy(_rawData, index, _paypassOutcomeData, 0, _paypassOutcomeDataLength);
				index += _paypassOutcomeDataLength;
			}

			// PayPass data record
			lengthBytes[0] = _rawData[index++];
			lengthBytes[1] = _rawData[index++];
			_paypassDataRecordLength = KDCConverter.ToShort(lengthBytes);
			if (_paypassDataRecordLength > 0)
			{
				byte dataValue[] = new byte[_paypassDataRecordLength];
				System.arraycopy(_rawData, index, dataValue, 0, _paypassDataRecordLength);
				index += _paypassDataRecordLength;
				// The record and the discretionary data are each parsed as EMV tag lists from
				// freshly sized copies.
				_paypassDataRecord = new KPOSEMVTagList(dataValue, _paypassDataRecordLength);
			}

			// PayPass discretionary data
			lengthBytes[0] = _rawData[index++];
			lengthBytes[1] = _rawData[index++];
			_paypassDiscretionaryDataLength = KDCConverter.ToShort(lengthBytes);
			if (_paypassDiscretionaryDataLength > 0)
			{
				byte dataValue[] = new byte[_paypassDiscretionaryDataLength];
				System.arraycopy(_rawData, index, dataValue, 0, _paypassDiscretionaryDataLength);
				index += _paypassDiscretionaryDataLength;
				_paypassDiscretionaryData = new KPOSEMVTagList(dataValue, _paypassDiscretionaryDataLength);
			}

			// Check encrypted data exists
			_encryptionSpec = (short)(_rawData[index++] & 0xFF);
			lengthBytes[0] = _rawData[index++];
			lengthBytes[1] = _rawData[index++];
			_encryptedDataSize = KDCConverter.ToInt(lengthBytes);
			if (_encryptedDataSize > 0)
			{
				// The result is ignored, so a PayPass event still succeeds when its encryption
				// block does not parse.
				ParseEncryptionData(_rawData, index, _encryptionSpec);
			}
			break;

		/***************************************************************************************************/
		/* PayWave 관련 event data parsing
		/***************************************************************************************************/
		case 0x011D:
			// Layout: a result byte, a 2-byte tag length, the tags, a spec byte, a 2-byte size and
			// the encryption block; 6 is that layout with no tags.
			if (_rawData.length < 6) return false;

			// PayWave transaction result code
			_paywaveTransactionResult = _rawData[index++];

			// EMV tag list
			lengthBytes[0] = _rawData[index++];
			lengthBytes[1] = _rawData[index++];
			short emvTagsLength = KDCConverter.ToShort(lengthBytes);
			if (emvTagsLength > 0)
			{
				byte emvTag[] = new byte[emvTagsLength];
				System.arraycopy(_rawData, index, emvTag, 0, emvTagsLength);
				index += emvTagsLength;

				_tagList = new KPOSEMVTagList(emvTag, emvTagsLength);
			}

			// Check encrypted data exists
			_encryptionSpec = (short)(_rawData[index++] & 0xFF);
			lengthBytes[0] = _rawData[index++];
			lengthBytes[1] = _rawData[index++];
			_encryptedDataSize = KDCConverter.ToInt(lengthBytes);
			if (_encryptedDataSize > 0)
			{
				ParseEncryptionData(_rawData, index, _encryptionSpec);
			}
			break;
			
		/***************************************************************************************************/
		/***************************************************************************************************/
		default:
			// Unknown event codes report failure without reading the payload.
			return false;
		}

		return true;
	}
	catch (Exception e)
	{
		// Exceptions from any case end here, are printed and become a false return.
		e.printStackTrace();
		return false;
	}
}

/**
 * Decodes the encryption block at startPos: either the spec 2 PAN and VAN list, or the spec 1
 * lengths, KSN, encrypted fields and digests. It returns false for any other spec number or on an
 * exception, and fields written before a failure stay written.
 */
private boolean ParseEncryptionData(byte[] srcData, int startPos, int encSpec)
{
	try
	{
		int index = startPos;

		if (encSpec == 2)
		{
			// Spec 2 skips 41 bytes, then reads the 32-byte encoded PAN and a 2-byte total length.
			// The length bytes come from _rawData rather than srcData, which matches only because
			// every caller passes _rawData.
			index += 41;
			System.arraycopy(srcData, index, _SSG_encodedPanData, 0,32);
			index += 32;
			
			byte len[] = new byte[2];
			len[0] = _rawData[index++];
			len[1] = _rawData[index++];
			
			short totalCardDataLength = KDCConverter.ToShort(len);
			// A total length of 0 or below, or a VAN count of zero, ends the parse successfully
			// with _cardDataEncSpec2List left null.
			if(totalCardDataLength <= 0) return true;
			short encryData_VANLength = (short)(srcData[index++] & 0xFF);
			if(encryData_VANLength <= 0) return true;
			_cardDataEncSpec2List = new KPOSCardDataEncSpec2[encryData_VANLength];
			byte buf[] = new byte[96];
			for(int i = 0 ; i< encryData_VANLength; i++)
			{
				index += 4; // skip 4 bytes preceding each VAN entry
				// Each entry is a fixed 96-byte record handed to KPOSCardDataEncSpec2.ParseData
				// through one buffer that every entry reuses; for example, two entries span 2 × (4
				// + 96) = 200 bytes after the count byte.
				System.arraycopy(srcData, index, buf, 0, 96);
				index += 96;
				_cardDataEncSpec2List[i] = new KPOSCardDataEncSpec2();
				// A rejected entry fails the parse and leaves the later slots of the list null.
				if(!_cardDataEncSpec2List[i].ParseData(buf)) return false;
			}
		}
		else if (encSpec == 1)
		{
			// The spec 1 header holds the encryption type, four unencrypted lengths, four
			// encrypted lengths, the digest type and four digest lengths. That is 14 bytes, each
			// masked to 0–255, followed by a 20-byte KSN.
			_encryptionType = (short)(srcData[index++] & 0xFF);
			
			_unencryptedTrack1Length =	(short)(srcData[index++] & 0xFF);
			_unencryptedTrack2Length =	(short)(srcData[index++] & 0xFF);
			_unencryptedTrack3Length =	(short)(srcData[index++] & 0xFF);
			_unencryptedPANLength =	(short)(srcData[index++] & 0xFF);
			_encryptedTrack1Length =	(short)(srcData[index++] & 0xFF);
			_encryptedTrack2Length =	(short)(srcData[index++] & 0xFF);
			_encryptedTrack3Length =	(short)(srcData[index++] & 0xFF);
			_encryptedPANLength =	(short)(srcData[index++] & 0xFF);
			
			_digestType =	(short)(srcData[index++] & 0xFF);
			_track1DigestLength =	(short)(srcData[index++] & 0xFF);
			_track2DigestLength =	(short)(srcData[index++] & 0xFF);
			_track3DigestLength =	(short)(srcData[index++] & 0xFF);
			_panDigestLength =	(short)(srcData[index++] & 0xFF);
	
			_ksnCardData = new byte[20];
			System.arraycopy(srcData, index, _ksnCardData, 0, 20);
			index += 20;
	
			// The variable parts follow in a fixed order: encrypted tracks 1–3, encrypted PAN,
			// then digests for tracks 1–3 and the PAN, each present only when its length is
			// non-zero. A digest length above 128 overruns its buffer, throws and makes the method
			// return false.
			if (_encryptedTrack1Length > 0)
			{
				System.arraycopy(srcData, index, _encryptedTrack1Data, 0, _encryptedTrack1Length);
				index += _encryptedTrack1Length;
			}
	
			if (_encryptedTrack2Length > 0)
			{
				System.arraycopy(srcData, index, _encryptedTrack2Data, 0, _encryptedTrack2Length);
				index += _encryptedTrack2Length;
			}
	
			if (_encryptedTrack3Length > 0)
			{
				System.arraycopy(srcData, index, _encryptedTrack3Data, 0, _encryptedTrack3Length);
				index += _encryptedTrack3Length;
			}
	
			if (_encryptedPANLength > 0)
			{
				System.arraycopy(srcData, index, _encryptedPANData, 0, _encryptedPANLength);
				index += _encryptedPANLength;
			}
			
			if (_track1DigestLength > 0)
			{
				System.arraycopy(srcData, index, _track1Digest, 0, _track1DigestLength);
				index += _track1DigestLength;
			}
			
			if (_track2DigestLength > 0)
			{
				System.arraycopy(srcData, index, _track2Digest, 0, _track2DigestLength);
				index += _track2DigestLength;
			}
			
			if (_track3DigestLength > 0)
			{
				System.arraycopy(srcData, index, _track3Digest, 0, _track3DigestLength);
				index += _track3DigestLength;
			}
			
			if (_panDigestLength > 0)
			{
				System.arraycopy(srcData, index, _panDigest, 0, _panDigestLength);
				index += _panDigestLength;
			}
		}
		else
		{
			return false;
		}

		return true;
	}
	catch (Exception e)
	{
		e.printStackTrace();
		return false;
	}
}

/*******************************************************************************************************/
/* For event data retrieving
/*******************************************************************************************************/
public byte[] GetBarcodeBytes()
{ return _barcodeData; }

/**
 * Returns the internal array, which is null unless a PIN-block event set it.
 */
public byte[] GetPinBlockBytes()
{ return _pinblockData; }

/**
 * Returns null when no KSN was parsed or its first byte is 0. Otherwise all 20 bytes are decoded
 * with the platform default charset, trailing zeros included.
 */
public String GetCardDataKSN()
{ return (_ksnCardData != null && _ksnCardData[0] != 0) ? new String(_ksnCardData) : null; }

/**
 * Same rule as the card-data KSN, applied to the PIN-block KSN of whatever length the event gave.
 */
public String GetPinBlockKSN()
{ return (_ksnPINBlock != null && _ksnPINBlock[0] != 0) ? new String(_ksnPINBlock) : null; }

/**
 * Decodes the whole 256-byte buffer, so the string keeps the zero bytes after the track data as
 * NUL characters that callers must trim.
 */
public String GetTrack1()
{ return (_track1Data != null) ? new String(_track1Data) : null; }

public String GetTrack2()
{ return (_track2Data != null) ? new String(_track2Data) : null; }

public String GetTrack3()
{ return (_track3Data != null) ? new String(_track3Data) : null; }

public short GetEncryptionSpec()
{ return _encryptionSpec; }

public int GetEncryptedDataSize()
{ return _encryptedDataSize; }

public short GetEncryptionType()
{ return _encryptionType; }

/**
 * Decodes the 20-byte serial, which only event 0x0116 sets; null otherwise.
 */
public String GetDeviceSerialNumber()
{ return (_deviceSerialNumber != null) ? new String(_deviceSerialNumber) : null; }

public short GetUnencryptedTrack1Length()
{ return _unencryptedTrack1Length; }

public short GetUnencryptedTrack2Length()
{ return _unencryptedTrack2Length; }

public short GetUnencryptedTrack3Length()
{ return _unencryptedTrack3Length; }

/**
 * The stored length decides only between null and a string; the string spans the full 256-byte
 * masked buffer.
 */
public String GetMaskedTrack1()
{ return (_unencryptedTrack1Length >= 0) ? new String(_maskedTrack1Data) : null; }

public String GetMaskedTrack2()
{ return (_unencryptedTrack2Length >= 0) ? new String(_maskedTrack2Data) : null; }

public String GetMaskedTrack3()
{ return (_unencryptedTrack3Length >= 0) ? new String(_maskedTrack3Data) : null; }

public short GetEncryptedTrack1Length()
{ return _encryptedTrack1Length; }

public short GetEncryptedTrack2Length()
{ return _encryptedTrack2Length; }

public short GetEncryptedTrack3Length()
{ return _encryptedTrack3Length; }

/**
 * Copies the first length bytes into a new array, so a length of 0 gives an empty array rather
 * than null, and the caller may change the copy freely.
 */
public byte[] GetEncryptedTrack1Bytes()
{
	byte[] temp = null;
	
	if (_encryptedTrack1Length >= 0)
	{
		temp = new byte[_encryptedTrack1Length];
		System.arraycopy(_encryptedTrack1Data, 0, temp, 0, _encryptedTrack1Length);
	}
	
	return temp;
}

public byte[] GetEncryptedTrack2Bytes()
{
	byte[] temp = null;
	
	if (_encryptedTrack2Length >= 0)
	{
		temp = new byte[_encryptedTrack2Length];
		System.arraycopy(_encryptedTrack2Data, 0, temp, 0, _encryptedTrack2Length);
	}
	
	return temp;
}

public byte[] GetEncryptedTrack3Bytes()
{
	byte[] temp = null;
	
	if (_encryptedTrack3Length >= 0)
	{
		temp = new byte[_encryptedTrack3Length];
		System.arraycopy(_encryptedTrack3Data, 0, temp, 0, _encryptedTrack3Length);
	}
	
	return temp;
}

public short GetDigestType()
{ return _digestType; }

public short GetTrack1DigestLength()
{ return _track1DigestLength; }

public short GetTrack2DigestLength()
{ return _track2DigestLength; }

public short GetTrack3DigestLength()
{ return _track3DigestLength; }

/**
 * Same copy rule as the encrypted tracks; a length of 0 yields an empty array.
 */
public byte[] GetTrack1DigestBytes()
{
	byte[] temp = null;
	
	if (_track1DigestLength >= 0)
	{
		temp = new byte[_track1DigestLength];
		System.arraycopy(_track1Digest, 0, temp, 0, _track1DigestLength);
	}
	
	return temp;
}

public byte[] GetTrack2DigestBytes()
{
	byte[] temp = null;
	
	if (_track2DigestLength >= 0)
	{
		temp = new byte[_track2DigestLength];
		System.arraycopy(_track2Digest, 0, temp, 0, _track2DigestLength);
	}
	
	return temp;
}

public byte[] GetTrack3DigestBytes()
{
	byte[] temp = null;
	
	if (_track3DigestLength >= 0)
	{
		temp = new byte[_track3DigestLength];
		System.arraycopy(_track3Digest, 0, temp, 0, _track3DigestLength);
	}
	
	return temp;
}

public short GetCommandCode()
{ return _commandCode; }

public short GetEventCode()
{ return _eventCode; }

public boolean IsAutoAppSelection()
{ return _isAutoAppSelection; }

public short GetNumberOfAIDs()
{ return _numberOfAIDs; }

public KPOSEMVApplication[] GetEMVApplicationList()
{ return _emvApps; }

public KPOSEMVTagList GetEMVTagList()
{ return _tagList; }

public short GetEMVResultCode()
{ return _emvResultCode; }

public String GetValueEntered()
{ return (_valueEntered != null) ? new String(_valueEntered) : null; }

public short GetErrorCode()
{ return _errorCode; }

public short GetEMVFallbackType()
{ return _emvFallbackType; }

/**
 * Maps the device's fallback code to another numbering: 1 becomes 5, and 2 through 5 each drop by
 * one, so 3 gives 2. Any other value, including the initial -1, gives 0.
 */
public short GetKTCEMVFallbackType()
{
	short kdcFallbackType = 0;

	switch (_emvFallbackType)
	{
	case 1:
		kdcFallbackType = 5;
		break;
	case 2:
		kdcFallbackType = 1;
		break;
	case 3:
		kdcFallbackType = 2;
		break;
	case 4:
		kdcFallbackType = 3;
		break;
	case 5:
		kdcFallbackType = 4;
		break;
	}

	return kdcFallbackType;
}

public short GetBatteryStatus()
{ return _batteryStatus; }

public short GetPOSEntryMode()
{ return _posEntryMode; }

public short GetUnencryptedPANLength()
{ return _unencryptedPANLength; }

public short GetEncryptedPANLength()
{ return _encryptedPANLength; }

/**
 * Copies the encrypted PAN prefix; lengths up to 255 fit the 512-byte buffer.
 */
public byte[] GetEncryptedPANBytes()
{
	byte[] temp = null;
	
	if (_encryptedPANLength >= 0)
	{
		temp = new byte[_encryptedPANLength];
		System.arraycopy(_encryptedPANData, 0, temp, 0, _encryptedPANLength);
	}
	
	return temp;
}

public short GetPANDigestLength()
{ return _panDigestLength; }

/**
 * Copies the PAN digest prefix from the 128-byte buffer that a spec 1 block fills.
 */
public byte[] GetPANDigestBytes()
{
	byte[] temp = null;
	
	if (_panDigestLength >= 0)
	{
		temp = new byte[_panDigestLength];
		System.arraycopy(_panDigest, 0, temp, 0, _panDigestLength);
	}

	return temp;
}

public char GetPressedKey()
{ return _keyPressed; }

public byte[] GetSpec2EncodedPANBytes()
{
	// Returns the internal 32-byte array itself, not a copy, so the caller's writes change this
	// object and the next initialize zeroes what the caller holds. It is all zeros unless a spec 2
	// block was parsed.
	return _SSG_encodedPanData;
}

public String[] GetSpec2VANCodeList()
{
	// Null when no spec 2 entries were parsed; otherwise one string per entry, in payload order.
	if(_cardDataEncSpec2List == null ||  _cardDataEncSpec2List.length == 0) return null;
	
	String[] vanCodeList = new String[_cardDataEncSpec2List.length];
	for(int i = 0;  i < _cardDataEncSpec2List.length; i++)
	{
		vanCodeList[i] = new String(_cardDataEncSpec2List[i].GetVANCode());
	}
	
	return vanCodeList;
}

public byte[] GetSpec2EncryptedCardDataBytes(String vanCode)
{
	// Searches the spec 2 entries without regard to case; the first matching VAN code wins, and no
	// match gives null.
	if(_cardDataEncSpec2List == null ||  vanCode == null) return null;
	
	for(int i = 0;  i < _cardDataEncSpec2List.length; i++)
	{
		if(_cardDataEncSpec2List[i].GetVANCode().equalsIgnoreCase(vanCode))
		{
			return _cardDataEncSpec2List[i].GetCardDataBytes();
		}
	}
	
	return null;
}

public KPOSICCashCard GetICCashCardData()
{
	return _icCashCard;
}

public short GetNumberOfICCashAccounts()
{
	return _numberOfAccounts;
}

public KPOSICCashAccount[] GetICCashCardAccountList()
{
	// Returns the internal array built by event 0x0128, which is null before that event or when
	// its count was not positive.
	return _icCashAccounts;
}

/*******************************************************************************************************/
/* For PayPass related event data retrieving
/*******************************************************************************************************/
public short GetPaypassUIRequestDataLength()
{ return _paypassUIRequestDataLength; }

public byte[] GetPaypassUIRequestDataBytes()
{
	// Returns a new array of the stored length. A negative stored length, from a length byte of
	// 0x80 or above, gives null, and so does a failed copy.
	byte[] temp = null;
	
	if (_paypassUIRequestDataLength >= 0)
	{
		temp = new byte[_paypassUIRequestDataLength];

		try
		{
			System.arraycopy(_paypassUIRequestData, 0, temp, 0, _paypassUIRequestDataLength);
		}
		catch (Exception e)
		{
			temp = null;
		}
	}
	
	return temp;
}

public byte[] GetPaypassOutcomeParameterSetBytes()
{
	// Same rule as the UI request bytes, applied to the outcome parameter set.
	byte[] temp = null;
	
	if (_paypassOutcomeDataLength >= 0)
	{
		temp = new byte[_paypassOutcomeDataLength];

		try
		{
			System.arraycopy(_paypassOutcomeData, 0, temp, 0, _paypassOutcomeDataLength);
		}
		catch (Exception e)
		{
			temp = null;
		}
	}
	
	return temp;
}

public KPOSEMVTagList GetPaypassDataRecordEMVTagList()
{ return _paypassDataRecord; }

public KPOSEMVTagList GetPaypassDiscretionaryDataEMVTagList()
{ return _paypassDiscretionaryData; }

public short GetPaywaveTransactionResult()
{ return _paywaveTransactionResult; }
}
