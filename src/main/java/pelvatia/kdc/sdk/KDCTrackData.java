/*
 * Parses one frame from a magnetic card reader into masked, encrypted and hashed track fields plus
 * a key serial number. The constructor finds the 0x02 start byte, copies the frame from there into
 * _hexData and then runs ParseData once. ParseData reads a header of mode byte, track bits and
 * three track lengths, then walks the cursor _postion through the blocks that follow. The mode
 * byte picks one of three layouts. The getters hand back the parsed arrays themselves, and
 * toString dumps every field as text and hex.
 */
package pelvatia.kdc.sdk;

/**
 * This introduces the KDCTrackData class which is used when the KDC reader is in a MSR card reader mode
 * It provides methods for retrieving data from the information stored on the card
 */
class KDCTrackData{
	
	/** The log tag. */
	public static final String TAG = "KDCTrackData";
	
	/** The Constant ISO_ABA. */
	public static final byte ISO_ABA = 0;
	
	/** The Constant AAMVA. */
	public static final byte AAMVA = 1;
	
	/** The Constant OTHERS. */
	public static final byte OTHERS = 3;
	
	/** The Constant RAW_MODE. */
	public static final byte RAW_MODE = 4;//0000 0100
	
	/** The Constant ENHANCED_MODE. */
	public static final byte ENHANCED_MODE = (byte)0x80;//1000 0000
	
	/**
	 * Hex form of _hexData, made once in the constructor and appended to the end of toString.
	 */
	private String _hexString = null;
		
	private byte[] _hexData = null;
	private byte[] _rawData = null;
	private byte[] _track1Masked = null;
	private byte[] _track2Masked = null;
	private byte[] _track3Masked = null;
	private byte[] _track1Encrypted = null;
	private byte[] _track2Encrypted = null;	
	private byte[] _track3Encrypted = null;
	/**
	 * The hash and KSN arrays are created at fixed sizes of 20 and 10 bytes, so a block that is
	 * never read leaves them zero-filled rather than null.
	 */
	private byte[] _track1Hashed = new byte[20];
	private byte[] _track2Hashed = new byte[20];
	private byte[] _track3Hashed = new byte[20];
	private byte[] _ksn = new byte [10];
	private byte _cardType = (byte) 0x00;
	private byte _trackDataBits = (byte) 0x00;
	private byte _trackMasked = (byte) 0x00;
	private byte _ksnIndicator = (byte) 0x00;
	/**
	 * The raw lengths come from header bytes 5 to 7; each "8" variant is that length rounded up to
	 * a multiple of 8 and sizes the encrypted blocks.
	 */
	private int _track1Length;
	private int _track2Length;
	private int _track3Length;
	private int _track1Length8;
	private int _track2Length8;
	private int _track12Length8;
	private int _track3Length8;
	/**
	 * Read cursor into _hexData, moved past each block as it is copied, so blocks must be read in
	 * frame order.
	 */
	private int _postion;
	
	/**
	 * In ParseData, _bit1 to _bit3 pick tracks 1 to 3 in both flag bytes; in the second flag byte,
	 * _bit4 to _bit6 pick the three hashes and _bit8 the KSN.
	 */
	byte _bit1 = 0x01;//0000 0001
    byte _bit2 = 0x02;//0000 0010
    byte _bit3 = 0x04;//0000 0100
    byte _bit4 = 0x08;//0000 1000
    byte _bit5 = 0x10;//0001 0000
    byte _bit6 = 0x20;//0010 0000
    byte _bit7 = 0x40;//0100 0000
    byte _bit8 = (byte)0x80;//1000 0000
	
    /**
	 * KDCTrackData constructor
	 *
	 * @param rawData 			The raw data received from the reader
	 */
    public KDCTrackData(byte[] rawData){
    	
    	// Keeps the caller's array itself; only _hexData is a separate copy.
    	_rawData = rawData;
    	
    	int msrSTXPosition = 0;
    	// Finds the first 0x02 byte; anything before it is dropped. If there is no such byte,
    	// _hexData stays null and parsing fails.
    	while(msrSTXPosition < _rawData.length && _rawData[msrSTXPosition] != 0x02){
    		msrSTXPosition ++;
    	}
           
		// Example: a 10-byte rawData starting 0x1B, 0x02 gives msrSTXPosition 1, so 9 bytes are
		// copied and _hexData[0] is the 0x02, which all header offsets count from.
		if(msrSTXPosition < _rawData.length){
			int msrDataLen = _rawData.length - msrSTXPosition;
			_hexData = new byte[msrDataLen];
			
			System.arraycopy(_rawData, msrSTXPosition, _hexData, 0, msrDataLen);
		}
        
        _hexString = KDCConverter.ToHexString(_hexData);
        try{
        	// Any exception, such as a null array or a frame shorter than its declared lengths, is
        	// passed on to the caller as IllegalArgumentException.
        	ParseData();
        }catch (Exception e){
        	// The original exception is kept as the cause.
        	throw new IllegalArgumentException("card data does not parse", e);
        }
    }
	
