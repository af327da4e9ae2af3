/*
 * Builds command frames for a device reached through BluetoothChatService, sends them, waits for
 * the device's answers, and parses the frames the device sends back. Each command method fills a
 * frame of STX, LL, HL, 0x51, command, parameter, optional data, ETX and an LRC from
 * Protocol.LRCCalculator, and copies the header bytes into Protocol's static fields. It then sends
 * with BTWrite and waits with CheckDLEACK for the link-level acknowledgement, followed by either
 * ResponseMSG or a dedicated poller for the reply. Replies never come back as return values:
 * incoming frames enter through PacketData, ProcessPacketData stores results in Protocol fields,
 * and the pollers spin on those fields and reset them after reading. SendCommandInit must run
 * first, because the command and ACK methods use the static mBluetoothChatService and mHandler.
 */
package com.SynoLor.PMSyncService;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/*
 * Command frame: STX(0x02) LL HL 0x51 CMD PARA [data] ETX(0x03) LRC
 * BluetoothChatService state 3 means connected.
 */
public class SendCommand
{
	/**
	 * Connection that every command and ACK frame is written through; getState() must report 3
	 * before a frame goes out. It stays null until SendCommandInit runs. Until then the command
	 * methods hit a NullPointerException inside their try and return Fail, null or -1, while
	 * NotificationACK and the two AKC methods throw it to their caller.
	 */
	public static  BluetoothChatService mBluetoothChatService;
	/**
	 * Target for every notification payload and error signal. The Message what code is chosen in
	 * NotiASCII, PacketData and ResponseMSG, obj carries the byte array when there is one, and
	 * arg1 carries its length.
	 */
	public static Handler mHandler;
	public static Context mContext;
	public static int ProtocolResult;
	
	/**
	 * When false, each notification handled by NotiASCII or PacketData is acknowledged at once
	 * through NotificationACK. When true, no automatic ACK is sent, and BarcodeAKCMessage or
	 * NFCAKCMessage can send one with a chosen return code.
	 */
	public static boolean mACKEnable;
	
	/**
	 * Uppercase digit table indexed by a nibble value from 0 to 15; only bytesToHex reads it.
	 */
	protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
	
	// receive timeout value list
	private static final int RECEIVE_TIMEOUT_3S		=  3000;
	/**
	 * Reply waits are in milliseconds, measured with System.currentTimeMillis. The 3 s value is
	 * used only by GetScannerType, and 5 s is used by most setters and pollers.
	 */
	private static final int RECEIVE_TIMEOUT_5S		=  5000;	
	/**
	 * Used only by SysSetDeviceSettings for its ResponseMSG waits.
	 */
	private static final int RECEIVE_TIMEOUT_10S	= 10000;
	/**
	 * Used by GetExportSystemSettings and by the three symbology commands for their reply waits.
	 */
	private static final int RECEIVE_TIMEOUT_20S	= 20000;
	
	/**
	 * Stores the shared connection and handler for all later calls and sets the ACK mode.
	 * DateTimeEnable goes straight into Protocol.DateTime. Nothing is validated, so a null
	 * argument only shows up later, when a command or ACK runs.
	 */
	public static void SendCommandInit(BluetoothChatService BTChatService, Handler handler, boolean ACKEnable, boolean DateTimeEnable)
	{
		mBluetoothChatService	= BTChatService;
		mHandler				= handler;
		mACKEnable				= ACKEnable;
		Protocol.DateTime		= DateTimeEnable;
	}
	
	/**
	 * Shorthand that leaves automatic notification ACKs on (mACKEnable false) and sets
	 * Protocol.DateTime to true.
	 */
	public static void SendCommandInit(BluetoothChatService BTChatService, Handler handler)
	{
		mBluetoothChatService	= BTChatService;
		mHandler				= handler;
		mACKEnable				= false;
		Protocol.DateTime		= true;
	}
	
	/**
	 * Two lowercase hex digits per byte. Masking with 0xff makes negative bytes print as their
	 * unsigned value, so {0x0A, (byte)0xFF} gives "0aff". An empty array gives an empty string and
	 * null throws. SysGetDeviceSettings uses it to turn the exported settings into text.
	 */
	static String bytArrayToHex(byte[] a)
	{
		StringBuilder sb = new StringBuilder();
		for(byte b: a)
		{
			sb.append(String.format("%02x", b&0xff));
		}
		return sb.toString();
	}
/************************************************************************************************
	Scan Setting Command set  ex:) Scan Enable, Scan Disable
************************************************************************************************/ 
	
	//LED on or off  data : 1 = LED On 0 = LED Off
	public static Result ScanSetLED(boolean LEDEnable)
	{
		// Sends command 0x1C with parameter 0x02 and one data byte: 1 when LEDEnable is true, else
		// 0. The build, send, DLE wait and single-retry sequence described here is repeated almost
		// unchanged by every setter below.
		byte CMD			= 0x1C;
		byte Mode			= 0x02; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		byte bData			= 0;
		int dResult			= 0;	
			
		try	{			
			if(LEDEnable == true)
				bData = 0x01;
			else
				bData = 0x00;			
			// Nine bytes: STX, LL, HL, 0x51, CMD, PARA, one data byte, ETX, LRC. LL 4 counts the
			// 0x51, CMD, PARA and data bytes, so the whole frame is always LL plus 5.
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			// The header values are also written to Protocol's static fields, which therefore
			// always hold the header of the most recently built frame.
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = bData;			
			buffer[7] = 0x03;			
			// LRCCalculator runs after ETX is placed and while the last slot is still 0, so the
			// checksum is taken over the frame with an empty LRC byte.
			LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				// BTWrite first writes five zero bytes and pauses 200 ms, then writes this frame.
				BTWrite(buffer);
				// Waits up to 500 ms for Protocol.CheckDLEACK. 0 means the link-level
				// acknowledgement arrived and 1 means it did not; the flag is cleared in both
				// cases.
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					// Waits up to 5 s for Protocol.Response_Result to become 0 (accepted) or 1
					// (rejected). It returns 2 if neither arrives.
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						// A rejected or missing reply gets one resend with no second DLE wait. The
						// method then succeeds only if that second reply is 0.
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					// No DLE acknowledgement: the frame is resent once, and both the
					// acknowledgement and a 0 reply must then arrive.
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						if(dResult == 0)
						{
							dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
							if(dResult == 0)		
							{
								return Result.Success;
							}
							else
							{
								return Result.Fail;
							}
						}
						else
						{
							return Result.Fail;
						}
					 }
					else
					{
						// This path alone returns NotSend. The other setters return Fail when the
						// second DLE wait also times out.
						return Result.NotSend;			 
					}
					
				}	
			}
		}		
		catch(Exception e) 
		{		
			// Any exception, including the NullPointerException from a call before
			// SendCommandInit, is reported as Fail.
			return Result.Fail;
			
		}	
	}
	/**
	 * Alias that forwards to SysSetVibratorSuccess and returns its Result unchanged.
	 */
	public static Result SysSetScanSuccessVibration(int VibraotorSuccess)
	{
		Result VibratorSetValue;
		VibratorSetValue = SysSetVibratorSuccess(VibraotorSuccess);
		return VibratorSetValue;
	}
	/**
	 * Command 0x1C, parameter 0x03, with one data byte. Send, DLE wait and retry follow
	 * ScanSetLED, except that a second DLE timeout returns Fail.
	 */
	public static Result SysSetVibratorSuccess(int VibraotorSuccess)
	{
		byte CMD			= 0x1C;
		byte Mode			= 0x03; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		byte bData			= 0;
		int dResult			= 0;	
			
		try	{			
			// The cast keeps only the low 8 bits: 300 goes out as 44, and 200 goes out as the bit
			// pattern 0xC8.
			bData = (byte) VibraotorSuccess;					
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = bData;			
			buffer[7] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
			
		}	
	}	
	/**
	 * Alias that forwards to SysSetVibratorFail and returns its Result unchanged.
	 */
	public static Result SysSetScanFailVibration(int VibraotorFail)
	{
		Result VibratorSetValue;
		VibratorSetValue = SysSetVibratorFail(VibraotorFail);
		return VibratorSetValue;
	}	
	/**
	 * Command 0x1C, parameter 0x12, with one data byte. Frame layout and retry handling are the
	 * same as in SysSetVibratorSuccess.
	 */
	public static Result SysSetVibratorFail(int VibraotorFail)
	{
		byte CMD			= 0x1C;
		byte Mode			= 0x12; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		byte bData			= 0;
		int dResult			= 0;	
			
		try	{			
			// Only the low 8 bits of VibraotorFail are sent.
			bData = (byte) VibraotorFail;					
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = bData;			
			buffer[7] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
			
		}	
	}	
	/**
	 * Command 0x1C, parameter 0x04, with one data byte, sent and retried like ScanSetLED. A second
	 * DLE timeout returns Fail.
	 */
	public static Result ScanSetTriggerTimeout(int TriggerTimeout)
	{
		byte CMD			= 0x1C;
		byte Mode			= 0x04; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		byte bData			= 0;
		int dResult			= 0;	
			
		try	{			
			// Truncated to a byte, so 256 is sent as 0 and 260 as 4.
			bData = (byte) TriggerTimeout;					
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = bData;			
			buffer[7] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
			
		}	
	}	
	/**
	 * Command 0x1C, parameter 0x05, with one flag byte, sent and retried like ScanSetLED.
	 */
	public static Result ScanEnableAutoScan(boolean AutoscanEnable)
	{
		byte CMD			= 0x1C;
		byte Mode			= 0x05; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		byte bData			= 0;
		int dResult			= 0;	
			
		try	{			
			// true becomes data byte 0x01 and false becomes 0x00.
			if(AutoscanEnable == true)
				bData = 0x01;
			else
				bData = 0x00;						
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = bData;			
			buffer[7] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					 }
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
			
		}	
	}	
	/**
	 * Command 0x1C, parameter 0x06, with one data byte. Same frame and retry handling as the other
	 * single-byte setters.
	 */
	public static Result ScanSetAutoScanTimeInterval(int Timeinterval)
	{
		byte CMD			= 0x1C;
		byte Mode			= 0x06; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		byte bData			= 0;
		int dResult			= 0;	
			
		try	{			
			// Only the low 8 bits of Timeinterval reach the frame.
			bData = (byte) Timeinterval;					
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = bData;			
			buffer[7] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
			
		}	
	}	
	/**
	 * Command 0x1C, parameter 0x07, with one data byte. Same frame and retry handling as the other
	 * single-byte setters.
	 */
	public static Result ScanSetPowerSaveMode(int PowerSaveMode)
	{
		byte CMD			= 0x1C;
		byte Mode			= 0x07; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		byte bData			= 0;
		int dResult			= 0;	
			
		try	{			
			// Only the low 8 bits of PowerSaveMode are sent.
			bData = (byte) PowerSaveMode;					
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = bData;			
			buffer[7] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
			
		}	
	}	
	/**
	 * Command 0x1C, parameter 0x08, with one data byte. Same frame and retry handling as the other
	 * single-byte setters.
	 */
	public static Result ScanSetPowerSaveTimeout(int PowerSaveTimeout)
	{
		byte CMD			= 0x1C;
		byte Mode			= 0x08; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		byte bData			= 0;
		int dResult			= 0;	
			
		try	{			
			// Only the low 8 bits of PowerSaveTimeout are sent, so values above 255 wrap.
			bData = (byte) PowerSaveTimeout;					
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = bData;			
			buffer[7] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
			
		}	
	}
	/**
	 * Command 0x1C, parameter 0x09, with one data byte. Same frame and retry handling as the other
	 * single-byte setters.
	 */
	public static Result ScanSetTerminator(int Terminator)
	{
		byte CMD			= 0x1C;
		byte Mode			= 0x09; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;				
		byte bData			= 0;
		int dResult			= 0;	
			
		try	{			
			// The terminator code is truncated to its low 8 bits.
			bData = (byte) Terminator;					
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = bData;			
			buffer[7] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
			
		}	
	}
	/**
	 * Command 0x1C, parameter 0x0A, with one flag byte. Same frame and retry handling as the other
	 * single-byte setters.
	 */
	public static Result ScanSetTransmitBarcodeID(boolean BarcodeIDEnable)
	{
		byte CMD			= 0x1C;
		byte Mode			= 0x0A; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		byte bData			= 0;
		int dResult			= 0;	
			
		try	{			
			// true becomes 0x01 and false becomes 0x00.
			if(BarcodeIDEnable == true)
				bData = 0x01;
			else
				bData = 0x00;						
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = bData;			
			buffer[7] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
			
		}	
	}	
	/**
	 * Sends command 0x1C, parameter 0x0B, with the prefix text as variable-length data. The setter
	 * retry sequence then follows.
	 */
	public static Result ScanSetPrefixLabel(String Prefix)
	{		
		byte CMD				= 0x1C;
		byte Mode				= 0x0B; 				
		byte[] buffer			= null;
		byte LRC				= 0x00;
		int nLength   			= 0;
		int nPrefix_length		= 0;
		byte[] PrefixBuffer		= null;
		boolean bNullBuf		= false;
		int dResult				= 0;	
		int i;
			
		try	{				
			// Null and empty are treated alike. Both produce a nine-byte frame whose single data
			// byte is 0.
			if((Prefix == null) || (Prefix.length() == 0))
			{
				bNullBuf = true;
				nPrefix_length = 1;
			}
			else
			{
				bNullBuf = false;			
				// PrefixBuffer holds the default-charset bytes, while nPrefix_length is the
				// string's char count. That count, not the array length, sizes the frame and the
				// copy loop.
				PrefixBuffer = Prefix.getBytes();	
				nPrefix_length = Prefix.length();							
			}				
			if(bNullBuf==false)
			{
				// Frame size is data plus 8 and LL is data plus 3. "AB" gives a 10-byte frame with
				// LL 5, data at indexes 6 and 7, ETX at 8 and LRC at 9.
				nLength = nPrefix_length + 8;
				buffer = new byte[nLength];
				buffer[0] = 0x02;	
				// The cast keeps 8 bits and HL stays 0, so the length is represented only while
				// nPrefix_length + 3 is below 256.
				Protocol.LL	= (byte)(nPrefix_length + 3);
				buffer[1] = Protocol.LL;
				Protocol.HL	= 0;
				buffer[2] = Protocol.HL;
				buffer[3] = 0x51;
				Protocol.CMD			= CMD;
				buffer[4] = Protocol.CMD;
				Protocol.PARA			= Mode;
				buffer[5] = (byte)Protocol.PARA;
				for(i=0; i < nPrefix_length; i++)
				{
					buffer[i+6]			= PrefixBuffer[i];
				}
				// After the loop i equals the data length, so ETX lands right after the last data
				// byte and the LRC just after that.
				buffer[i+6]				= 0x03;			
				LRC						= Protocol.LRCCalculator(buffer);
				buffer[i+7]				= LRC;			
			}
			else
			{
				nLength = 9;
				buffer = new byte[nLength];
				buffer[0] = 0x02;	
				// nPrefix_length was set to 1 in the empty case, giving LL 4 for the single zero
				// data byte.
				Protocol.LL	= (byte)(nPrefix_length + 3);
				buffer[1] = Protocol.LL;
				Protocol.HL	= 0;
				buffer[2] = Protocol.HL;
				buffer[3] = 0x51;
				Protocol.CMD			= CMD;
				buffer[4] = Protocol.CMD;
				Protocol.PARA			= Mode;
				buffer[5] = (byte)Protocol.PARA;
				buffer[6]				= 0;
				buffer[7]				= 0x03;			
				LRC						= Protocol.LRCCalculator(buffer);
				buffer[8]				= LRC;								
			}
			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
			
		}			
	}
	/**
	 * Same framing and retry handling as ScanSetPrefixLabel, with parameter 0x0C. Here
	 * nPrefix_length holds the suffix length.
	 */
	public static Result ScanSetSuffixLabel(String Suffix)
	{
	    byte CMD				= 0x1C;
		byte Mode				= 0x0C; 				
		byte[] buffer			= null;
		byte LRC				= 0x00;
		int nLength   			= 0;
		int nPrefix_length		= 0;
		byte[] SuffixBuffer		= null;
		boolean bNullBuf		= false;
		int dResult				= 0;	
		int i;
			
		try	{				
			// Null or empty sends one zero data byte in a nine-byte frame.
			if((Suffix == null) || (Suffix.length() == 0))
			{
				bNullBuf = true;
				nPrefix_length = 1;
			}
			else
			{
				bNullBuf = false;			
				SuffixBuffer = Suffix.getBytes();	
				nPrefix_length = Suffix.length();							
			}				
			if(bNullBuf==false)
			{
				// A three-character suffix gives an 11-byte frame with LL 6.
				nLength = nPrefix_length + 8;
				buffer = new byte[nLength];
				buffer[0] = 0x02;	
				Protocol.LL	= (byte)(nPrefix_length + 3);
				buffer[1] = Protocol.LL;
				Protocol.HL	= 0;
				buffer[2] = Protocol.HL;
				buffer[3] = 0x51;
				Protocol.CMD			= CMD;
				buffer[4] = Protocol.CMD;
				Protocol.PARA			= Mode;
				buffer[5] = (byte)Protocol.PARA;
				for(i=0; i < nPrefix_length; i++)
				{
					buffer[i+6]			= SuffixBuffer[i];
				}
				buffer[i+6]				= 0x03;			
				LRC						= Protocol.LRCCalculator(buffer);
				buffer[i+7]				= LRC;			
			}
			else
			{
				nLength = 9;
				buffer = new byte[nLength];
				buffer[0] = 0x02;	
				Protocol.LL	= (byte)(nPrefix_length + 3);
				buffer[1] = Protocol.LL;
				Protocol.HL	= 0;
				buffer[2] = Protocol.HL;
				buffer[3] = 0x51;
				Protocol.CMD			= CMD;
				buffer[4] = Protocol.CMD;
				Protocol.PARA			= Mode;
				buffer[5] = (byte)Protocol.PARA;
				buffer[6]				= 0;
				buffer[7]				= 0x03;			
				LRC						= Protocol.LRCCalculator(buffer);
				buffer[8]				= LRC;								
			}
			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
			
		}	
	}	
	/**
	 * Command 0x1C, parameter 0x0D, with one data byte. Same frame and retry handling as the other
	 * single-byte setters.
	 */
	public static Result ScanSetLinearSecurityLevel(int SecurityLevel)
	{
		byte CMD			= 0x1C;
		byte Mode			= 0x0D; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		byte bData			= 0;
		int dResult			= 0;	
			
		try	{			
			// Only the low 8 bits of SecurityLevel are sent.
			bData = (byte) SecurityLevel;					
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = bData;			
			buffer[7] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
			
		}	
	}	
	/**
	 * Command 0x1C, parameter 0x0E, with one data byte. Same frame and retry handling as the other
	 * single-byte setters.
	 */
	public static Result ScanSetInverse1D(int Inverse1D)
	{
		byte CMD			= 0x1C;
		byte Mode			= 0x0E; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		byte bData			= 0;
		int dResult			= 0;	
			
		try	{			
			// Only the low 8 bits of Inverse1D are sent.
			bData = (byte) Inverse1D;					
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = bData;			
			buffer[7] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;		
		}	
	}
	/**
	 * Forwards its flag unchanged to ScanSetLock. Because ScanSetLock inverts it, ScanEnable true
	 * reaches the device as data byte 0x00.
	 */
	public static Result ScanSetEnableScanner(boolean ScanEnable)
	{
		Result LockSetValue;
		
		LockSetValue = ScanSetLock(ScanEnable);
		return LockSetValue;
	}	
	/**
	 * Command 0x1C, parameter 0x0F, with one data byte that is the inverse of ScanLock. Same retry
	 * handling as the other setters.
	 */
	public static Result ScanSetLock(boolean ScanLock)
	{
		byte CMD			= 0x1C;
		byte Mode			= 0x0F; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		byte bData			= 0;
		int dResult			= 0;	
			
		try	{			
			if(ScanLock == true)
				bData = 0x01;
			else
				bData = 0x00;	
			// Inverts the byte just chosen, so ScanLock true sends 0x00 and false sends 0x01.
			if(bData==0x01)
				bData = 0x00;
			else
				bData = 0x01;
				
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = bData;			
			buffer[7] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
			
		}	
	}	
	/**
	 * Command 0x1C, parameter 0x10, with one data byte. Same frame and retry handling as the other
	 * single-byte setters.
	 */
	public static Result ScanSetRedundancyLevel(int RedundancyLevel)
	{
		byte CMD			= 0x1C;
		byte Mode			= 0x10; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		byte bData			= 0;
		int dResult			= 0;	
			
		try	{			
			// Only the low 8 bits of RedundancyLevel are sent.
			bData = (byte) RedundancyLevel;					
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = bData;			
			buffer[7] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
			
		}
			
	}
	/**
	 * Command 0x1C, parameter 0x11, with one data byte. Same frame and retry handling as the other
	 * single-byte setters.
	 */
	public static Result ScanSetSecurityLevel(int SecurityLevel)
	{
		byte CMD			= 0x1C;
		byte Mode			= 0x11; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		byte bData			= 0;
		int dResult			= 0;	
			
		try	{			
			// Only the low 8 bits of SecurityLevel are sent.
			bData = (byte) SecurityLevel;					
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = bData;			
			buffer[7] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
			
		}
	}
	/**
	 * Command 0x1C, parameter 0x13, with one flag byte. Same frame and retry handling as the other
	 * single-byte setters.
	 */
	public static Result ScanSetPickListMode(boolean PickListModeEnable)
	{
		byte CMD			= 0x1C;
		byte Mode			= 0x13; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		byte bData			= 0;
		int dResult			= 0;	
			
		try	{			
			// true becomes 0x01 and false becomes 0x00.
			if(PickListModeEnable == true)
				bData = 0x01;
			else
				bData = 0x00;						
				
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = bData;			
			buffer[7] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
			
		}
	}
	/**
	 * Command 0x1C, parameter 0x14, with one data byte. Same frame and retry handling as the other
	 * single-byte setters.
	 */
	public static Result ScanSetScanAngle(int ScanAngle)
	{
		byte CMD			= 0x1C;
		byte Mode			= 0x14; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		byte bData			= 0;
		int dResult			= 0;	
			
		try	{			
			// Only the low 8 bits of ScanAngle are sent.
			bData = (byte) ScanAngle;					
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = bData;			
			buffer[7] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
			
		}	
		
	}
	/**
	 * Command 0x1C, parameter 0x15, with one flag byte. Same frame and retry handling as the other
	 * single-byte setters.
	 */
	public static Result ScanSetAdaptiveScanning(boolean AdaptiveScanningEnable)
	{
		byte CMD			= 0x1C;
		byte Mode			= 0x15; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		byte bData			= 0;
		int dResult			= 0;	
			
		try	{			
			// true becomes 0x01 and false becomes 0x00.
			if(AdaptiveScanningEnable == true)
				bData = 0x01;
			else
				bData = 0x00;						
				
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = bData;			
			buffer[7] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
			
		}
	}
	/**
	 * Command 0x1E, parameter 0x05, with no data, checked with the usual DLE wait and ResponseMSG
	 * retry sequence.
	 */
	public static Result ScanSetTrigger()
	{
		byte CMD			= 0x1E;
		byte Mode			= 0x05; 
		byte LL				= 0x03;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		int dResult			= 0;	
			
		try	{											
			// Eight bytes with no data: LL 3, ETX at index 6 and LRC at index 7.
			nLength = 8;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[7] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;			
		}
		
	}
	/**
	 * Command 0x1E, parameter 0x01, with one data byte. Same frame and retry handling as the other
	 * single-byte setters.
	 */
	public static Result ScanSetWedgeStore(int WedgeStore)
	{
		byte CMD			= 0x1E;
		byte Mode			= 0x01; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		byte bData			= 0;
		int dResult			= 0;	
			
		try	{			
			// Only the low 8 bits of WedgeStore are sent.
			bData = (byte) WedgeStore;					
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = bData;			
			buffer[7] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
			
		}	
	}
	/**
	 * Command 0x1E, parameter 0x02, with one data byte. Same frame and retry handling as the other
	 * single-byte setters.
	 */
	public static Result ScanSetDataFormat(int DataFormat)
	{
		byte CMD			= 0x1E;
		byte Mode			= 0x02; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		byte bData			= 0;
		int dResult			= 0;	
			
		try	{			
			// Only the low 8 bits of DataFormat are sent.
			bData = (byte) DataFormat;					
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = bData;			
			buffer[7] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
			
		}
	}
	/**
	 * Command 0x1E, parameter 0x03, with one flag byte. Same frame and retry handling as the other
	 * single-byte setters.
	 */
	public static Result ScanSetHandshake(boolean HandshakeEnable)
	{
		byte CMD			= 0x1E;
		byte Mode			= 0x03; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		byte bData			= 0;
		int dResult			= 0;	
			
		try	{			
			// true becomes 0x01 and false becomes 0x00.
			if(HandshakeEnable == true)
				bData = 0x01;
			else
				bData = 0x00;						
				
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = bData;			
			buffer[7] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
			
		}
	}	
	/**
	 * Command 0x1E, parameter 0x04, with one flag byte. Same frame and retry handling as the other
	 * single-byte setters.
	 */
	public static Result ScanSetCheckDuplicate(boolean CheckDuplicateEnable)
	{
		byte CMD			= 0x1E;
		byte Mode			= 0x04; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		byte bData			= 0;
		int dResult			= 0;	
			
		try	{			
			// true becomes 0x01 and false becomes 0x00.
			if(CheckDuplicateEnable == true)
				bData = 0x01;
			else
				bData = 0x00;						
				
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = bData;			
			buffer[7] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
			
		}			
	}
