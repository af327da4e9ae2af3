/*
 * Holds the byte constants and shared static state of a framed serial protocol, and computes its
 * XOR checksum. Frames are marked with STX/ETX and typed as query, command, response or
 * notification, with response and notification codes beside them. Every non-final field is a
 * mutable global that any code can read or overwrite, so it holds whatever was written last. The
 * symbology constants are bit flags to be OR-ed into int masks.
 */
package com.SynoLor.PMSyncService;

public class Protocol
{

	// ASCII Characters
	public static final byte STX = 0x02;	// Start of Text
	public static final byte ETX = 0x03;	// End of Text

	// Message Types
	public static final byte MT_Q = 'Q';	// Query
	public static final byte MT_A = 'A';	// Command
	public static final byte MT_R = 'R';	// Response
	public static final byte MT_N = 'N';	// Notification

	// Response
	public static final byte Response_Success = 0x00;
	public static final byte Response_Fail = 0x01;

	// Notification
	public static final byte NID_BARCODE_VAL = 0x01;
	public static final byte NID_NFC_VAL = 0x02;

	// Debug
	public static final byte NID_DEBUG_MSG = (byte)0x99;

	/**
	 * None of the mutable statics from here on is final or synchronized; each is one shared copy
	 * per loaded class.
	 */
	public static byte LL, HL, KeyEvent;

	public static int BatchMode;

	public static boolean CheckDLEACK = false;

	public static boolean DateTime = false;

	public static boolean LRCCalcEnable = false;

	public static String ReceiveToString = null;

	public static String NMEAString = null;

	public static boolean NMEAFirst = true;

	public static boolean IsASCIIReceived = false; // used for define whether ASCII or Binary protocol.

	public static int SymbologyID = 0;

	public static int ScannerType = 0;

	public static byte CMD = 0, PARA = 0, DATA = 0, RC = 0;

	/**
	 * Starts at 0xff, a value distinct from Response_Success (0x00) and Response_Fail (0x01), and
	 * equal to NULL_Result's initial value.
	 */
	public static byte Response_Result = (byte)0xff;

	public static byte Notification_NID = 0, Notification_RC = 0;

	public static byte NULL_Result = (byte)0xff;

	public static byte[] BLUETOOTH_GetMACAdress = null;

	public static byte[] BLUETOOTH_GetFirmwareVersion = null;

	public static byte[] NFC_GetFirmwareVersion = null, NFC_DetectInfo = null;

	public static byte[] NFC_ReadBlcok = null, NFC_ReadSector = null;

	public static byte[] NFC_TypeADataExchange = null, NFC_TypeBDataExchange = null;

	public static byte[] SYSTEM_GetDeviceFirmwareVersion = null, SYSTEM_GetDeviceSerialNumber = null;

	public static byte[] SYSTEM_GetScannerSerialNumber = null, SYSTEM_GetPartNumber = null;

	public static byte[] SYSTEM_GetBoardSerialNumber = null;

	public static byte[] SYSTEM_SetImportSettings = null, SYSTEM_GetExportSettings = null;

	/**
	 * Starts at -1 until a value is stored, like GetFreeMemoryAvailable and GetBattery; the
	 * byte-array results start null instead.
	 */
	public static int GetScannerType = -1;

	public static byte[] GetNumberOfBarcodes = null;

	public static int GetFreeMemoryAvailable = -1;

	public static int GetBattery = -1;

	public static byte N4313_EnableSymbologies = 0x12;
	public static byte SE965_EnableSymbologies = 0x14;
	public static byte SE655_EnableSymbologies = 0x16;
	public static byte SE4710_EnableSymbologies = 0x18;