	/**
	 * KDCTrackData constructor
	 *
	 * @param hexString 			A hex formatted string to create an object from
	 */
	public KDCTrackData(String hexString) {
		// The string is turned into bytes and then goes through the same start-byte search and
		// parse.
		this(KDCConverter.HexString2HexBytes(hexString));
	}
	
	private void ParseData(){
	
		// Header layout from the start byte: byte 3 is the mode, byte 4 the track bits, bytes 5 to
		// 7 the three lengths; bytes 1 and 2 are not read.
		_cardType = _hexData [3];
		
		_trackDataBits = _hexData [4];
		
		// Masking with 0xff reads the length as unsigned, 0 to 255.
		_track1Length = ((int)_hexData [5]) & 0xff;
		// Example: 37 % 8 is 5, so 37 + 8 - 5 gives 40; 40 and 0 stay as they are.
		_track1Length8 = _track1Length % 8 == 0 ? _track1Length : _track1Length + 8 - (_track1Length % 8);
		
		_track2Length = ((int)_hexData [6]) & 0xff;
		_track2Length8 = _track2Length % 8 == 0 ? _track2Length : _track2Length + 8 - (_track2Length % 8);
		// Tracks 1 and 2 are summed before rounding, so 37 + 19 = 56 stays 56, while rounding each
		// first would give 40 + 24 = 64.
		_track12Length8 = _track1Length + _track2Length;
		_track12Length8 = _track12Length8 % 8 == 0 ? _track12Length8 : _track12Length8 + 8 - (_track12Length8 % 8);
		
		_track3Length = ((int)_hexData [7]) & 0xff;
		_track3Length8 = _track3Length % 8 == 0 ? _track3Length : _track3Length + (8 - (_track3Length % 8));
		
		
		// With the mode's high bit set (ENHANCED_MODE), bytes 8 and 9 are flag bytes, so data
		// starts at 10; otherwise it starts at 8.
		if((_cardType & 0x80) != 0)
		{
			_trackMasked = _hexData[8];
			_ksnIndicator = _hexData[9];
			_postion = 10;
		}
		else{
			_postion = 8;
		}
		
		// Enhanced order is masked tracks 1 to 3, encrypted 1 to 3, hashes 1 to 3, then KSN, each
		// read only if its flag is set. Masked arrays get their declared length even when skipped,
		// so they are zero-filled, not null.
		if((_cardType & 0x80) != 0)
		{
			_track1Masked = new byte[_track1Length];
			if(_track1Length > 0 && (_trackMasked & _bit1) != 0){
				System.arraycopy(_hexData, _postion, _track1Masked, 0, _track1Length);
				_postion += _track1Length;
			}
			
			_track2Masked = new byte[_track2Length];
			if(_track2Length > 0 && (_trackMasked & _bit2) != 0){
				System.arraycopy(_hexData, _postion, _track2Masked, 0, _track2Length);
				_postion += _track2Length;
			}
			
			_track3Masked = new byte[_track3Length];
			if(_track3Length > 0 && (_trackMasked & _bit3) != 0){
				System.arraycopy(_hexData, _postion, _track3Masked, 0, _track3Length);	
				_postion += _track3Length;
			}
			
			// Encrypted blocks use the rounded lengths; the arrays stay null when their flag is
			// clear.
			if((_ksnIndicator & _bit1) != 0){
				_track1Encrypted = new byte[_track1Length8];
				System.arraycopy(_hexData, _postion, _track1Encrypted, 0, _track1Length8);
				_postion += _track1Length8;
			}
			
			if((_ksnIndicator & _bit2) != 0){
				_track2Encrypted = new byte[_track2Length8];
				System.arraycopy(_hexData, _postion, _track2Encrypted, 0, _track2Length8);
				_postion += _track2Length8;
			}
			
			if((_ksnIndicator & _bit3) != 0){
				_track3Encrypted = new byte[_track3Length8];
				System.arraycopy(_hexData, _postion, _track3Encrypted, 0, _track3Length8);
				_postion += _track3Length8;
			}
						
			if((_ksnIndicator & _bit4) != 0){
				System.arraycopy(_hexData, _postion, _track1Hashed, 0, 20);
				_postion += 20;
			}
			
			if((_ksnIndicator & _bit5) != 0){
				System.arraycopy(_hexData, _postion, _track2Hashed, 0, 20);
				_postion += 20;
			}
			
			if((_ksnIndicator & _bit6) != 0){
				System.arraycopy(_hexData, _postion, _track3Hashed, 0, 20);
				_postion += 20;
			}
			
			// The KSN is the last block, so the cursor is not moved after it.
			if((_ksnIndicator & _bit8) != 0){
				System.arraycopy(_hexData, _postion, _ksn, 0, 10);
			}
		}
		else if(_cardType == (byte)0x00){
				
			_track1Masked = new byte[_track1Length];
			if(_track1Length > 0){
				System.arraycopy(_hexData, _postion, _track1Masked, 0, _track1Length);
				_postion += _track1Length;
			}
			
			_track2Masked = new byte[_track2Length];
			if(_track2Length > 0){
				System.arraycopy(_hexData, _postion, _track2Masked, 0, _track2Length);
				_postion += _track2Length;
			}
			
			_track3Masked = new byte[_track3Length];
			if(_track3Length > 0){
				System.arraycopy(_hexData, _postion, _track3Masked, 0, _track3Length);	
				_postion += _track3Length;
			}
			
			if(_track12Length8 > 0){
				_track1Encrypted = new byte[_track12Length8];
				System.arraycopy(_hexData, _postion, _track1Encrypted, 0, _track12Length8);
				// Both track fields point to the same array, which holds the combined block.
				_track2Encrypted = _track1Encrypted;
				_postion += _track12Length8;
			}
			
			// These fixed reads have no flag, so a frame too short for them throws here and the
			// constructor turns it into IllegalArgumentException.
			System.arraycopy(_hexData, _postion, _track1Hashed, 0, 20);
			_postion += 20;
						
			System.arraycopy(_hexData, _postion, _track2Hashed, 0, 20);
			_postion += 20;
			
			System.arraycopy(_hexData, _postion, _ksn, 0, 10);			
		}
		else if(_cardType == RAW_MODE){
				
			_track1Masked = new byte[0];
			_track2Masked = new byte[0];
			_track3Masked = new byte[0];
			
			_postion = 8;
			
			if(_track12Length8 > 0){
				_track1Encrypted = new byte[_track12Length8];
				System.arraycopy(_hexData, _postion, _track1Encrypted, 0, _track12Length8);
				_track2Encrypted = _track1Encrypted;
				_postion += _track12Length8;
			}
			
			if(_track3Length8 > 0){
				_track3Encrypted = new byte[_track3Length8];
				System.arraycopy(_hexData, _postion, _track3Encrypted, 0, _track3Length8);
				_track2Encrypted = _track1Encrypted;
				_postion += _track3Length8;
			}
			
			System.arraycopy(_hexData, _postion, _track1Hashed, 0, 20);
			_postion += 20;
						
			System.arraycopy(_hexData, _postion, _track2Hashed, 0, 20);
			_postion += 20;
			
			System.arraycopy(_hexData, _postion, _ksn, 0, 10);
		}
		
	}
	