/************************************************************************************************
	BT Setting Command set
************************************************************************************************/	
	public static String BTGetMACAddress()
	{
		// Queries with command 0x20, parameter 0x0B and no data, and returns the reply payload as
		// a String decoded with the platform default charset. It returns null when not connected,
		// when neither of two sends gets a DLE acknowledgement, or when no payload arrives within
		// 5 s.
		byte CMD			= 0x20;
		byte Mode			= 0x0B; 
		byte LL				= 0x03;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		int dResult			= 0;
		byte[] GetMACAdress	= null;
		String GetText		= null;
			
		try	{	
			// Eight-byte frame with LL 3 and no data.
			nLength = 8;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;		
			buffer[6] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[7] = LRC;	
		
			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return GetText;
			}
			else
			{
				// Only the DLE acknowledgement is checked. The answer is read by GetMACAddress
				// from Protocol.BLUETOOTH_GetMACAdress, which ProcessPacketData fills for this
				// reply without touching Response_Result.
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					GetMACAdress = GetMACAddress();
					if(GetMACAdress != null)
					{						
						// Decodes every payload byte with the platform default charset.
						GetText	 = new String(GetMACAdress, 0, GetMACAdress.length);
					}
				}
				else
				{
					// The retry writes the frame directly, without the five zero bytes and 200 ms
					// pause that BTWrite adds.
					mBluetoothChatService.write(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						GetMACAdress = GetMACAddress();
						if(GetMACAdress != null)
						{
							GetText  = new String(GetMACAdress, 0, GetMACAdress.length);						
						}
					}
				}					
			}		
			// Still null if no payload arrived on either path.
			return GetText;
		}		
		catch(Exception e) 
		{		
			return GetText;			
		}			
	}	
	/**
	 * Spins, without sleeping, for up to 5 s until ProcessPacketData publishes the address. Since
	 * this loop occupies the calling thread, the value can only arrive from another thread.
	 */
	private static byte[] GetMACAddress()
	{
		long tick	= System.currentTimeMillis();
		byte[] MACAdress = null;
		
		// Exits on the first non-null value or once 5 s have passed, whichever comes first.
		while(true)
		{
			if((System.currentTimeMillis() - tick) <= RECEIVE_TIMEOUT_5S)
			{
				if(Protocol.BLUETOOTH_GetMACAdress != null)
				{
					MACAdress = Protocol.BLUETOOTH_GetMACAdress;
					break;
				}
			}
			else
				break;
		}
		// Cleared after every wait, so each published value is consumed once and the next query
		// starts from null.
		Protocol.BLUETOOTH_GetMACAdress = null;
		return MACAdress;
	}	
	/**
	 * Same query pattern as BTGetMACAddress, with parameter 0x0C. The answer comes back through
	 * Protocol.BLUETOOTH_GetFirmwareVersion, and the method returns null on any failure.
	 */
	public static String BTGetFWVersion()
	{
		byte CMD			= 0x20;
		byte Mode			= 0x0C; 
		byte LL				= 0x03;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		int dResult			= 0;
		byte[] GetFirmwareVersion	= null;
		String GetText		= null;
		
			
		try	{	
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;		
			buffer[6] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[7] = LRC;	

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return GetText;
			}
			else
			{
				
				// A DLE acknowledgement within 500 ms starts the 5 s wait for the version payload.
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					GetFirmwareVersion = GetFWVersion();
					if(GetFirmwareVersion != null)
					{						
						GetText	 = new String(GetFirmwareVersion, 0, GetFirmwareVersion.length);
					}
				}
				else
				{
					// The second attempt writes directly, without the zero-byte preamble.
					mBluetoothChatService.write(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						GetFirmwareVersion = GetFWVersion();
						if(GetFirmwareVersion != null)
						{
							GetText  = new String(GetFirmwareVersion, 0, GetFirmwareVersion.length);						
						}
					}
				}
					
			}		
			return GetText;
		}		
		catch(Exception e) 
		{		
			return GetText;			
		}			
	}	
	/**
	 * Waits up to 5 s for the firmware version bytes, then clears the field whether or not any
	 * arrived.
	 */
	private static byte[] GetFWVersion()
	{
		long tick	= System.currentTimeMillis();
		byte[] FirmwareVersion = null;
		
		while(true)
		{
			if((System.currentTimeMillis() - tick) <= RECEIVE_TIMEOUT_5S)
			{
				if(Protocol.BLUETOOTH_GetFirmwareVersion != null)
				{
					FirmwareVersion = Protocol.BLUETOOTH_GetFirmwareVersion;
					break;
				}
			}
			else
				break;
		}
		// Reset so the next call cannot return this payload again.
		Protocol.BLUETOOTH_GetFirmwareVersion = null;
		return FirmwareVersion;
	}	
	/**
	 * Command 0x20, parameter 0x0E, with one flag byte. Same frame and retry handling as the other
	 * single-byte setters.
	 */
	public static Result BTSetConnectAlert(boolean ConnectAlertEnable)
	{
		byte CMD			= 0x20;
		byte Mode			= 0x0E; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		byte bData			= 0;
		int dResult			= 0;	
			
		try	{			
			// true becomes 0x01 and false becomes 0x00.
			if(ConnectAlertEnable == true)
				bData = 0x01;
			else
				bData = 0x00;						
				
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = bData;			
			buffer[7] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
			
		}		
	}
	/**
	 * Command 0x20, parameter 0x10, with one flag byte. Same frame and retry handling as the other
	 * single-byte setters.
	 */
	public static Result BTSetDisconnectButton(boolean DisconnectButtonEnable)
	{
		byte CMD			= 0x20;
		byte Mode			= 0x10; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		byte bData			= 0;
		int dResult			= 0;	
			
		try	{			
			// true becomes 0x01 and false becomes 0x00.
			if(DisconnectButtonEnable == true)
				bData = 0x01;
			else
				bData = 0x00;						
				
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = bData;			
			buffer[7] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
			
		}			
	}
	/**
	 * Command 0x22, parameter 0x01, with one data byte. Same frame and retry handling as the other
	 * single-byte setters.
	 */
	public static Result BTSetPower(int PowerEnable)
	{
		byte CMD			= 0x22;
		byte Mode			= 0x01; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		byte bData			= 0;
		int dResult			= 0;	
			
		try	{			
			// The int is cut to its low 8 bits.
			bData = (byte) PowerEnable;					
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = bData;			
			buffer[7] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
			
		}		
	}
/************************************************************************************************
	USB Setting Command set
************************************************************************************************/	
	public static Result USBSetMode(int USBMode)
	{
		// Command 0x30, parameter 0x01, with one data byte, using the usual setter retry sequence.
		byte CMD			= 0x30;
		byte Mode			= 0x01; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		byte bData			= 0;
		int dResult			= 0;	
			
		try	{			
			// Only the low 8 bits of USBMode are sent.
			bData = (byte) USBMode;					
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = bData;			
			buffer[7] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
			
		}		
	}