	/**
	 * First symbology mask: each constant owns one bit from bit 0 to bit 30, so linear codes
	 * combine with |, e.g. CODE128 | EAN13 = 0x220 (544); bit 31 stays clear, keeping the mask
	 * positive.
	 */
	public static int CODABAR = 0x00000001; //1
	public static int BOOKLAND_EAN = 0x00000002; //2
	public static int CHINA_POST = 0x00000004; //4
	public static int CHINESE2OF5 = 0x00000008; //8
	public static int CODE11 = 0x00000010; //16
	public static int CODE128 = 0x00000020; //32
	public static int CODE39 = 0x00000040; //64
	public static int CODE93 = 0x00000080; //128
	public static int DISCRETE2OF5 = 0x00000100; //256
	public static int EAN13 = 0x00000200; //512
	public static int EAN8 = 0x00000400; //1024
	public static int GS1128 = 0x00000800; //2048
	public static int GS1DATABAR14 = 0x00001000; //4096
	public static int GS1DATABAREXPANDED = 0x00002000; //8192
	public static int GS1DATABARLIMITED = 0x00004000; //16384
	public static int GS1DATABAROMNIDIRECTIONAL = 0x00008000; //32768
	public static int INTERLEAVED2OF5 = 0x00010000; //65536
	public static int ISBT128 = 0x00020000; //131072
	public static int KOREAN3OF5 = 0x00040000; //262144
	public static int MATRIX2OF5 = 0x00080000; //524288
	public static int MSI = 0x00100000; //1048576
	public static int NEC2OF5 = 0x00200000; //2097152
	public static int PLESSEY = 0x00400000; //4194304
	public static int STRAIGHT2OF5IATA = 0x00800000; //8388608
	public static int STRAIGHT2OF5INDUSTRIAL = 0x01000000; //16777216
	public static int TELEPEN = 0x02000000; //33554432
	public static int TRIOPTIC_TRIOPTICCODE39 = 0x04000000; //67108864
	public static int UCCCOUPON = 0x08000000; //134217728
	public static int UPCA = 0x10000000; //268435456
	public static int UPCE = 0x20000000; //536870912
	public static int UPCE1 = 0x40000000; //1073741824

	/**
	 * A second, separate mask restarts at bit 0, so these values collide with the first group
	 * (USPOSTNET equals CODABAR) and belong in a different int.
	 */
	public static int USPOSTNET = 0x00000001; //1
	public static int USPLANET = 0x00000002; //2
	public static int UKPOSTAL = 0x00000004; //4
	public static int JAPANPOSTAL = 0x00000008; //8
	public static int AUSTRALIAPOST = 0x00000010; //16
	public static int NETHERLANDSKIXCODE = 0x00000020; //32
	public static int USPS4CB_ONECODE_INTELLIGENTMAIL = 0x00000040; //64
	public static int UPUFICSPOSTAL = 0x00000080; //128

	/**
	 * Continues the second mask after the postal bits, from bit 8 to bit 18, so postal and 2D
	 * flags can share one int.
	 */
	public static int COMPOSITECCC = 0x00000100; //256
	public static int COMPOSITECCAB = 0x00000200; //512
	public static int COMPOSITETLC39 = 0x00000400; //1024
	public static int PDF417 = 0x00000800; //2048
	public static int MICROPDF417 = 0x00001000; //4096
	public static int DATAMATRIX = 0x00002000; //8192
	public static int MAXICODE = 0x00004000; //16384
	public static int QRCODE = 0x00008000; //32768
	public static int MICROQR = 0x00010000; //65536
	public static int AZTEC = 0x00020000; //131072
	public static int HANXIN = 0x00040000; //262144

	// Calculate LRC over the message body
	public static byte LRCCalculator(byte[] msg)
	{
		// 0 is the XOR identity and also the result when an exception is caught.
		byte LRC = 0;

		try
		{
			// Index 1 is the low length byte; adding 256 to a negative value reads it unsigned,
			// e.g. 0xC8 (-56) becomes 200.
			int LLData = (msg[1] < 0) ? msg[1] + 256 : msg[1];

			// Index 2 is the high length byte, taken as its signed Java value.
			int HLData = msg[2];
			// The bound HL*256 + LL + 3 covers indices 1 through length + 2: both length bytes and
			// the length-many bytes after them, skipping index 0. Example: LL = 4, HL = 0 XORs
			// indices 1 to 6.
			for(int i = 1; i < HLData * 256 + LLData + 6 - 3; i++)
			{
				LRC = (byte) (LRC ^ msg[i]);
			}
		}
		catch(Exception ex)
		{
			// A null array, or one shorter than its length bytes claim, throws inside the loop and
			// the result falls back to 0.
			LRC = 0;
		}

		return LRC;
	};
}