	/**
	 * Gets track1 data.
	 *
	 * @return Track 1 data
	 */
	public byte[] GetTrack1Masked(){
		// Each getter returns the field itself, so a caller that writes into the array changes
		// this object.
		return _track1Masked;
	}
	
	/**
	 * Gets track1 encrypted.
	 *
	 * @return Encrypted Track 1 data
	 */
	public byte[] GetTrack1Encrypted(){
		// Null when the frame had no encrypted track 1 block, or when the mode matched no branch.
		return _track1Encrypted;
	}
	
	/**
	 * Gets track1 hashed data.
	 *
	 * @return Hashed Track 1 data
	 */
	public byte[] GetTrack1Hashed(){
		return _track1Hashed;
	}
	
	/**
	 * Gets track2 data.
	 *
	 * @return Track 2 data
	 */
	public byte[] GetTrack2Masked(){
		return _track2Masked;
	}
	
	/**
	 * Gets track2 encrypted.
	 *
	 * @return Encrypted Track 2 data
	 */
	public byte[] GetTrack2Encrypted(){
		// In mode 0 and RAW_MODE this is the same array as GetTrack1Encrypted, holding tracks 1
		// and 2 together.
		return _track2Encrypted;
	}
	
	/**
	 * Gets track2 hashed data.
	 *
	 * @return Hashed Track 2 data
	 */
	public byte[] GetTrack2Hashed(){
		return _track2Hashed;
	}
	
	/**
	 * Gets track3 data.
	 *
	 * @return Track 3 data
	 */
	public byte[] GetTrack3Masked(){
		return _track3Masked;
	}
	
	/**
	 * Gets track3 encrypted.
	 *
	 * @return Encrypted Track 3 data
	 */
	public byte[] GetTrack3Encrypted(){
		return _track3Encrypted;
	}
	