/************************************************************************************************
	NFC Setting Command set
************************************************************************************************/	
	public static Result NFCSetPower(int PowerEnable)
	{
		// Command 0x40, parameter 0x01, with one data byte, using the usual setter retry sequence.
		byte CMD			= 0x40;
		byte Mode			= 0x01; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		byte bData			= 0;
		int dResult			= 0;	
			
		try	{			
			// Only the low 8 bits of PowerEnable are sent.
			bData = (byte) PowerEnable;					
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = bData;			
			buffer[7] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
			
		}			
	}
	/**
	 * Command 0x40, parameter 0x02, with one data byte, using the usual setter retry sequence.
	 */
	public static Result NFCEnableTagType(int TagType)
	{
		byte CMD			= 0x40;
		byte Mode			= 0x02; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		byte bData			= 0;
		int dResult			= 0;	
			
		try	{			
			// TagType is sent as a single byte, so only its low 8 bits count.
			bData = (byte) TagType;					
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = bData;			
			buffer[7] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
			
		}			
	}
	/**
	 * Query with command 0x40, parameter 0x03 and no data. Returns the payload decoded with the
	 * default charset, or null when not connected, unacknowledged twice, or unanswered within 5 s.
	 */
	public static String NFCGetFWVersion()
	{
		byte CMD			= 0x40;
		byte Mode			= 0x03; 
		byte LL				= 0x03;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		int dResult			= 0;	
		byte[] NFCFirmwareVersion	= null;
		String GetText		= null;
		
		
		try	{											
			nLength = 8;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[7] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return GetText;	
			} 
			else
			{	
				// Reads the reply through NFCFWVersion rather than ResponseMSG.
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{					
					NFCFirmwareVersion = NFCFWVersion();
					if(NFCFirmwareVersion != null)
					{
						GetText = new String(NFCFirmwareVersion, 0, NFCFirmwareVersion.length);
					}
				}
				else    //DLE NACK
				{					
					// Second attempt written directly, without the zero-byte preamble.
					mBluetoothChatService.write(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						NFCFirmwareVersion = NFCFWVersion();
						if(NFCFirmwareVersion != null)
						{
							GetText = new String(NFCFirmwareVersion, 0, NFCFirmwareVersion.length);
						}
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return GetText;			
		}		
		// Null unless one of the two attempts produced a payload.
		return GetText;
	}	
	/**
	 * Waits up to 5 s for ProcessPacketData to publish Protocol.NFC_GetFirmwareVersion, then
	 * clears that field in every case.
	 */
	private static byte[] NFCFWVersion()
	{ //Protocol.NFC_GetFirmwareVersion
		long tick	= System.currentTimeMillis();
		byte[] FirmwareVersion = null;
		
		while(true)
		{
			if((System.currentTimeMillis() - tick) <= RECEIVE_TIMEOUT_5S)
			{
				if(Protocol.NFC_GetFirmwareVersion != null)
				{
					FirmwareVersion = Protocol.NFC_GetFirmwareVersion;
					break;
				}
			}
			else
				break;
		}
		// Cleared even after a timeout, so a value arriving later stays for the next call.
		Protocol.NFC_GetFirmwareVersion = null;
		return FirmwareVersion;
	}	
	/**
	 * Command 0x40, parameter 0x04, with one flag byte, using the usual setter retry sequence.
	 */
	public static Result NFCEnableAutoDetect(boolean AutoDetect)
	{
		byte CMD			= 0x40;
		byte Mode			= 0x04; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		byte bData			= 0;
		int dResult			= 0;	
			
		try	{					
			// true becomes 0x01 and false becomes 0x00.
			if(AutoDetect == true)
				bData = 0x01;
			else
				bData = 0x00;							
				
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = bData;			
			buffer[7] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
			
		}		
	}
	/**
	 * Query with command 0x41, parameter 0x01 and no data. Returns the raw payload bytes
	 * unchanged, or null when not connected, unacknowledged twice, unanswered within 5 s, or on
	 * exception.
	 */
	public static byte[] NFCGetDetectInfo()
	{
		byte CMD			= 0x41;
		byte Mode			= 0x01; 
		byte LL				= 0x03;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		int dResult			= 0;	
		byte[] DetectInfo	= null;
		
		try	{											
			nLength = 8;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[7] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return DetectInfo;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{					
					// The payload is the reply from index 7 onward, LL - 4 bytes long, as cut by
					// ProcessPacketData.
					DetectInfo = NFCDetectInfo();
					if(DetectInfo != null)
					{
						return DetectInfo;		
					}
				}
				else    //DLE NACK
				{					
					mBluetoothChatService.write(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						DetectInfo = NFCDetectInfo();
						if(DetectInfo != null)
						{
							return DetectInfo;	
						}
					 }
				}	
			}
		}		
		catch(Exception e) 
		{		
			return null;			
		}			
		// Reached with null whenever no payload came back.
		return DetectInfo;		
	}	
	/**
	 * Waits up to 5 s for Protocol.NFC_DetectInfo and clears it afterwards.
	 */
	private static byte[] NFCDetectInfo()
	{ // Protocol.NFC_DetectInfo
		long tick	= System.currentTimeMillis();
		byte[] DetectInfo = null;
		
		while(true)
		{
			if((System.currentTimeMillis() - tick) <= RECEIVE_TIMEOUT_5S)
			{
				if(Protocol.NFC_DetectInfo != null)
				{
					DetectInfo = Protocol.NFC_DetectInfo;
					break;
				}
			}
			else
				break;
		}
		// Clearing here keeps one reply from satisfying two calls.
		Protocol.NFC_DetectInfo = null;
		return DetectInfo;
	}	
	/**
	 * Command 0x41, parameter 0x02, with no data, checked by ResponseMSG with the usual single
	 * retry.
	 */
	public static Result NFCReadComplete()
	{
		byte CMD			= 0x41;
		byte Mode			= 0x02; 
		byte LL				= 0x03;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		int dResult			= 0;	
			
		try	{											
			nLength = 8;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[7] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
			
		}
	}
	/**
	 * Command 0x42, parameter 0x01, with SetKey copied as the data bytes, using the usual setter
	 * retry sequence.
	 */
	public static Result NFCMifareClassicSetKey(byte[] SetKey)
	{
		byte CMD			= 0x42;
		byte Mode			= 0x01; 
		byte HL				= 0x00;
		// Sized before the try, so a null SetKey throws NullPointerException to the caller instead
		// of returning Fail. A 6-byte key gives a 14-byte frame.
		byte[] buffer		= new byte[SetKey.length + 8];
		byte CheckLRC		= 0;
		int dResult			= 0;	
		int i;
			
		try	{																
			buffer[0] = 0x02;	
			// LL is key length plus 3 in one byte with HL fixed at 0, so a 6-byte key gives LL 9.
			Protocol.LL	= (byte)(SetKey.length + 3);
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			// Key bytes occupy indexes 6 onward, in their original order.
			for(i=0; i < SetKey.length; i++)
			{
				buffer[i+6]			= SetKey[i];				
			}
			// After the copy, i equals SetKey.length, placing ETX right after the key.
			buffer[i+6]				= 0x03;			
			CheckLRC				= Protocol.LRCCalculator(buffer);
			buffer[i+7]				= CheckLRC;							

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
		}	
	}
	/**
	 * Command 0x42, parameter 0x02, with two data bytes, using the usual setter retry sequence.
	 */
	public static Result NFCMifareClassicAuthenticateBlock(int AuthBlock, byte SelectTypeAB)
	{
		byte CMD			= 0x42;
		byte Mode			= 0x02; 
		byte LL				= 0x05;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte CheckLRC		= 0;
		int dResult			= 0;	
		int nKeylength		= 0;
			
		try	{																
			// Ten bytes: two data bytes make LL 5.
			nKeylength = 10;						
			buffer = new byte[nKeylength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			// The SelectTypeAB byte goes in first, then the low 8 bits of AuthBlock.
			buffer[6] = SelectTypeAB;
			buffer[7] = (byte) AuthBlock;
			buffer[8] = 0x03;			
			CheckLRC  = Protocol.LRCCalculator(buffer);
			buffer[9] = CheckLRC;							

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
		}	
	}	
	/**
	 * Same two-byte frame as NFCMifareClassicAuthenticateBlock, with parameter 0x03 and the sector
	 * number in place of the block number.
	 */
	public static Result NFCMifareClassicAuthenticateSector(int AuthSector, byte SelectTypeAB)
	{
		byte CMD			= 0x42;
		byte Mode			= 0x03; 
		byte LL				= 0x05;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte CheckLRC		= 0;
		int dResult			= 0;	
		int nKeylength		= 0;
			
		try	{																
			nKeylength = 10;						
			buffer = new byte[nKeylength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			// SelectTypeAB first, then the low 8 bits of AuthSector.
			buffer[6] = SelectTypeAB;
			buffer[7] = (byte) AuthSector;
			buffer[8] = 0x03;			
			CheckLRC  = Protocol.LRCCalculator(buffer);
			buffer[9] = CheckLRC;							

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}	
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
		}
	}

	/**
	 * Query with command 0x42, parameter 0x04 and the block number as one data byte. Returns the
	 * payload bytes or null.
	 */
	public static byte[] NFCMifareClassicReadBlock(int ReadBlock)
	{
		byte CMD			= 0x42;
		byte Mode			= 0x04; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		int nLength   		= 0;
		byte CheckLRC		= 0;
		int dResult			= 0;	
		byte[] ReadBlockData = null;
			
		try	{													
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			// Only the low 8 bits of ReadBlock are sent.
			buffer[6] = (byte)ReadBlock;
			buffer[7] = 0x03;			
			CheckLRC  = Protocol.LRCCalculator(buffer);
			buffer[8] = CheckLRC;		
						
			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return ReadBlockData;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{					
					// NFCReadBlock waits up to 5 s for the block data.
					ReadBlockData = NFCReadBlock();
					if(ReadBlockData != null)
					{
						return ReadBlockData;		
					}
				}
				else    //DLE NACK
				{					
					// Retry written directly, without BTWrite's zero-byte preamble and pause.
					mBluetoothChatService.write(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						ReadBlockData = NFCReadBlock();
						if(ReadBlockData != null)
						{
							return ReadBlockData;	
						}
					 }
				}	
			}	
		}		
		catch(Exception e) 
		{		
			return null;			
		}	
		return ReadBlockData;
	}	
	/**
	 * Waits up to 5 s for Protocol.NFC_ReadBlcok, then resets it to null.
	 */
	private static byte[] NFCReadBlock()
	{ // Protocol.NFC_ReadBlcok
		long tick	= System.currentTimeMillis();
		byte[] ReadBlock = null;
		
		while(true)
		{
			if((System.currentTimeMillis() - tick) <= RECEIVE_TIMEOUT_5S)
			{
				if(Protocol.NFC_ReadBlcok != null)
				{
					ReadBlock = Protocol.NFC_ReadBlcok;
					break;
				}
			}
			else
				break;
		}
		// Reset on both success and timeout.
		Protocol.NFC_ReadBlcok = null;
		return ReadBlock;
	}	
	/**
	 * Query with command 0x42, parameter 0x05 and the sector number as one data byte. Returns the
	 * payload bytes or null.
	 */
	public static byte[] NFCMifareClassicReadSector(int ReadSector)
	{
		byte CMD			= 0x42;
		byte Mode			= 0x05; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		int nLength   		= 0;
		byte CheckLRC		= 0;
		int dResult			= 0;	
		byte[] ReadSectorData = null;
			
		try	{												
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			// Sector number truncated to a byte.
			buffer[6] = (byte)ReadSector;
			buffer[7] = 0x03;			
			CheckLRC  = Protocol.LRCCalculator(buffer);
			buffer[8] = CheckLRC;					
						
			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return ReadSectorData;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{					
					ReadSectorData = NFCReadSector();
					if(ReadSectorData != null)
					{
						return ReadSectorData;		
					}
				}
				else    //DLE NACK
				{					
					mBluetoothChatService.write(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						ReadSectorData = NFCReadSector();
						if(ReadSectorData != null)
						{
							return ReadSectorData;	
						}
					 }
				}	
			}	
		}		
		catch(Exception e) 
		{		
			return null;			
		}	
		return ReadSectorData;
	}
	/**
	 * Waits up to 5 s for Protocol.NFC_ReadSector, then resets it.
	 */
	private static byte[] NFCReadSector()
	{  //Protocol.NFC_ReadSector
		long tick	= System.currentTimeMillis();
		byte[] ReadSector = null;
		
		while(true)
		{
			if((System.currentTimeMillis() - tick) <= RECEIVE_TIMEOUT_5S)
			{
				if(Protocol.NFC_ReadSector != null)
				{
					ReadSector = Protocol.NFC_ReadSector;
					break;
				}
			}
			else
				break;
		}
		Protocol.NFC_ReadSector = null;
		return ReadSector;
	}
	/**
	 * Sends APDU as variable-length data with command 0x43, parameter 0x01, and returns the reply
	 * payload, or null when not connected, unacknowledged twice, unanswered, or on exception.
	 */
	public static byte[] NFCTypeADataExchange(byte[] APDU)
	{
		byte CMD			= 0x43;
		byte Mode			= 0x01; 
		byte HL				= 0x00;
		// Read before the try, so a null APDU throws NullPointerException to the caller.
		int nKeylength		= APDU.length;
		byte[] buffer		= new byte[nKeylength + 8];
		byte CheckLRC		= 0;
		int dResult			= 0;	
		byte[] APDULength = null;
		int i;
		
			
		try	{	
			buffer[0] = 0x02;	
			// LL is APDU length plus 3 in one byte with HL 0: a 5-byte APDU gives LL 8 and a
			// 13-byte frame.
			Protocol.LL	= (byte)(nKeylength + 3);
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			for(i = 0; i < nKeylength; i++)
			{
				buffer[i+6]			= APDU[i];				
			}
			buffer[i+6]				= 0x03;			
			CheckLRC				= Protocol.LRCCalculator(buffer);
			buffer[i+7]				= CheckLRC;							

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return APDULength;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{					
					// On the first attempt the reply, or null, is returned right here; only the
					// retry path falls through to the final return.
					APDULength = NFCGetTypeADataExchange();
					if(APDULength != null)
					{
						return APDULength;
					}
					else
						return APDULength;
				}
				else
				{
					// Retry written directly, without the zero-byte preamble.
					mBluetoothChatService.write(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						APDULength = NFCGetTypeADataExchange();
						if(APDULength != null)
						{
							return APDULength;
						}
					 }
				}	
			}	
		}		
		catch(Exception e) 
		{		
			return null;
		}
		return APDULength;
	}
	/**
	 * Waits up to 5 s for Protocol.NFC_TypeADataExchange, then resets it.
	 */
	private static byte[] NFCGetTypeADataExchange()
	{ // Protocol.NFC_TypeADataExchange
		long tick	= System.currentTimeMillis();
		byte[] TypeAData = null;
		
		while(true)
		{
			if((System.currentTimeMillis() - tick) <= RECEIVE_TIMEOUT_5S)
			{
				if(Protocol.NFC_TypeADataExchange != null)
				{
					TypeAData = Protocol.NFC_TypeADataExchange;
					break;
				}
			}
			else
				break;
		}
		Protocol.NFC_TypeADataExchange = null;
		return TypeAData;
	}	
	/**
	 * Same as NFCTypeADataExchange with command 0x44, reading its answer from
	 * Protocol.NFC_TypeBDataExchange.
	 */
	public static byte[] NFCTypeBDataExchange(byte[] APDU)
	{
		byte CMD			= 0x44;
		byte Mode			= 0x01; 
		byte HL				= 0x00;
		int nKeylength		= APDU.length;
		byte[] buffer		= new byte[nKeylength + 8];
		byte CheckLRC		= 0;
		int dResult			= 0;	
		byte[] APDULength = null;
		int i;
		
			
		try	{	
			buffer[0] = 0x02;	
			// Frame length is APDU length plus 8 and LL is APDU length plus 3.
			Protocol.LL	= (byte)(nKeylength + 3);
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			for(i = 0; i < nKeylength; i++)
			{
				buffer[i+6]			= APDU[i];				
			}
			buffer[i+6]				= 0x03;			
			CheckLRC				= Protocol.LRCCalculator(buffer);
			buffer[i+7]				= CheckLRC;							

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return APDULength;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{					
					APDULength = NFCGetTypeBDataExchange();
					if(APDULength != null)
					{
						return APDULength;
					}
					else
						return APDULength;
				}
				else
				{
					mBluetoothChatService.write(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						APDULength = NFCGetTypeBDataExchange();
						if(APDULength != null)
						{
							return APDULength;
						}
					 }
				}	
			}	
		}		
		catch(Exception e) 
		{		
			return null;
		}
		return APDULength;
	}
	/**
	 * Waits up to 5 s for Protocol.NFC_TypeBDataExchange, then resets it.
	 */
	private static byte[] NFCGetTypeBDataExchange()
	{// Protocol.NFC_TypeBDataExchange
		long tick	= System.currentTimeMillis();
		byte[] TypeBData = null;
		
		while(true)
		{
			if((System.currentTimeMillis() - tick) <= RECEIVE_TIMEOUT_5S)
			{
				if(Protocol.NFC_TypeBDataExchange != null)
				{
					TypeBData = Protocol.NFC_TypeBDataExchange;
					break;
				}
			}
			else
				break;
		}
		Protocol.NFC_TypeBDataExchange = null;
		return TypeBData;
	}	
/************************************************************************************************
	GPS Setting Command set
************************************************************************************************/	
	public static Result GPSSetPower(int PowerEnable)
	{
		// Command 0x50, parameter 0x01, with one data byte, using the usual setter retry sequence.
		byte CMD			= 0x50;
		byte Mode			= 0x01; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		byte bData			= 0;
		int dResult			= 0;	
			
		try	{			
			// Only the low 8 bits of PowerEnable are sent.
			bData = (byte) PowerEnable;					
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = bData;			
			buffer[7] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				// Turning power off (0) first calls BluetoothChatService.ClearBuff, before the
				// frame is written; any other value skips that call.
				if(PowerEnable == 0)	//gps power off
					BluetoothChatService.ClearBuff();
				
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{										
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
			
		}		
	}
	/**
	 * Command 0x50, parameter 0x03, with one flag byte, using the usual setter retry sequence.
	 */
	public static Result GPSSetBypassData(boolean BypassEnable)
	{
		byte CMD			= 0x50;
		byte Mode			= 0x03; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		byte bData			= 0;
		int dResult			= 0;	
			
		try	{			
			// true becomes 0x01 and false becomes 0x00.
			if(BypassEnable == true)
				bData = 0x01;
			else
				bData = 0x00;						
				
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = bData;			
			buffer[7] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				// Only switching bypass off calls ClearBuff before the frame goes out.
				if(bData == 0)	//bypass off
					BluetoothChatService.ClearBuff();
				
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
			
		}		
	}	
	/**
	 * Command 0x50, parameter 0x05, with no data, checked by ResponseMSG with one retry.
	 */
	public static Result GPSReset()
	{
		byte CMD			= 0x50;
		byte Mode			= 0x05; 
		byte LL				= 0x03;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		int dResult			= 0;	
		
		try	{											
			// Eight-byte frame with LL 3.
			nLength = 8;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[7] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;			
		}	
	}
/************************************************************************************************
	System Setting Command set
************************************************************************************************/	
	public static int SysGetNumberOfStoredBarcodes()
	{
		// Query with command 0x60, parameter 0x01 and no data. Returns the stored count from a
		// two-byte reply.
		byte CMD			= 0x60;
		byte Mode			= 0x01; 
		byte LL				= 0x03;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		int dResult			= 0;	
		// -1 is returned when not connected, on exception, when both DLE waits time out, or when
		// no reply arrives.
		int nCount			= -1;
		
		try	{											
			nLength = 8;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[7] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return nCount;	
			} 
			else
			{	
				
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					// GetNumberOfStoredBarcodes does not clear Protocol.GetNumberOfBarcodes, so it
					// is cleared here once the two bytes are in hand.
					byte[] TimeData = null;					
					TimeData = GetNumberOfStoredBarcodes();
					if(TimeData != null)
					{
						// 2 bytes, high byte first
						Protocol.GetNumberOfBarcodes = null;
						byte GetLineByte = TimeData[0];
						byte secondbyte = TimeData[1];
						int iGetLineByte, isecondbyte;
						
						// Java bytes are signed. Adding 256 to a negative one restores 0 to 255,
						// so (byte)0xC8, which is -56, becomes 200.
						if(GetLineByte < 0) { iGetLineByte = GetLineByte + 256;}
						else {iGetLineByte = GetLineByte ;}
						if(secondbyte < 0){ isecondbyte = secondbyte + 256;}
						else{isecondbyte = secondbyte;}
						
						// Logs both unsigned bytes under fixed tags before they are combined.
						Log.i("iGetLineByte1", ""+iGetLineByte);
						Log.i("isecondbyte1", ""+isecondbyte);
												
						// High byte first: bytes 0x01 and 0x2C give 1*256 + 44 = 300.
						nCount = (iGetLineByte*16*16) + isecondbyte;		
					}																
				}
				else
				{
					// Retry written directly, without the zero-byte preamble. The decoding below
					// repeats the steps above.
					mBluetoothChatService.write(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						byte[] TimeData = null;					
						TimeData = GetNumberOfStoredBarcodes();
						if(TimeData != null)
						{
							Protocol.GetNumberOfBarcodes = null;
							byte GetLineByte = TimeData[0];
							byte secondbyte = TimeData[1];
							int iGetLineByte, isecondbyte;
														
							if(GetLineByte < 0) { iGetLineByte = GetLineByte + 256;}
							else {iGetLineByte = GetLineByte ;}
							if(secondbyte < 0){ isecondbyte = secondbyte + 256;}
							else{isecondbyte = secondbyte;}
							
							Log.i("iGetLineByte1", ""+iGetLineByte);
							Log.i("isecondbyte1", ""+isecondbyte);
						
							nCount = (iGetLineByte*16*16) + isecondbyte;		
						}																			
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return nCount;			
		}		
		return nCount;
	}
	/**
	 * Waits up to 5 s for the two-byte reply. Unlike the other pollers, it reads the field after
	 * the loop and leaves it set, so its caller must clear it.
	 */
	private static byte[] GetNumberOfStoredBarcodes()
	{
		long tick	= System.currentTimeMillis();
		byte[] TimeData = null;
		
		while(true)
		{
			if((System.currentTimeMillis() - tick) <= RECEIVE_TIMEOUT_5S)
			{
				if(Protocol.GetNumberOfBarcodes != null)
				{					
					break;
				}
			}
			else
				break;
		}
		// Null here means the 5 s passed without a reply.
		TimeData = Protocol.GetNumberOfBarcodes;
		
		return TimeData;
	}	
	/**
	 * Query with command 0x60, parameter 0x02 and no data. Returns the free-memory value that
	 * ProcessPacketData assembles from two bytes, or -1.
	 */
	public static int SysGetFreeMemory()
	{
		byte CMD			= 0x60;
		byte Mode			= 0x02; 
		byte LL				= 0x03;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		int dResult			= -1;	
		
		try	{											
			nLength = 8;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[7] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return dResult;	
			} 
			else
			{	
				if(mBluetoothChatService.getState() == 3)
				{
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)	 
					{
						int TimeData = 0;					
						TimeData = GetFreeMemoryAvailable();
						// A reported value of 0 is treated the same as no reply: both give -1.
						if(TimeData > 0)
						{
							dResult = TimeData;		
						}	
						else
							dResult = -1;
					}
					else
					{
						// Retry written directly. A second DLE timeout also returns -1.
						mBluetoothChatService.write(buffer);
						dResult = CheckDLEACK(500);
						if(dResult == 0)
						{
							int TimeData = 0;					
							TimeData = GetFreeMemoryAvailable();
							if(TimeData > 0)
							{
								dResult = TimeData;		
							}		
							else
								dResult = -1;
						}
						else
							dResult = -1;
					}	
				}
			}
		}		
		catch(Exception e) 
		{		
			return -1;			
		}		
		return dResult;
	}
	/**
	 * Waits up to 5 s for ProcessPacketData to replace the -1 sentinel in
	 * Protocol.GetFreeMemoryAvailable, then puts the sentinel back.
	 */
	private static int GetFreeMemoryAvailable()
	{
		long tick	= System.currentTimeMillis();
		int TimeData = -1;
		
		while(true)
		{
			if((System.currentTimeMillis() - tick) <= RECEIVE_TIMEOUT_5S)
			{
				// -1 means nothing has been stored since the last read.
				if(Protocol.GetFreeMemoryAvailable != -1)
				{
					TimeData = Protocol.GetFreeMemoryAvailable;
					// Reset only when a value was taken; after a timeout the field is left as it
					// was.
					Protocol.GetFreeMemoryAvailable = -1;
					break;
				}
			}
			else
				break;
		}
		return TimeData;
	}	
	/**
	 * Alias that forwards to SysResetMemory.
	 */
	public static Result SysSetResetMemory()
	{
		Result ResetMemory;
		ResetMemory = SysResetMemory();
		return ResetMemory;
	}	
	/**
	 * Command 0x60, parameter 0x03, with no data, checked by ResponseMSG with one retry.
	 */
	public static Result SysResetMemory()
	{
		byte CMD			= 0x60;
		byte Mode			= 0x03; 
		byte LL				= 0x03;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		int dResult			= -1;	
		
		try	{											
			nLength = 8;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[7] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;			
		}	
	}
	/**
	 * Command 0x62, parameter 0x05, with one data byte, using the usual setter retry sequence.
	 */
	public static Result SysSetBeepVolume(int BeepVolume)
	{
		byte CMD			= 0x62;
		byte Mode			= 0x05; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		byte bData			= 0;
		int dResult			= 0;	
			
		try	{			
			// Only the low 8 bits of BeepVolume are sent.
			bData = (byte) BeepVolume;					
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = bData;			
			buffer[7] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;			
		}	
	}
	/**
	 * Alias that forwards all four arguments to SysSetAlertMessage.
	 */
	public static Result SysSetAlertCommand(int BeepType, int VibratorInterval, String SecondLine, String ThirdLine)
	{
		Result AlertCommand;
		AlertCommand = SysSetAlertMessage(BeepType, VibratorInterval, SecondLine, ThirdLine);
		return AlertCommand;
	}
	/**
	 * Command 0x62, parameter 0x06. Data is the beep byte, the vibrator byte, and two 14-byte text
	 * slots encoded in MS949. The setter retry sequence then follows.
	 */
	public static Result SysSetAlertMessage(int BeepType, int VibratorInterval, String SecondLine, String ThirdLine)
	{
		byte CMD			= 0x62;
		byte Mode			= 0x06; 
		byte LL				= 0x21;    //33byte
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte CheckLRC		= 0;
		int dResult			= 0;	
		byte[] FirstLineByte = null;
		byte[] SecondLineByte= null;
		String MS949Text= null;
			
		try	{																							
			// Index 6 holds BeepType, 7 holds VibratorInterval, 8 to 21 hold SecondLine, 22 to 35
			// hold ThirdLine, 36 holds ETX and 37 the LRC.
			buffer = new byte[38];	//  2 + (2+14)+ (2+14) + 4
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = (byte)BeepType;
			buffer[7] = (byte)VibratorInterval;
			
			try {
				// Each line goes through MS949 twice: bytes, then a String, then bytes again. A
				// null SecondLine or ThirdLine throws NullPointerException, which these inner
				// catches do not take, so the outer catch returns Fail.
				MS949Text = new String(SecondLine.getBytes("MS949"), "MS949");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			try {
				FirstLineByte = MS949Text.getBytes("MS949");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// Cleared so a failed conversion of ThirdLine cannot reuse SecondLine's text.
			MS949Text = null;
			try {
				MS949Text = new String(ThirdLine.getBytes("MS949"), "MS949");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			try {
				SecondLineByte = MS949Text.getBytes("MS949");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// FirstLineByte holds SecondLine's bytes. If that array is null, all 14 bytes of the
			// slot are zero.
			if(FirstLineByte == null)
			{
				for(int i = 0; i < 14; i++)
				{
					buffer[i+8] = 0;
				}
			}
			else
			{
				try
				{
					// Longer text is cut to at most 13 bytes of the slot. The loop copies single
					// bytes, or lead and trail pairs, and stops early when a pair would not fit.
					if(FirstLineByte.length > 13)
					{
						int i = 0;
						for(i = 0; i < 13; i++)
						{
							// In MS949 a byte with the high bit set starts a two-byte character,
							// so both bytes are copied and i skips the second.
							if(FirstLineByte[i] < 0)
							{
								// two-byte character does not fit at the end of the line
								if(i > 11)
								{
									// Twelve ASCII bytes followed by a two-byte character: i is 12
									// on the lead byte, a 0 goes to slot position 12, and that
									// character is dropped.
									buffer[i+8] = 0;
									break;
								}
								buffer[i+8] = FirstLineByte[i];
								buffer[i+8+1] = FirstLineByte[i+1];
								i++;
							}
							else
							{
								buffer[i+8] = FirstLineByte[i];
							}
						}	
						buffer[i+9] = 0;
					}
					else if(FirstLineByte.length == 13)
					{
						// Exactly 13 bytes take the same bounded copy as the longer case.
						int i = 0;
						for(i = 0; i < 13; i++)
						{
							if(FirstLineByte[i] < 0)
							{
								if(i > 11)
								{
									buffer[i+8] = 0;
									break;
								}
								buffer[i+8] = FirstLineByte[i];
								buffer[i+8+1] = FirstLineByte[i+1];
								i++;
							}
							else
							{
								buffer[i+8] = FirstLineByte[i];
							}
						}	
						buffer[i+9] = 0;
					}
					else
					{
						// Shorter text is copied whole and the rest of the slot is set to 0. An
						// empty line leaves the slot all zero.
						int i;
						for(i = 0; i < FirstLineByte.length; i++)
						{
							if(FirstLineByte[i] < 0)
							{
								buffer[i+8] = FirstLineByte[i];
								buffer[i+8+1] = FirstLineByte[i+1];
								i++;
							}
							else
							{
								buffer[i+8] = FirstLineByte[i];
							}
						}	
						// Fills from the end of the copied text toward the slot's end.
						for(int fillByte = i; fillByte < 14 ;fillByte++)
						{
							buffer[fillByte+9] = 0;
						}
					}
				}
				catch(Exception e)
				{
					// Any index error, such as a lone lead byte as the last byte so that i+1 runs
					// past the array, clears the whole slot instead.
					for(int fillByte = 0; fillByte < 14 ;fillByte++)
					{
						buffer[fillByte+8] = 0;
					}
				}
			}	
			
			// ThirdLine's bytes fill indexes 22 to 35 under the same rules as the first slot.
			if(SecondLineByte == null)
			{
				for(int i = 0; i < 14; i++)
				{
					buffer[i+22] = 0;
				}
			}
			else
			{
				try
				{
					// Same 13-byte limit and pair handling, offset by 22.
					if(SecondLineByte.length > 13)
					{
						int i = 0;
						for(i = 0; i < 13; i++)
						{
							if(SecondLineByte[i] < 0)
							{
								if(i > 11)
								{
									buffer[i+22] = 0;
									break;
								}
								buffer[i+22] = SecondLineByte[i];
								buffer[i+22+1] = SecondLineByte[i+1];
								i++;
							}
							else
							{
								buffer[i+22] = SecondLineByte[i];
							}
						}	
						buffer[i+23] = 0;
					}
					else if(SecondLineByte.length == 13)
					{
						int i = 0;
						for(i = 0; i < 13; i++)
						{
							if(SecondLineByte[i] < 0)
							{
								if(i > 11)
								{
									buffer[i+22] = 0;
									break;
								}
								buffer[i+22] = SecondLineByte[i];
								buffer[i+22+1] = SecondLineByte[i+1];
								i++;
							}
							else
							{
								buffer[i+22] = SecondLineByte[i];
							}
						}	
						buffer[i+23] = 0;
					}
					else
					{
						// Short text is copied whole, then the rest of the slot is zeroed.
						int i;
						for(i = 0; i < SecondLineByte.length; i++)
						{
							if(SecondLineByte[i] < 0)
							{
								buffer[i+22] = SecondLineByte[i];
								buffer[i+22+1] = SecondLineByte[i+1];
								i++;
							}
							else
							{
								buffer[i+22] = SecondLineByte[i];
							}
						}	
						for(int fillByte = i; fillByte < 14 ;fillByte++)
						{
							buffer[fillByte+23] = 0;
						}
					}
				}
				catch(Exception e)
				{
					// An index error blanks this slot only, leaving the first slot as built.
					for(int fillByte = 0; fillByte < 14 ;fillByte++)
					{
						buffer[fillByte+22] = 0;
					}
				}
			}
			// ETX and LRC close the fixed 38-byte frame; LL 0x21 matches 38 minus 5.
			buffer[36] = 0x03;
			CheckLRC   = Protocol.LRCCalculator(buffer);
			buffer[37] = CheckLRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;			
		}	
	}	
	/**
	 * Command 0x62, parameter 0x07. Data is a beep byte, a vibrator byte and four MS949 lines,
	 * each in a 20-byte slot, trimmed to a width budget rather than a byte count.
	 */
	public static Result SysSetAlertMessageEx(int BeepType, int VibratorInterval, String FirtstLine, String SecondLine, String ThirdLine, String FourthLine)
	{
		byte CMD			= 0x62;
		byte Mode			= 0x07; 
		byte LL				= 0x55;    //85byte
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte CheckLRC		= 0;
		int dResult			= 0;	
		byte[] FirstLineByte = null;
		byte[] SecondLineByte= null;
		byte[] ThirdLineByte = null;
		byte[] FourthLineByte= null;
		String MS949Text= null;
		// Width counters, reset before each line.
		int FixelKOR, FixelENG;
			
		try	{																					
			buffer = new byte[90];	//  2 + (1+20)+ (1+20) + (1+20) + (1+20) + 4
			// Zeroed first, so every byte a line does not write stays 0; this is what pads each
			// 20-byte slot.
			for(int i = 0; i < 90; i++)
				buffer[i] = 0;
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = (byte)BeepType;
			buffer[7] = (byte)VibratorInterval;
			
			try {
				// All four lines must be non-null. A null one throws NullPointerException past the
				// inner catches, and the outer catch returns Fail.
				MS949Text = new String(FirtstLine.getBytes("MS949"), "MS949");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			try {
				FirstLineByte = MS949Text.getBytes("MS949");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			MS949Text = null;
			try {
				MS949Text = new String(SecondLine.getBytes("MS949"), "MS949");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			try {
				SecondLineByte = MS949Text.getBytes("MS949");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			MS949Text = null;
			try {
				MS949Text = new String(ThirdLine.getBytes("MS949"), "MS949");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			try {
				ThirdLineByte = MS949Text.getBytes("MS949");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			MS949Text = null;
			try {
				MS949Text = new String(FourthLine.getBytes("MS949"), "MS949");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			try {
				FourthLineByte = MS949Text.getBytes("MS949");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// Each line is limited to 128 pixels: Korean character 16, other character 10
			FixelKOR = 0;
			// FixelKOR counts two-byte characters and FixelENG counts printable single-byte ones.
			// A line stops once FixelKOR*16 + FixelENG*10 reaches 128.
			FixelENG = 0;
			
			// First Line 적용------------------------------------------------------------------------------
			try
			{
				// Thirteen ASCII letters: the thirteenth brings the total to 130 with FixelENG 13,
				// so it is kept and the line ends. Seven Korean characters use 112; the eighth
				// would reach 128, so it is dropped.
				for(int i = 0; i < FirstLineByte.length; i++)
				{
					// A negative byte is a lead byte: the pair is copied and i skips the trail
					// byte.
					if(FirstLineByte[i] < 0)
					{								
						FixelKOR++;
						if(((FixelKOR * 16)+(FixelENG * 10)) >= 128)
						{
							break;
						}
						buffer[i+8] = FirstLineByte[i];
						buffer[i+8+1] = FirstLineByte[i+1];
						i++;						
					}
					else if(FirstLineByte[i] >= 32)
					{																				
						// Bytes below 32 are skipped without cost. Because the output index
						// follows the source index, each one leaves a 0 at its position.
						FixelENG++;
						if(((FixelKOR * 16)+(FixelENG * 10)) >= 128)
						{
							// Reaching 128 normally drops the current character, but one that
							// makes exactly 130, or is the thirteenth single-byte character, is
							// kept. Five Korean (80) plus five ASCII (50) keeps the fifth ASCII;
							// one Korean plus twelve ASCII (136) drops the twelfth.
							if((FixelENG == 13) || (((FixelKOR * 16)+(FixelENG * 10)) == 130) )
							{
								buffer[i+8] = FirstLineByte[i];
								break;
							}
							break;
						}
						buffer[i+8] = FirstLineByte[i];							
					}															
				}
			}
			catch(Exception e)
			{
				// An index error, such as a trailing lead byte with no partner, blanks the whole
				// first slot, indexes 8 to 27.
				for(int fillByte = 0; fillByte < 20 ;fillByte++)
				{
					buffer[fillByte+8] = 0;
				}
			}
			
			
			
			// Second Line 적용======================================================================================================
			FixelKOR = 0;
			// Second line goes to indexes 28 to 47 with fresh counters.
			FixelENG = 0;						
			try
			{				
				// Same width rules as the first line.
				for(int i = 0; i < SecondLineByte.length; i++)
				{
					if(SecondLineByte[i] < 0)
					{								
						FixelKOR++;
						if(((FixelKOR * 16)+(FixelENG * 10)) >= 128)
						{
							break;
						}
						buffer[i+28] = SecondLineByte[i];
						buffer[i+28+1] = SecondLineByte[i+1];
						i++;						
					}
					else if(SecondLineByte[i] >= 32)
					{												
						FixelENG++;
						if(((FixelKOR * 16)+(FixelENG * 10)) >= 128)
						{
							if((FixelENG == 13) || (((FixelKOR * 16)+(FixelENG * 10)) == 130) )
							{
								buffer[i+28] = SecondLineByte[i];
								break;
							}
							break;
						}
						buffer[i+28] = SecondLineByte[i];							
					}															
				}									
			}
			catch(Exception e)
			{
				for(int fillByte = 0; fillByte < 20 ;fillByte++)
				{
					buffer[fillByte+28] = 0;
				}
			}
						
			
			
			
			// Third Line 적용===========================================================================================
			FixelKOR = 0;
			// Third line goes to indexes 48 to 67 with fresh counters.
			FixelENG = 0;
			try
			{
				for(int i = 0; i < ThirdLineByte.length; i++)
				{
					if(ThirdLineByte[i] < 0)
					{								
						FixelKOR++;
						if(((FixelKOR * 16)+(FixelENG * 10)) >= 128)
						{
							break;
						}
						buffer[i+48] = ThirdLineByte[i];
						buffer[i+48+1] = ThirdLineByte[i+1];
						i++;						
					}
					else if(ThirdLineByte[i] >= 32)
					{												
						FixelENG++;
						if(((FixelKOR * 16)+(FixelENG * 10)) >= 128)
						{
							if((FixelENG == 13) || (((FixelKOR * 16)+(FixelENG * 10)) == 130) )
							{
								buffer[i+48] = ThirdLineByte[i];
								break;
							}
							break;
						}
						buffer[i+48] = ThirdLineByte[i];							
					}															
				}
			}
			catch(Exception e)
			{
				for(int fillByte = 0; fillByte < 20 ;fillByte++)
				{
					buffer[fillByte+48] = 0;
				}
			}
						
			
			
			// Fourth Line 적용===========================================================================================
			try
			{
				// Fourth line goes to indexes 68 to 87. Its counters are reset inside the try,
				// with the same effect as for the other lines.
				FixelKOR = 0;
				FixelENG = 0;
				for(int i = 0; i < FourthLineByte.length; i++)
				{
					if(FourthLineByte[i] < 0)
					{								
						FixelKOR++;
						if(((FixelKOR * 16)+(FixelENG * 10)) >= 128)
						{
							break;
						}
						buffer[i+68] = FourthLineByte[i];
						buffer[i+68+1] = FourthLineByte[i+1];
						i++;						
					}
					else if(FourthLineByte[i] >= 32)
					{												
						FixelENG++;
						if(((FixelKOR * 16)+(FixelENG * 10)) >= 128)
						{
							if((FixelENG == 13) || (((FixelKOR * 16)+(FixelENG * 10)) == 130) )
							{
								buffer[i+68] = FourthLineByte[i];
								break;
							}
							break;
						}
						buffer[i+68] = FourthLineByte[i];							
					}															
				}																
			}
			catch(Exception e)
			{
				for(int fillByte = 0; fillByte < 20 ;fillByte++)
				{
					buffer[fillByte+68] = 0;
				}
			}
			
			// ETX at 88 and LRC at 89 close the 90-byte frame; LL 0x55 is 90 minus 5.
			buffer[88] = 0x03;
			CheckLRC   = Protocol.LRCCalculator(buffer);
			buffer[89] = CheckLRC;			
			
			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);											
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
			
		}		
		catch(Exception e) 
		{		
			return Result.Fail;			
		}	
	}	
	/**
	 * Command 0x64, parameter 0x02, with the first 14 bytes of Datetime's default-charset encoding
	 * as data. Format is not checked.
	 */
	public static Result SysSetDateTime(String Datetime)
	{
		byte CMD			= 0x64;
		byte Mode			= 0x02; 
		byte LL				= 0x11;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		int dResult			= 0;	
		byte[] DatetimeBuff	= null;
			
		try	{																			
			// Fewer than 14 bytes makes a copy below throw, so the method returns Fail. Bytes past
			// the 14th are ignored.
			DatetimeBuff				= Datetime.getBytes();																
			nLength						= 22;
			buffer						= new byte[nLength];
			buffer[0]					= 0x02;	
			Protocol.LL					= LL;
			buffer[1]					= Protocol.LL;
			Protocol.HL					= HL;
			buffer[2]					= Protocol.HL;
			buffer[3]					= 0x51;
			Protocol.CMD				= CMD;
			buffer[4]					= Protocol.CMD;
			Protocol.PARA				= Mode;
			buffer[5]					= (byte)Protocol.PARA;
			// Bytes are copied one to one, in order, into indexes 6 to 19.
			buffer[6]					= DatetimeBuff[0];
			buffer[7]					= DatetimeBuff[1];
			buffer[8]					= DatetimeBuff[2];
			buffer[9]					= DatetimeBuff[3];
			buffer[10]					= DatetimeBuff[4];
			buffer[11]					= DatetimeBuff[5];
			buffer[12]					= DatetimeBuff[6];
			buffer[13]					= DatetimeBuff[7];
			buffer[14]					= DatetimeBuff[8];
			buffer[15]					= DatetimeBuff[9];
			buffer[16]					= DatetimeBuff[10];
			buffer[17]					= DatetimeBuff[11];
			buffer[18]					= DatetimeBuff[12];
			buffer[19]					= DatetimeBuff[13];
			buffer[20]					= 0x03;			
			LRC							= Protocol.LRCCalculator(buffer);
			buffer[21]					= LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;			
		}	
	}	
	/**
	 * Builds and sends exactly the same frame as SysSetDateTime, with the same retries and
	 * results.
	 */
	public static Result SysSetDateTimeFirst(String Datetime)
	{
		byte CMD			= 0x64;
		byte Mode			= 0x02; 
		byte LL				= 0x11;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		int dResult			= 0;	
		byte[] DatetimeBuff	= null;
			
		try	{																			
			DatetimeBuff				= Datetime.getBytes();																
			nLength						= 22;
			buffer						= new byte[nLength];
			buffer[0]					= 0x02;	
			Protocol.LL					= LL;
			buffer[1]					= Protocol.LL;
			Protocol.HL					= HL;
			buffer[2]					= Protocol.HL;
			buffer[3]					= 0x51;
			Protocol.CMD				= CMD;
			buffer[4]					= Protocol.CMD;
			Protocol.PARA				= Mode;
			buffer[5]					= (byte)Protocol.PARA;
			buffer[6]					= DatetimeBuff[0];
			buffer[7]					= DatetimeBuff[1];
			buffer[8]					= DatetimeBuff[2];
			buffer[9]					= DatetimeBuff[3];
			buffer[10]					= DatetimeBuff[4];
			buffer[11]					= DatetimeBuff[5];
			buffer[12]					= DatetimeBuff[6];
			buffer[13]					= DatetimeBuff[7];
			buffer[14]					= DatetimeBuff[8];
			buffer[15]					= DatetimeBuff[9];
			buffer[16]					= DatetimeBuff[10];
			buffer[17]					= DatetimeBuff[11];
			buffer[18]					= DatetimeBuff[12];
			buffer[19]					= DatetimeBuff[13];
			buffer[20]					= 0x03;			
			LRC							= Protocol.LRCCalculator(buffer);
			buffer[21]					= LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;			
		}	
	}
	/**
	 * Query with command 0x64, parameter 0x03 and no data. Returns the level from reply byte 7, or
	 * -1.
	 */
	public static int SysGetBatteryStatus()
	{
		byte CMD			= 0x64;
		byte Mode			= 0x03; 
		byte LL				= 0x03;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		int dResult			= -1;	
		
		try	{											
			nLength = 8;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[7] = LRC;	

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return dResult;	
			} 
			else
			{	
				if(mBluetoothChatService.getState() == 3)
				{
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)	 
					{
						int TimeData = 0;					
						TimeData = GetBattery();
						// A reported level of 0 comes back as -1, the same as no reply.
						if(TimeData > 0)
						{
							dResult = TimeData;		
						}	
						else
							dResult = -1;
					}
					else
					{
						// Retry written directly. A second DLE timeout returns -1.
						mBluetoothChatService.write(buffer);
						dResult = CheckDLEACK(500);
						if(dResult == 0)
						{
							int TimeData = 0;					
							TimeData = GetBattery();
							if(TimeData > 0)
							{
								dResult = TimeData;		
							}		
							else
								dResult = -1;
						}
						else
							dResult = -1;
					}	
				}
			}
		}		
		catch(Exception e) 
		{		
			return -1;			
		}		
		return dResult;
	}
	/**
	 * Waits up to 5 s for ProcessPacketData to store a non-negative level in Protocol.GetBattery,
	 * then resets it to -1 whether or not one came.
	 */
	private static int GetBattery()
	{
		long tick	= System.currentTimeMillis();
		int TimeData = -1;
		int i=0;
		while(true)
		{
			if((System.currentTimeMillis() - tick) <= RECEIVE_TIMEOUT_5S)
			{
				// -1 is the empty marker; any value of 0 or more counts as an answer.
				if(Protocol.GetBattery >= 0)
				{
					TimeData = Protocol.GetBattery;
					break;
				}
				if(i > 50000)
				{
					break;
				}
			}
			else
				break;
		}
		// Reset so the next query waits for a fresh value.
		Protocol.GetBattery = -1;
		return TimeData;
	}
	/**
	 * Asks for the device firmware version (command 0x64, parameter 0x04) after a 3 s pause. It
	 * sends once and skips the DLE wait, then returns the decoded payload, or null.
	 */
	public static String SysGetDeviceFirstFWVersion()
	{
		byte CMD			= 0x64;
		byte Mode			= 0x04; 
		byte LL				= 0x03;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		byte[] GetFirmwareVersion	= null;
		String GetText		= null;
			
		try	{	
			nLength = 8;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[7] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return GetText;
			}
			else
			{								
				try {
					// The 3 s pause runs on the calling thread before anything is written. An
					// interrupt only shortens it.
					Thread.sleep(3000);
				} catch (InterruptedException e) {				
				}
				
				// A single send: there is no DLE wait and no retry on this path.
				BTWrite(buffer);
				GetFirmwareVersion = GetDeviceFWVersion();	
				// No CheckDLEACK call consumes the acknowledgement here, so the flag is cleared by
				// hand; otherwise it would satisfy the next command's DLE wait at once.
				Protocol.CheckDLEACK = false;
				// If no version arrived, GetFirmwareVersion is null, this line throws, and the
				// catch returns null.
				GetText = new String(GetFirmwareVersion, 0, GetFirmwareVersion.length);										
			}		
			return GetText;
		}		
		catch(Exception e) 
		{		
			return GetText;			
		}			
	}	
	/**
	 * Same command as SysGetDeviceFirstFWVersion, but without the pause and with the usual DLE
	 * wait and one direct retry. Returns the decoded payload or null.
	 */
	public static String SysGetDeviceFWVersion()
	{
		byte CMD			= 0x64;
		byte Mode			= 0x04; 
		byte LL				= 0x03;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		int dResult			= 0;
		byte[] GetFirmwareVersion	= null;
		String GetText		= null;
			
		try	{	
			nLength = 8;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[7] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return GetText;
			}
			else
			{								
				// The answer is read by GetDeviceFWVersion from
				// Protocol.SYSTEM_GetDeviceFirmwareVersion.
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					GetFirmwareVersion = GetDeviceFWVersion();
					if(GetFirmwareVersion != null)
					{						
						GetText	 = new String(GetFirmwareVersion, 0, GetFirmwareVersion.length);	
					}					
				}
				else
				{
					mBluetoothChatService.write(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						GetFirmwareVersion = GetDeviceFWVersion();
						if(GetFirmwareVersion != null)
						{
							GetText  = new String(GetFirmwareVersion, 0, GetFirmwareVersion.length);						
						}
					}
				}
				
					
			}		
			return GetText;
		}		
		catch(Exception e) 
		{		
			return GetText;			
		}			
	}	
	/**
	 * Waits up to 5 s for the device firmware bytes and clears the field afterwards.
	 */
	private static byte[] GetDeviceFWVersion()
	{
		long tick	= System.currentTimeMillis();
		byte[] DeviceFirmwareVersion = null;
		
		while(true)
		{
			if((System.currentTimeMillis() - tick) <= RECEIVE_TIMEOUT_5S)
			{
				if(Protocol.SYSTEM_GetDeviceFirmwareVersion != null)
				{
					DeviceFirmwareVersion = Protocol.SYSTEM_GetDeviceFirmwareVersion;
					break;
				}
			}
			else
				break;
		}
		Protocol.SYSTEM_GetDeviceFirmwareVersion = null;
		return DeviceFirmwareVersion;
	}
	/**
	 * Query with command 0x64, parameter 0x05. Returns the serial payload decoded with the default
	 * charset, or null.
	 */
	public static String SysGetDeviceSerialNumber()
	{
		byte CMD			= 0x64;
		byte Mode			= 0x05; 
		byte LL				= 0x03;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		int dResult			= 0;
		byte[] DeviceSerialNumber	= null;
		String GetText		= null;
			
		try	{
			nLength = 8;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[7] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return GetText;
			}
			else
			{								
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					DeviceSerialNumber = DeviceGetSerialNumber();
					if(DeviceSerialNumber != null)
					{						
						GetText	 = new String(DeviceSerialNumber, 0, DeviceSerialNumber.length);
					}
				}
				else
				{
					mBluetoothChatService.write(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						DeviceSerialNumber = DeviceGetSerialNumber();
						if(DeviceSerialNumber != null)
						{
							GetText  = new String(DeviceSerialNumber, 0, DeviceSerialNumber.length);						
						}
					}
				}					
			}		
			return GetText;
		}		
		catch(Exception e) 
		{		
			return GetText;			
		}			
	}	
	/**
	 * Waits up to 5 s for Protocol.SYSTEM_GetDeviceSerialNumber, then clears it.
	 */
	private static byte[] DeviceGetSerialNumber()
	{
		long tick	= System.currentTimeMillis();
		byte[] DeviceSerialNumber = null;
		
		while(true)
		{
			if((System.currentTimeMillis() - tick) <= RECEIVE_TIMEOUT_5S)
			{
				if(Protocol.SYSTEM_GetDeviceSerialNumber != null)
				{
					DeviceSerialNumber = Protocol.SYSTEM_GetDeviceSerialNumber;
					break;
				}
			}
			else
				break;
		}
		Protocol.SYSTEM_GetDeviceSerialNumber = null;
		return DeviceSerialNumber;
	}
	/**
	 * Command 0x64, parameter 0x06, with one flag byte, using the usual setter retry sequence.
	 */
	public static Result SysSetButtonLock(boolean ButtonLock)
	{
		byte CMD			= 0x64;
		byte Mode			= 0x06; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		// Held as an int and cast to a byte when placed in the frame.
		int bData			= 0;
		int dResult			= 0;	
			
		try	{			
			if(ButtonLock == true)
				bData = 0x01;
			else
				bData = 0x00;						
				
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = (byte) bData;			
			buffer[7] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;			
		}			
	}
	/**
	 * Command 0x64, parameter 0x08, with one flag byte, using the usual setter retry sequence.
	 */
	public static Result SysSetAutoEXIT(boolean AutoEXITEnable)
	{
		byte CMD			= 0x64;
		byte Mode			= 0x08; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		int bData			= 0;
		int dResult			= 0;	
			
		try	{			
			if(AutoEXITEnable == true)
				bData = 0x01;
			else
				bData = 0x00;										
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = (byte) bData;			
			buffer[7] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;			
		}			
	}
	/**
	 * Command 0x64, parameter 0x0A, with one data byte, using the usual setter retry sequence.
	 */
	public static Result SysSetDisplayFormat(int DisplayFormat)
	{
		byte CMD			= 0x64;
		byte Mode			= 0x0A; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		int dResult			= 0;	
			
		try	{																
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			// Only the low 8 bits of DisplayFormat are sent.
			buffer[6] = (byte) DisplayFormat;			
			buffer[7] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;			
		}			
	}
	/**
	 * Query with command 0x64, parameter 0x0E. Returns the positive scanner type, or -1. The
	 * symbology commands call it before building their own frames.
	 */
	public static int SysGetScannerType()
	{
		byte CMD			= 0x64;
		byte Mode			= 0x0E; 
		byte LL				= 0x03;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		int dResult			= -1;	
		
		try	{											
			nLength = 8;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;			
			buffer[6] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[7] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return dResult;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					int TimeData = 0;					
					TimeData = GetScannerType();
					// Only a positive type is accepted; 0 and timeouts give -1.
					if(TimeData > 0)
					{
						dResult = TimeData;		
					}	
					else
						dResult = -1;
				}
				else
				{
					mBluetoothChatService.write(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						int TimeData = 0;					
						TimeData = GetScannerType();
						if(TimeData > 0)
						{
							dResult = TimeData;		
						}		
						else
							dResult = -1;
					}
					else
						dResult = -1;
				}	
				
			}
		}		
		catch(Exception e) 
		{		
			return -1;			
		}		
		return dResult;
	}
	/**
	 * Waits up to 3 s for ProcessPacketData to store a positive type. A found type is also copied
	 * to Protocol.ScannerType, and the reply field is reset to -1 in every case.
	 */
	private static int GetScannerType()
	{
		long tick	= System.currentTimeMillis();
		int TimeData = -1;
		
		// The time check is the loop condition itself, so the loop ends after 3 s with TimeData
		// still -1.
		while(System.currentTimeMillis() - tick <= RECEIVE_TIMEOUT_3S)
		{
			if(Protocol.GetScannerType > 0)
			{
				TimeData = Protocol.GetScannerType;
				break;
			}
		}
		
		// After a timeout Protocol.ScannerType keeps its previous value.
		if(TimeData > 0)
		{
			Protocol.ScannerType = Protocol.GetScannerType;
		}
		// Reset so a later query waits for a new reply.
		Protocol.GetScannerType = -1;
		return TimeData;
	}	
	/**
	 * Command 0x64, parameter 0x0D, with no data, checked by ResponseMSG with one retry.
	 */
	public static Result SysFactoryReset()
	{
		byte CMD			= 0x64;
		byte Mode			= 0x0D; 
		byte LL				= 0x03;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		int dResult			= -1;	
		
		try	{											
			nLength = 8;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[7] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{					
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}										
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;			
		}		
	}
	/**
	 * Command 0x64, parameter 0x0F, with one data byte, using the usual setter retry sequence.
	 */
	public static Result SysSetLanguage(int Language)
	{
		byte CMD			= 0x64;
		byte Mode			= 0x0F; 
		byte LL				= 0x04;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		int dResult			= 0;	
			
		try	{																
			nLength = 9;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			// Only the low 8 bits of Language are sent.
			buffer[6] = (byte) Language;			
			buffer[7] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[8] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;			
		}			
	}
	/**
	 * Query with command 0x6A, parameter 0x04. Returns the part number decoded with the default
	 * charset, or null.
	 */
	public static String SysGetPartNumber()
	{
		byte CMD			= 0x6A;
		byte Mode			= 0x04; 
		byte LL				= 0x03;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		int dResult			= 0;
		byte[] GetPartNumber	= null;
		String GetText		= null;
			
		try	{			
			nLength = 8;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[7] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return GetText;
			}
			else
			{								
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					GetPartNumber = GetPartNumber();
					if(GetPartNumber != null)
					{						
						GetText	 = new String(GetPartNumber, 0, GetPartNumber.length);
					}
				}
				else
				{
					mBluetoothChatService.write(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						GetPartNumber = GetPartNumber();
						if(GetPartNumber != null)
						{
							GetText  = new String(GetPartNumber, 0, GetPartNumber.length);						
						}
					}
				}					
			}		
			return GetText;
		}		
		catch(Exception e) 
		{		
			return GetText;			
		}			
	}	
	/**
	 * Waits up to 5 s for Protocol.SYSTEM_GetPartNumber, then clears it.
	 */
	private static byte[] GetPartNumber()
	{
		long tick	= System.currentTimeMillis();
		byte[] PartNumber = null;
		
		while(true)
		{
			if((System.currentTimeMillis() - tick) <= RECEIVE_TIMEOUT_5S)
			{
				if(Protocol.SYSTEM_GetPartNumber != null)
				{
					PartNumber = Protocol.SYSTEM_GetPartNumber;
					break;
				}
			}
			else
				break;
		}
		Protocol.SYSTEM_GetPartNumber = null;
		return PartNumber;
	}	
	/**
	 * Command 0x6C, parameter 0x01. Settings is a hex string that becomes the data bytes, and the
	 * length can span LL and HL. Replies get the 10 s wait.
	 */
	public static Result SysSetDeviceSettings(String Settings)	
	{
		byte CMD				= 0x6C;
		byte Mode				= 0x01; 
		int LL					= 0;
		int HL					= 0;
		byte[] buffer			= null;
		int nLength   			= 0;
		byte CheckLRC			= 0;
		int dResult				= 0;
		byte[] SetData			= null;		
		// Runs before the try, so a null Settings throws NullPointerException to the caller.
		int SetSettingsLength	= Settings.length();
		int i;
		
		// Two hex digits per byte: 600 characters give 300 data bytes.
		SetSettingsLength   = SetSettingsLength / 2;
			
		try	{						
			// hexStringToByteArray returns null for an odd-length string. SetData.length below
			// then throws inside the try, and the method returns Fail.
			SetData = hexStringToByteArray(Settings);
			
			// Lengths above 255 are split into HL and LL: 300 gives HL 1 and LL 44.
			if(SetSettingsLength > 255)
			{			
				HL = SetSettingsLength / 256;
				LL = SetSettingsLength - (HL * 256);
			}
			else
			{
				LL = SetSettingsLength;				
			}
			
			// The frame holds the data plus 8 fixed bytes.
			nLength = SetData.length + 8;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			// The 3 for 0x51, CMD and PARA is added to LL only, so 300 data bytes give LL 47 with
			// HL 1.
			Protocol.LL	= (byte)(LL + 3);
			buffer[1] = Protocol.LL;
			Protocol.HL	= (byte)HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;	
			for(i = 0; i < SetData.length; i++)
			{
				buffer[i+6] = SetData[i];
			}
			// After the copy, i equals SetData.length, so ETX and LRC follow the data directly.
			buffer[i+6] = 0x03;
			
			CheckLRC = Protocol.LRCCalculator(buffer);
			buffer[i+7] = CheckLRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					// The 10 s wait replaces the usual 5 s on every ResponseMSG call in this
					// method.
					dResult = ResponseMSG(RECEIVE_TIMEOUT_10S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_10S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_10S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;			
		}			
	}		
	/**
	 * Query with command 0x6C, parameter 0x02. Returns the exported settings as a lowercase hex
	 * string, or null. The output can be fed back to SysSetDeviceSettings, since that accepts hex
	 * of either case.
	 */
	public static String SysGetDeviceSettings()
	{
		byte CMD			= 0x6C;
		byte Mode			= 0x02; 
		byte LL				= 0x03;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		int dResult			= 0;	
		byte[] GetExportSystemSettings	= null;
		String GetText		= null;	
		
		try	{											
			nLength = 8;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[7] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return GetText;	
			} 
			else
			{	
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{					
					GetExportSystemSettings = GetExportSystemSettings();
					if(GetExportSystemSettings != null)
					{
						// bytArrayToHex turns each payload byte into two lowercase digits.
						GetText = bytArrayToHex(GetExportSystemSettings);		
					}
				}
				else
				{
					mBluetoothChatService.write(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						GetExportSystemSettings = GetExportSystemSettings();
						if(GetExportSystemSettings != null)
						{
							GetText = bytArrayToHex(GetExportSystemSettings);		
						}
					 }
				}	
			}
		}		
		catch(Exception e) 
		{		
			return GetText;			
		}		
		return GetText;
	}
	/**
	 * Waits up to 20 s for Protocol.SYSTEM_GetExportSettings, then clears it.
	 */
	private static byte[] GetExportSystemSettings()
	{
		long tick	= System.currentTimeMillis();
		byte[] GetExportSystem = null;
		
		while(true)
		{
			// The longest poll in this file, using RECEIVE_TIMEOUT_20S.
			if((System.currentTimeMillis() - tick) <= RECEIVE_TIMEOUT_20S)
			{
				if(Protocol.SYSTEM_GetExportSettings != null)
				{
					GetExportSystem = Protocol.SYSTEM_GetExportSettings;
					break;
				}
			}
			else
				break;
		}
		Protocol.SYSTEM_GetExportSettings = null;
		return GetExportSystem;
	}			
	/**
	 * Command 0x6C, parameter 0x03, with no data. In ProcessPacketData, the reply to this command
	 * also sets Protocol.BatchMode to 1; a later notification with NID 0x04 sets it back to 0.
	 */
	public static Result SysRequestAllScanData()
	{
		byte CMD			= 0x6C;
		byte Mode			= 0x03; 
		byte LL				= 0x03;
		byte HL				= 0x00;
		byte[] buffer		= null;
		byte LRC			= 0x00;
		int nLength   		= 0;
		int dResult			= 0;	
		
		try	{											
			nLength = 8;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= LL;
			buffer[1] = Protocol.LL;
			Protocol.HL	= HL;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= Mode;
			buffer[5] = (byte)Protocol.PARA;
			buffer[6] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[7] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{					
				BTWrite(buffer);
				dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_5S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}										
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;			
		}		
	}
	
	