	/**
	 * Gets track3 hashed data.
	 *
	 * @return Hashed Track 3 data
	 */
	public byte[] GetTrack3Hashed(){
		// Returns 20 zero bytes when no track 3 hash was read.
		return _track3Hashed;
	}
	
	/**
	 * Gets ksn data.
	 *
	 * @return KSN data
	 */
	public byte[] GetKSN(){
		return _ksn;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		
		// Each line is built in its own try, so a null array only drops its own line: new
		// String(null) throws. The first pass shows bytes as characters in the platform charset,
		// and the second shows them as hex.
		StringBuffer sb = new StringBuffer();
		
		try{
			sb.append("Mode: " + KDCConverter.ShowBitsForByte(_cardType) + "\n");
		}catch(Exception e){}
		
		try{
			sb.append("Track: " + KDCConverter.ShowBitsForByte(_trackDataBits) + "\n");
		}catch(Exception e){}
		
		try{
			sb.append("Track Mack: " + KDCConverter.ShowBitsForByte(_trackMasked) + "\n");
		}catch(Exception e){}
		
		try{
			sb.append("KSN Ind: " + new String(_ksn) + "\n\n");
		}catch(Exception e){}
		
		try{
			sb.append("Raw: " + new String(_hexData) + "\n");
		}catch(Exception e){}
		
		try{
			sb.append("1 Masked:" + new String(_track1Masked) + "\n");
		}catch(Exception e){}
		
		try{
			sb.append("1 Encrypted: " + new String(_track1Encrypted) + "\n");
		}catch(Exception e){}
		
		try{
			sb.append("1 Hashed: " + new String(_track1Hashed) + "\n");
		}catch(Exception e){}
		
		try{
			sb.append("2 Masked:" + new String(_track2Masked) + "\n");
		}catch(Exception e){}
		
		try{
			sb.append("2 Encrypted: " + new String(_track2Encrypted) + "\n");
		}catch(Exception e){}
		
		try{
			sb.append("2 Hashed: " + new String(_track2Hashed) + "\n");
		}catch(Exception e){}
		
		try{
			sb.append("3 Masked:" + new String(_track3Masked) + "\n");
		}catch(Exception e){}
		
		try{
			sb.append("3 Encrypted: " + new String(_track3Encrypted) + "\n");
		}catch(Exception e){}
		
		try{
			sb.append("3 Hashed: " + new String(_track3Hashed) + "\n");
		}catch(Exception e){}
		
		try{
			sb.append("KSN: " + new String(_ksn) + "\n");
		}catch(Exception e){}
		
		
		try{
			sb.append("KSN Ind: " + KDCConverter.ShowBitsForByte(_ksnIndicator) + "\n");
		}catch(Exception e){}
		
		try{
			sb.append("Raw: " + KDCConverter.ToHexString(_hexData) + "\n");
		}catch(Exception e){}
		
		try{
			sb.append("1 Masked:" + KDCConverter.ToHexString(_track1Masked) + "\n");
		}catch(Exception e){}
		
		try{
			sb.append("1 Encrypted: " + KDCConverter.ToHexString(_track1Encrypted) + "\n");
		}catch(Exception e){}
		
		try{
			sb.append("1 Hashed: " + KDCConverter.ToHexString(_track1Hashed) + "\n");
		}catch(Exception e){}
		
		try{
			sb.append("2 Masked:" + KDCConverter.ToHexString(_track2Masked) + "\n");
		}catch(Exception e){}
		
		try{
			sb.append("2 Encrypted: " + KDCConverter.ToHexString(_track2Encrypted) + "\n");
		}catch(Exception e){}
		
		try{
			sb.append("2 Hashed: " + KDCConverter.ToHexString(_track2Hashed) + "\n");
		}catch(Exception e){}
		
		try{
			sb.append("3 Masked:" + KDCConverter.ToHexString(_track3Masked) + "\n");
		}catch(Exception e){}
		
		try{
			sb.append("3 Encrypted: " + KDCConverter.ToHexString(_track3Encrypted) + "\n");
		}catch(Exception e){}
		
		try{
			sb.append("3 Hashed: " + KDCConverter.ToHexString(_track3Hashed) + "\n");
		}catch(Exception e){}
		
		try{
			sb.append("KSN: " + KDCConverter.ToHexString(_ksn) + "\n");
		}catch(Exception e){}
		// Ends with the hex string that was saved when the object was built.
		return sb.toString() + "\n\n" + _hexString;
	}
	
	public String GetHexString(){
		// Converts _hexData again on each call and gives the same text as _hexString.
		return KDCConverter.ToHexString(_hexData);
	}
	
}