/*	   SE4710 Command		*/
	public static Result ScanEnableSymbologies(int SymEnable0)
	{
		// Enables symbologies with command 0x10. PARA comes from the scanner type queried first,
		// and the four data bytes are SymEnable0 in big-endian order. The scanner-type query adds
		// a full round trip of up to several seconds before this frame is sent.
		byte CMD				= 0x10;		//Command
		byte[] buffer			= null;
		byte LRC				= 0x00;
		int nLength   			= 0;		
		byte[] IntToByte		= null;
		byte ScannerTypeBuffer	= 0x00;
			
		try	{			
			// intToByteArray puts the most significant byte first.
			IntToByte = intToByteArray(SymEnable0);
			
			// PARA depends on the scanner type
			int ScannerType = SysGetScannerType();					
			// Types 1 to 4 become PARA 1 to 4.
			switch(ScannerType) 
			{			
				case 1:							
					ScannerTypeBuffer = 0x01;
					break;
					
				case 2:										
					ScannerTypeBuffer = 0x02;
					break;
					
				case 3:									
					ScannerTypeBuffer = 0x03;
					break;
					
				case 4:									
					ScannerTypeBuffer = 0x04;
					break;			
				// Any other result, including -1 from a failed query, marks Protocol.ScannerType
				// as -1 and returns Fail without sending.
				default:
					Protocol.ScannerType = -1;
					return Result.Fail;									
			}						
			nLength = 12;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= 0x07;
			buffer[1] = Protocol.LL;
			Protocol.HL	= 0x00;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			Protocol.PARA			= ScannerTypeBuffer;
			buffer[5] = (byte)Protocol.PARA;
			// Four data bytes, most significant first: 0x00000105 is sent as 00 00 01 05.
			buffer[6] = IntToByte[0];
			buffer[7] = IntToByte[1];
			buffer[8] = IntToByte[2];
			buffer[9] = IntToByte[3];
			buffer[10] = 0x03;
			LRC = Protocol.LRCCalculator(buffer);
			buffer[11] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				int dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					// These replies get the 20 s wait in place of 5 s.
					dResult = ResponseMSG(RECEIVE_TIMEOUT_20S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_20S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_20S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
			
		}	
	}
	
	/**
	 * Sends two ints as eight big-endian data bytes with command 0x10 and PARA fixed at 0x04,
	 * without querying the scanner type. Uses the 20 s reply wait.
	 */
	public static Result SE4710EnableSymbologies(int SymEnable0, int SymEnable1)
	{
		byte CMD				= 0x10;		//Command
		byte[] buffer			= null;
		byte LRC				= 0x00;
		int nLength   			= 0;		
		byte[] IntToByte1		= null;
		byte[] IntToByte2		= null;
			
		try	{			
			IntToByte1 = intToByteArray(SymEnable0);
			IntToByte2 = intToByteArray(SymEnable1);
									
			nLength = 16;
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			Protocol.LL	= 0x0B;
			buffer[1] = Protocol.LL;
			Protocol.HL	= 0x00;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= CMD;
			buffer[4] = Protocol.CMD;
			// Fixed PARA 0x04 is the same value ScanEnableSymbologies uses for scanner type 4.
			Protocol.PARA			= 0x04;
			buffer[5] = (byte)Protocol.PARA;
			// SymEnable0 fills indexes 6 to 9 and SymEnable1 fills 10 to 13, each most significant
			// byte first; LL 0x0B counts these 8 bytes plus 3.
			buffer[6] = IntToByte1[0];
			buffer[7] = IntToByte1[1];
			buffer[8] = IntToByte1[2];
			buffer[9] = IntToByte1[3];			
			buffer[10] = IntToByte2[0];
			buffer[11] = IntToByte2[1];
			buffer[12] = IntToByte2[2];
			buffer[13] = IntToByte2[3];
			buffer[14] = 0x03;
			LRC = Protocol.LRCCalculator(buffer);
			buffer[15] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				int dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					// 20 s reply wait, with the same single retry as other setters.
					dResult = ResponseMSG(RECEIVE_TIMEOUT_20S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_20S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_20S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;			
		}			
	}		
	
	/**
	 * Sends DetailBuffer for one symbology. The command byte comes from the queried scanner type,
	 * and PARA is the low byte of symbologyID.
	 */
	public static Result ScanSetSymbologyOptions(int symbologyID, byte[] DetailBuffer)
	{
		byte[] buffer			= null;
		byte LRC				= 0x00;
		int nLength   			= 0;		
		int DetailLength		= 0;				
		byte ScannerTypeBuffer	= 0x00;
		
		
			
		try	{		
			// A null DetailBuffer throws here inside the try, so the method returns Fail.
			DetailLength = DetailBuffer.length;
			// Size is fixed before the switch; the array itself is allocated only once the scanner
			// type is accepted.
			nLength = 8 + DetailLength;
			// command depends on the scanner type
			int ScannerType = SysGetScannerType();					
			// Scanner types 1 to 4 select command bytes 0x12, 0x14, 0x16 and 0x18. Any other value
			// returns Fail before sending.
			switch(ScannerType) 
			{	
				case 1:							
					ScannerTypeBuffer = 0x12;							
					break;										
				case 2:										
					ScannerTypeBuffer = 0x14;										
					break;										
				case 3:									
					ScannerTypeBuffer = 0x16;										
					break;										
				case 4:									
					ScannerTypeBuffer = 0x18;										
					break;													
				default:
					return Result.Fail;				
			}			
			
			buffer = new byte[nLength];
			buffer[0] = 0x02;	
			// LL is detail length plus 3 in one byte with HL 0: a 4-byte detail gives LL 7 and a
			// 12-byte frame.
			Protocol.LL	= (byte)(DetailLength+3);
			buffer[1] = Protocol.LL;
			Protocol.HL	= 0x00;
			buffer[2] = Protocol.HL;
			buffer[3] = 0x51;
			Protocol.CMD			= ScannerTypeBuffer;
			buffer[4] = Protocol.CMD;
			// Only the low 8 bits of symbologyID reach the frame.
			Protocol.PARA			= (byte)symbologyID;
			buffer[5] = (byte)Protocol.PARA;
			
			for(int i = 0; i < DetailLength; i++)
			{
				buffer[i+6] = DetailBuffer[i];
			}
			
			// ETX and LRC sit right after the detail bytes.
			buffer[DetailLength+6] = 0x03;			
			LRC = Protocol.LRCCalculator(buffer);
			buffer[DetailLength+7] = LRC;			

			if(mBluetoothChatService.getState() != 3) 		// not connected
			{
				return Result.NotConnected;	
			} 
			else
			{	
				BTWrite(buffer);
				int dResult = CheckDLEACK(500);
				if(dResult == 0)	 
				{
					// Uses the 20 s reply wait.
					dResult = ResponseMSG(RECEIVE_TIMEOUT_20S);
					if(dResult == 0)		
					{
						return Result.Success;
					}
					else	//Packet NACK
					{
						BTWrite(buffer);
						dResult = ResponseMSG(RECEIVE_TIMEOUT_20S);
						if(dResult == 0)
						{
							return Result.Success;
						}		
						else
						{
							return Result.Fail;
						}
					}
				}				
				else    //DLE NACK
				{					
					BTWrite(buffer);
					dResult = CheckDLEACK(500);
					if(dResult == 0)
					{
						dResult = ResponseMSG(RECEIVE_TIMEOUT_20S);
						if(dResult == 0)		
						{
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
					else
					{
						return Result.Fail;			 
					}
				}	
			}
		}		
		catch(Exception e) 
		{		
			return Result.Fail;
			
		}	
	}	
	
	/**
	 * Four bytes, most significant first: 258 gives 00 00 01 02.
	 */
	private static byte[] intToByteArray(int integer)
	{
		// Integer.SIZE / Byte.SIZE is 32 / 8 = 4.
		ByteBuffer buff = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);

		buff.putInt(integer);
		// ByteBuffer writes big-endian from the start, and changing the order after putInt does
		// not alter bytes already written.
		buff.order(ByteOrder.BIG_ENDIAN);

		return buff.array();
	}
/***********************************************************************************************
	Barcode Raw data Parsing
************************************************************************************************/	
	public static void NotiASCII(byte[] ReceiveBuffer) 
	{
		// Forwards the whole received buffer as handler code 2 without checking its framing. A
		// null buffer throws here.
		mHandler.obtainMessage(2, ReceiveBuffer.length, -1, ReceiveBuffer).sendToTarget();
		// Marks the pending ACK as success. The ACK then reuses whatever Protocol.Notification_NID
		// the last notification left.
		Protocol.Notification_RC = 0;
		
		// Automatic ACK only when mACKEnable is off.
		if(!mACKEnable)
		{
			NotificationACK();
		}
	}
	
	/**
	 * Entry point for frames from the device. Byte 3 picks the kind: 0x4E for a notification
	 * carrying data, 0x52 for a reply to a command. Any other type, or a frame shorter than 4
	 * bytes, is ignored.
	 */
	public static void PacketData(byte[] ReceiveBuffer) 
	{
		byte[] buffer = null;
		buffer = new byte[ReceiveBuffer.length];
		buffer = ReceiveBuffer;
		int LL = 0;
		int HL = 0;
		byte BarcodeBuffer[] = null;
		int SendCommandCnt = 0;
		byte CheckLRC = 0;
		
		// The length guard covers the index-3 read below.
		if(buffer == null || buffer.length < 4)
		{
			return;
		}
		 
		// Only the two known frame types are handled.
		switch(buffer[3]) 
		{
			case 0x4E:		// notification
				// LL and HL are read as unsigned values.
				if(buffer[1] < 0)   LL = buffer[1] + 256;
				else 				LL = buffer[1];
				if(buffer[2] < 0) 	HL = buffer[2] + 256;
				else 				HL = buffer[2];
					
				// The length is LL + HL*256, so LL 0x2C with HL 0x01 gives 300. It counts the 0x4E
				// byte, the NID and the payload, so the payload is SendCommandCnt - 2 bytes
				// starting at index 5.
				SendCommandCnt = LL + HL*256;
				
				// A count under 2 would make a negative array size, so such frames are dropped.
				if(buffer.length < 5 || SendCommandCnt < 2)
				{
					break;
				}
					
				// Sized from the declared length, not from the bytes actually received.
				BarcodeBuffer = new byte[SendCommandCnt-2];
					
				// Byte 4 is the notification ID. Each known ID forwards the payload under its own
				// handler code; unknown IDs are ignored and get no ACK.
				switch(buffer[4]) 
				{
				// NID 0x01 posts code 2 with the payload. If the frame is shorter than its count
				// claims, the copy throws and code 10 is posted instead, with return code 1 in the
				// ACK.
				case 0x01:
			 		try
			 		{			 				
			 			for(int i = 0; i < SendCommandCnt-2; i++) 
			 			{
			 				BarcodeBuffer[i] = buffer[i+5];
			 			}
			 			// obj is the payload array and arg1 its length.
			 			mHandler.obtainMessage(2, BarcodeBuffer.length, -1, BarcodeBuffer).sendToTarget();					
			 			Protocol.Notification_NID = buffer[4];					
			 			Protocol.Notification_RC = 0;
			 			if(!mACKEnable)
			 			{
			 				NotificationACK();
			 			}
			 		}
			 		catch (Exception e)
			 		{
			 			// The array may be only partly filled when this path runs.
			 			mHandler.obtainMessage(10, BarcodeBuffer.length, -1, BarcodeBuffer).sendToTarget();
			 		
			 			Protocol.Notification_NID = buffer[4];
						Protocol.Notification_RC = 1;
						// ACK only when the application does not send its own
						if(!mACKEnable) 
						{
							 NotificationACK();
						}
			 		}
				 	break;
					
				// NID 0x02 posts code 16; a copy failure posts code 10 with return code 1.
				case 0x02:
			 		try
			 		{			 				
			 			for(int i = 0; i < SendCommandCnt-2; i++) 
			 			{
			 				BarcodeBuffer[i] = buffer[i+5];
			 			}
			 			// Success path for NID 0x02, with return code 0 in the ACK.
			 			mHandler.obtainMessage(16, BarcodeBuffer.length, -1, BarcodeBuffer).sendToTarget();					
			 			Protocol.Notification_NID = buffer[4];					
			 			Protocol.Notification_RC = 0;
			 			if(!mACKEnable)
			 			{
			 				NotificationACK();
			 			}
			 		}
			 		catch (Exception e)
			 		{
			 			// Failure path: code 10 and return code 1, as for NID 0x01.
			 			mHandler.obtainMessage(10, BarcodeBuffer.length, -1, BarcodeBuffer).sendToTarget();
			 		
			 			Protocol.Notification_NID = buffer[4];
						Protocol.Notification_RC = 1;
						if(!mACKEnable) 
						{
							 NotificationACK();
						}
			 		}
				 	break;
						
				// NID 0x03 posts code 15 on both paths; only the ACK return code, 0 or 1, tells
				// them apart.
				case 0x03:
			 		try
			 		{			 				
			 			for(int i = 0; i < SendCommandCnt-2; i++) 
			 			{
			 				BarcodeBuffer[i] = buffer[i+5];
			 			}
			 			// Full copy succeeded, so the ACK will carry 0.
			 			mHandler.obtainMessage(15, BarcodeBuffer.length, -1, BarcodeBuffer).sendToTarget();					
			 			Protocol.Notification_NID = buffer[4];					
			 			Protocol.Notification_RC = 0;
			 			if(!mACKEnable)
			 			{
			 				NotificationACK();
			 			}
			 		}
			 		catch (Exception e)
			 		{
			 			// Same code 15 on failure, with the buffer as far as it was filled.
			 			mHandler.obtainMessage(15, BarcodeBuffer.length, -1, BarcodeBuffer).sendToTarget();
			 		
			 			Protocol.Notification_NID = buffer[4];
						Protocol.Notification_RC = 1;
						if(!mACKEnable) 
						{
							 NotificationACK();
						}
			 		}
				 	break;
				 		
				case 0x04:		// end of batch data
					// No ACK is sent for this ID. The handler gets the five ASCII bytes "<END>"
					// under code 15, the same code NID 0x03 uses.
					Protocol.BatchMode = 0;	
					// A fixed marker, independent of the frame's own payload.
					byte Batchbuffer[] = new byte[] { '<','E','N','D','>'};
					mHandler.obtainMessage(15, Batchbuffer.length, -1, Batchbuffer).sendToTarget();	
					break;
					
				// NID 0x05 posts code 18 on both paths, with return code 0 or 1 for the ACK.
				case 0x05:
					try
					{			 				
			 			for(int i = 0; i < SendCommandCnt-2; i++) 
			 			{
			 				BarcodeBuffer[i] = buffer[i+5];
			 			}
			 			mHandler.obtainMessage(18, BarcodeBuffer.length, -1, BarcodeBuffer).sendToTarget();					
			 			Protocol.Notification_NID = buffer[4];					
			 			Protocol.Notification_RC = 0;
						if(!mACKEnable)
						{
			 				NotificationACK();
						}
					}
					catch (Exception e)
					{
						mHandler.obtainMessage(18, BarcodeBuffer.length, -1, BarcodeBuffer).sendToTarget();
									
						Protocol.Notification_NID = buffer[4];
						Protocol.Notification_RC = 1;
						if(!mACKEnable) 
						{
							 NotificationACK();
						}
					}						
					break;
					
				// NID 0x06 posts code 21 on both paths, with return code 0 or 1 for the ACK.
				case 0x06:
					try
					{			 				
			 			for(int i = 0; i < SendCommandCnt-2; i++) 
			 			{
			 				BarcodeBuffer[i] = buffer[i+5];
			 			}
			 			mHandler.obtainMessage(21, BarcodeBuffer.length, -1, BarcodeBuffer).sendToTarget();					
			 			Protocol.Notification_NID = buffer[4];					
			 			Protocol.Notification_RC = 0;
						if(!mACKEnable)
						{
			 				NotificationACK();
						}
					}
					catch (Exception e)
					{
						mHandler.obtainMessage(21, BarcodeBuffer.length, -1, BarcodeBuffer).sendToTarget();
									
						Protocol.Notification_NID = buffer[4];
						Protocol.Notification_RC = 1;
						if(!mACKEnable) 
						{
							 NotificationACK();
						}
					}						
					break;
				}
				// Ends the notification case so control does not fall into the reply handling.
				break;
			case 0x52:		// response
				try 
				{
					// The checksum is recomputed over the whole received buffer.
					CheckLRC = Protocol.LRCCalculator(buffer);
					
					// When Protocol.LRCCalcEnable is off, replies are processed without any
					// checksum test.
					if(Protocol.LRCCalcEnable) 
					{
						// The stored LRC is read at LL + HL*256 + 4: LL 4 and HL 0 point at index
						// 8, the last byte of a nine-byte reply.
						if(buffer[(buffer[1] & 0xFF) + ((buffer[2] & 0xFF)*256) + 4] == CheckLRC) 
						{
							ProcessPacketData(buffer);
						} 
						else 
						{
							// A mismatch drops the reply and posts code 10, so any poller waiting
							// on it runs to its timeout.
							mHandler.obtainMessage(10, -1, -1, null).sendToTarget();
						}
					} 
					else 
					{
						// Unchecked replies go straight to the dispatcher.
						ProcessPacketData(buffer);
					}
				} 
				catch(Exception e)
				{ 
					// An exception, such as an index past the buffer end, is reported as code 10
					// as well.
					mHandler.obtainMessage(10, -1, -1, null).sendToTarget();
				}
				break;
		}
	}
	
	/**
	 * Stores a reply where its waiting method polls for it, keyed on command byte 4 and parameter
	 * byte 5. Payloads start at index 7, after the result byte at 6, and are LL - 4 bytes long: LL
	 * 10 gives 6 bytes at indexes 7 to 12.
	 */
	private static void ProcessPacketData(byte[] PacketData) {
		int LL = 0;
		int HL = 0;
		
		// PacketData[4] = command, PacketData[5] = parameter
		if((PacketData[5] == 0x0B) & (PacketData[4] == 0x20)) 
		{
			// LL counts 0x52, CMD, PARA and the result byte, so subtracting 4 leaves the payload
			// length.
			byte[] GetMACAdress = new byte[PacketData[1] - 4];
			for(int i = 0; i < PacketData[1] - 4; i++) 
			{
				GetMACAdress[i] = PacketData[i+7];
			}			
			Protocol.BLUETOOTH_GetMACAdress = GetMACAdress;
		}
		else if((PacketData[5] == 0x0C) & (PacketData[4] == 0x20)) 
		{
			byte[] GetFirmwareVersion = new byte[PacketData[1] - 4];
			for(int i = 0; i < PacketData[1] - 4; i++) 
			{
				GetFirmwareVersion[i] = PacketData[i+7];
			}			
			Protocol.BLUETOOTH_GetFirmwareVersion = GetFirmwareVersion;
		}
		else if((PacketData[5] == 0x04) & (PacketData[4] == 0x64)) 
		{
			byte[] GetDeviceFirmwareVersion = new byte[PacketData[1] - 4];
			for(int i=0; i < PacketData[1] - 4; i++) 
			{
				GetDeviceFirmwareVersion[i] = PacketData[i+7];
			}			
			Protocol.SYSTEM_GetDeviceFirmwareVersion = GetDeviceFirmwareVersion;
		}
		else if((PacketData[5] == 0x05) & (PacketData[4] == 0x64)) 
		{
			byte[] GetDeviceSerialNumber = new byte[PacketData[1] - 4];
			for(int i=0; i < PacketData[1] - 4; i++) 
			{
				GetDeviceSerialNumber[i] = PacketData[i+7];
			}			
			Protocol.SYSTEM_GetDeviceSerialNumber = GetDeviceSerialNumber;
		}
		else if((PacketData[5] == 0x02) & (PacketData[4] == 0x6A)) 
		{
			// Stored for command 0x6A, parameter 0x02 in its own Protocol field, using the same LL
			// - 4 payload rule.
			byte[] GetScannerSerialNumber = new byte[PacketData[1] - 4];
			for(int i=0; i < PacketData[1] - 4; i++) 
			{
				GetScannerSerialNumber[i] = PacketData[i+7];
			}			
			Protocol.SYSTEM_GetScannerSerialNumber = GetScannerSerialNumber;
		}
		else if((PacketData[5] == 0x04) & (PacketData[4] == 0x6A)) 
		{
			byte[] GetPartNumber = new byte[PacketData[1] - 4];
			for(int i=0; i < PacketData[1] - 4; i++) 
			{
				GetPartNumber[i] = PacketData[i+7];
			}			
			Protocol.SYSTEM_GetPartNumber = GetPartNumber;
		}
		else if((PacketData[5] == 0x06) & (PacketData[4] == 0x6A)) 
		{
			byte[] GetBoardSerialNumber = new byte[PacketData[1] - 4];
			for(int i=0; i < PacketData[1] - 4; i++) 
			{
				GetBoardSerialNumber[i] = PacketData[i+7];
			}			
			Protocol.SYSTEM_GetBoardSerialNumber = GetBoardSerialNumber;
		}		
		else if((PacketData[5] == 0x02) & (PacketData[4] == 0x6C)) 
		{			
			// This reply can exceed 255 bytes, so its length uses LL, made unsigned, together with
			// HL.
			HL = PacketData[2];
			
			if(PacketData[1] < 0) 
				LL = PacketData[1] + 256;
			else 
				LL = PacketData[1];
			
			// 300 payload bytes arrive as LL 48 and HL 1, and 1*256 + 48 - 4 = 300.
			byte[] GetExportSettings = new byte[HL*256 + LL - 4];
			for(int i=0; i < HL*256 + LL - 4; i++) 
			{
				GetExportSettings[i] = PacketData[i+7];
			}			
			Protocol.SYSTEM_GetExportSettings = GetExportSettings;			
		}
		else if((PacketData[5] == 0x03) & (PacketData[4] == 0x40)) 
		{
			byte[] NFCGetFirmwareVersion = new byte[PacketData[1] - 4];
			for(int i=0; i < PacketData[1] - 4; i++) 
			{
				NFCGetFirmwareVersion[i] = PacketData[i+7];
			}			
			Protocol.NFC_GetFirmwareVersion = NFCGetFirmwareVersion;
		}
		else if((PacketData[5] == 0x01) & (PacketData[4] == 0x41)) 
		{
			byte[] NFCDetectInfo = new byte[PacketData[1] - 4];
			for(int i=0; i < PacketData[1] - 4; i++) 
			{
				NFCDetectInfo[i] = PacketData[i+7];
			}			
			Protocol.NFC_DetectInfo = NFCDetectInfo;
		}
		else if((PacketData[5] == 0x04) & (PacketData[4] == 0x42)) 
		{
			byte[] NFCReadBlock = new byte[PacketData[1] - 4];
			for(int i=0; i < PacketData[1] - 4; i++) 
			{
				NFCReadBlock[i] = PacketData[i+7];
			}			
			Protocol.NFC_ReadBlcok = NFCReadBlock;
		}
		else if((PacketData[5] == 0x05) & (PacketData[4] == 0x42)) 
		{
			byte[] NFCReadSector = new byte[PacketData[1] - 4];
			for(int i=0; i < PacketData[1] - 4; i++) 
			{
				NFCReadSector[i] = PacketData[i+7];
			}			
			Protocol.NFC_ReadSector = NFCReadSector;
		}
		else if((PacketData[5] == 0x01) & (PacketData[4] == 0x43)) 
		{
			byte[] TypeAData = new byte[PacketData[1] - 4];
			for(int i=0; i < PacketData[1] - 4; i++) 
			{
				TypeAData[i] = PacketData[i+7];
			}			
			Protocol.NFC_TypeADataExchange = TypeAData;
		}
		else if((PacketData[5] == 0x01) & (PacketData[4] == 0x44)) 
		{
			byte[] TypeBData = new byte[PacketData[1] - 4];
			for(int i=0; i < PacketData[1] - 4; i++) 
			{
				TypeBData[i] = PacketData[i+7];
			}			
			Protocol.NFC_TypeBDataExchange = TypeBData;
		}
		
		else if((PacketData[5] == 0x0E) & (PacketData[4] == 0x64)) 
		{
			// Stored as a signed byte, so GetScannerType accepts only values from 1 to 127.
			Protocol.GetScannerType = PacketData[7];			
		}
		else if((PacketData[5] == 0x01) & (PacketData[4] == 0x60)) 
		{			
			// The two count bytes are stored raw; SysGetNumberOfStoredBarcodes combines them.
			byte[] newbyte = new byte[2];
			newbyte[0] = PacketData[7];
			newbyte[1] = PacketData[8];
			Protocol.GetNumberOfBarcodes = newbyte;
		}
		else if((PacketData[5] == 0x02) & (PacketData[4] == 0x60)) 
		{	
			// Free memory is assembled here rather than by its caller.
			int GetLineByte = 0;
			int secondbyte = 0;
					
			byte[] newbyte = new byte[2];
			newbyte[0] = PacketData[7];
			newbyte[1] = PacketData[8];
			GetLineByte = newbyte[0];
			secondbyte = newbyte[1];//as byte are signed in Java, .. so negative value
			
			// Negative signed bytes become 128 to 255.
			if(secondbyte <0)  secondbyte = secondbyte +256;
			if(GetLineByte <0)  GetLineByte = GetLineByte +256;
			
			// High byte first: 0x02 and 0x00 give 512.
			Protocol.GetFreeMemoryAvailable = GetLineByte*16*16 + secondbyte;						
		}		

		else if((PacketData[5] == 0x03) & (PacketData[4] == 0x64)) 
		{
			// The battery level is taken from byte 7 as a signed byte.
			Protocol.GetBattery = PacketData[7];			
		}				
		else if((PacketData[5] == 0x03) & (PacketData[4] == 0x6C)) 
		{
			// The reply to command 0x6C, parameter 0x03 switches Protocol.BatchMode on before its
			// result is stored.
			Protocol.BatchMode = 1;	
			Protocol.Response_Result = PacketData[6];			
		}
		else 
		{		
			// Every other reply only sets Response_Result from byte 6. ResponseMSG treats 0 as
			// accepted and 1 as rejected, and any other value leaves it waiting until its timeout.
			Protocol.Response_Result = PacketData[6];
		}
	}
	
	/**
	 * Sends an 8-byte acknowledgement: STX, LL 3, HL 0, type 0x41, NID, return code, ETX, LRC. The
	 * NID and return code come from Protocol.Notification_NID and Notification_RC, which
	 * PacketData sets just before calling.
	 */
	public static void NotificationACK() 
	{
		byte LL = 0x03;
		byte HL = 0x00;
		// Whatever NID the last handled notification left; NotiASCII does not update it.
		byte NID = Protocol.Notification_NID;
		byte[] buffer = new byte[8];
		byte LRC = 0x00;
			
		buffer[0] = 0x02;		
		Protocol.LL = LL;
		buffer[1] = Protocol.LL;
		Protocol.HL = HL;
		buffer[2] = Protocol.HL;
		
		// 0x41 marks the frame as an acknowledgement, unlike the 0x51 command frames.
		buffer[3] = 0x41;
		
		buffer[4] = NID;
		
		// Copied into Protocol.RC as well as into the frame.
		Protocol.RC = Protocol.Notification_RC;
		byte gRC = Protocol.RC;
		buffer[5] = gRC;	
		
		buffer[6] = 0x03;
		
		LRC = Protocol.LRCCalculator(buffer);
		buffer[7] = LRC;		
		
		// When not connected, nothing is sent and Notification_RC keeps its value.
		if(mBluetoothChatService.getState() == 3) 
		{
			mBluetoothChatService.write(buffer);
			
			// Resetting to -1 marks the return code as used.
			Protocol.Notification_RC = -1;
			
			try 
			{
				// Each sent ACK holds the calling thread for 200 ms; an interrupt only shortens
				// the pause.
				Thread.sleep(200);
			} 
			catch(InterruptedException e) 
			{
				
			}
		}
    }
	
	/**
	 * Builds the same ACK frame with NID fixed at 0x01 and the caller's return code, and records
	 * both in Protocol. Unlike NotificationACK, it leaves Notification_RC alone. Sends only when
	 * connected, then pauses 200 ms.
	 */
	public static void BarcodeAKCMessage(byte ACKMessage) 
	{
		byte LL = 0x03;
		byte HL = 0x00;
		byte NID = 0x01;
		byte[] buffer = new byte[8];		
		byte LRC = 0x00;
		
		buffer[0] = 0x02;
		Protocol.LL = LL;		
		buffer[1] = Protocol.LL;
		Protocol.HL = HL;
		buffer[2] = Protocol.HL;
		
		buffer[3] = 0x41;
		
		// Overwrites the shared NID, so a later automatic ACK also uses 0x01.
		Protocol.Notification_NID = NID;
		buffer[4] = NID;
		
		// The caller's byte goes into the frame unchanged.
		Protocol.RC = ACKMessage;
		byte gRC = Protocol.RC;
		buffer[5] = gRC;	
		
		buffer[6] = 0x03;
		
		LRC = Protocol.LRCCalculator(buffer);
		buffer[7] = LRC;		
		
		if(mBluetoothChatService.getState() == 3) 
		{
			mBluetoothChatService.write(buffer);
			
			try 
			{
				Thread.sleep(200);
			} 
			catch(InterruptedException e) 
			{
				
			}
		}
    }
	
	/**
	 * Same as BarcodeAKCMessage with NID 0x02: the caller's return code is sent, and
	 * Protocol.Notification_NID and Protocol.RC are updated.
	 */
	public static void NFCAKCMessage(byte ACKMessage) 
	{
		byte LL = 0x03;
		byte HL = 0x00;
		byte NID = 0x02;
		byte[] buffer = new byte[8];		
		byte LRC = 0x00;
		
		buffer[0] = 0x02;
		Protocol.LL = LL;		
		buffer[1] = Protocol.LL;
		Protocol.HL = HL;
		buffer[2] = Protocol.HL;
		
		buffer[3] = 0x41;
		
		// Overwrites the shared NID with 0x02.
		Protocol.Notification_NID = NID;
		buffer[4] = NID;
		
		Protocol.RC = ACKMessage;
		byte gRC = Protocol.RC;
		buffer[5] = gRC;	
		
		buffer[6] = 0x03;
		
		LRC = Protocol.LRCCalculator(buffer);
		buffer[7] = LRC;		
		
		if(mBluetoothChatService.getState() == 3) 
		{
			mBluetoothChatService.write(buffer);
			
			try 
			{
				Thread.sleep(200);
			} 
			catch(InterruptedException e) 
			{
				
			}
		}
    }
	
	// 0 = success, 1 = NACK, 2 = timeout
	private static int ResponseMSG(int Timeout)
	{
		// Spins, without sleeping, until Protocol.Response_Result holds 0 or 1, or until Timeout
		// ms pass. Any other value, such as the -1 reset, keeps it waiting.
		int result = 0;
		boolean TimeOut = false;
		long tick	= System.currentTimeMillis();
		
		while(true)
		{
            if((System.currentTimeMillis() - tick) <= Timeout)
			{
                // Only ProcessPacketData, running elsewhere, can change this field while the loop
                // spins.
                if(Protocol.Response_Result == 0)
				{
                    result = 0;
                    break;
				}
                else if(Protocol.Response_Result == 1)
				{
                    result = 1;
                    break;
				}
			}
			else
			{
				// Timeout leaves the loop with result 2.
				TimeOut = true;
				break;
			}									
        }
		if(TimeOut == true)
		{
			result = 2;
		}
		
        // A rejection is also posted to mHandler as code 7; a timeout posts nothing.
        switch(result)
		{
            case 1:
				mHandler.obtainMessage(7, -1, -1, null).sendToTarget();
				break;
        }        
		// Reset on every outcome so the next command waits for its own reply.
		Protocol.Response_Result = -1;   // Response Result Initialize
        return result;
    }
	
	// 0 = DLE ACK received, 1 = timeout
	private static int CheckDLEACK(int Timeout)
	{
		// Spins up to Timeout ms for Protocol.CheckDLEACK to become true. The flag is cleared on
		// both outcomes, so each acknowledgement satisfies one wait only.
		int result = 0;
		long tick = System.currentTimeMillis();
		
		while(true)
		{
			if((System.currentTimeMillis() - tick) <= Timeout)
			{
				// Set by code outside this class when the link-level acknowledgement arrives.
				if(Protocol.CheckDLEACK == true)
				{
					result = 0;
					break;
				}
			}
			else
			{
				result = 1;
				break;
			}
		}
		// Clearing also covers the timeout path, where the flag was already false.
		Protocol.CheckDLEACK = false;
		return result;
	}
	
	/**
	 * Every frame sent through here is preceded by NullSendWrite, which adds at least 200 ms per
	 * send.
	 */
	private static void BTWrite(byte[] buffer)
	{
		// The zero bytes go out before the real frame, on the same connection.
		NullSendWrite();		
		mBluetoothChatService.write(buffer);		
	}
	
	/**
	 * Writes five zero bytes and then pauses 200 ms. An interrupt only shortens the pause.
	 */
	private static void NullSendWrite()
	{
		// A new Java byte array is all zeros.
		byte[] Nullbuffer = new byte[5];
		
        mBluetoothChatService.write(Nullbuffer);
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {		
			
		}
	}
	/**
	 * Returns null for null or empty input; otherwise two lowercase digits per byte.
	 */
	private static String byteArrayToHex(byte[] ba) {
		
	    if (ba == null || ba.length == 0) 
	    {
	        return null;
	    }
	 
	    StringBuffer sb = new StringBuffer(ba.length * 2);
	    String hexNumber;
	    for (int x = 0; x < ba.length; x++) 
	    {
	        // Prefixing "0" and keeping the last two characters pads single digits: 0x0A gives
	        // "0a" and 0xFF gives "ff".
	        hexNumber = "0" + Integer.toHexString(0xff & ba[x]);
	 
	        sb.append(hexNumber.substring(hexNumber.length() - 2));
	    }
	    return sb.toString();
	}
	/**
	 * Uppercase hex using the nibble table: (byte)0xAB gives "AB". The char array is sized before
	 * the try, so a null array throws.
	 */
	private static String bytesToHex(byte[] bytes)
	{
		String GetText = null;
		char[] hexChars = new char[bytes.length * 2];
		try
		{
			for ( int j = 0; j < bytes.length; j++ ) 
			{
				int v = bytes[j] & 0xFF;
		        // v >>> 4 selects the high digit and v & 0x0F the low one.
		        hexChars[j * 2] = hexArray[v >>> 4];
		        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
			}
			GetText = new  String(hexChars);
		}catch(Exception e){}
		return GetText;		
	}
	/**
	 * Appends Integer.toHexString of each char without padding, so "AB" gives "4142", but a char
	 * below 16 gives one digit: a tab gives "9".
	 */
	private static String asciiToHex(String asciiValue)
	{
	    char[] chars = asciiValue.toCharArray();
	    StringBuffer hex = new StringBuffer();
	    for (int i = 0; i < chars.length; i++)
	    {
	        hex.append(Integer.toHexString((int) chars[i]));
	    }
	    return hex.toString();
	}
	/**
	 * Two hex digits per byte, high digit first: "0A1F" gives {0x0A, 0x1F}.
	 */
	private static byte[] hexStringToByteArray(String s)
	{
		int len = s.length();
		// Odd lengths still round down here; the loop below then fails on the unpaired last digit.
		byte[] data = new byte[len / 2];
		try
		{
			for (int i = 0; i < len; i += 2)
			{
				// An odd length makes charAt(i+1) throw on the last pair, and the catch returns
				// null. A non-hex character makes Character.digit return -1 and is not rejected.
				data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i+1), 16));
			}
		}catch(Exception e){	data = null;	}
	    return data;
	}	
}
