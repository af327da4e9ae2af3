/*
 * Reads or rewrites a network printer's configuration over TCP port 3318 as a fixed 624-byte
 * record. start copies the system name and SSID into the outer byte-array fields, launches a
 * ConfigurationThread and blocks on join until it ends. The worker connects, sends either an
 * 18-byte get command plus checksum or a full record built by setConfiguration, then reads the
 * reply and, for a get, unpacks it into those same fields through getConfiguration. The fields are
 * the state shared by caller and worker, so getSystemName and getSsid reflect the last successful
 * get or the last values set.
 */
package com.bixolon.android.library;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

public class ConfigurationTool {

	/**
	 * Log 출력을 위한 TAG
	 */
	private String TAG = "BXLSERVICE";
	
	/**
	 * 설정 변경 시작
	 * 
	 * @param ipAddress 연결할 네트워크 프린터의 아이피 주소
	 * @param isGetConfiguration 현재 설정 정보를 수신 받기를 원한다면 : true ,
	 * 			설정 정보를 변경하여 프린터로 전송하기를 원한다면 : false
	 * @param configurations false일 경우 사용되는 설정 값 (0 : systemname, 1 : ssid)
	 * @return 성공시 0, 실패시 오류 코드
	 */
	public synchronized int start(String ipAddress, boolean isGetConfiguration, String[] configurations)
	{
		// A worker left running by an earlier call is interrupted and dropped so that only the new
		// worker writes the shared fields and mConfigurationResult.
		if( mConfigurationThread != null && mConfigurationThread.isAlive() )
		{
			mConfigurationThread.interrupt();
			mConfigurationThread = null;
		}
		
		// A new thread is created on every call because a Java Thread can be started only once;
		// setAttribute must run before start so run sees the address and mode.
		mConfigurationThread = new ConfigurationThread();
		mConfigurationThread.setAttribute(ipAddress, isGetConfiguration);
		
		// In set mode every field other than the system name and SSID is sent as currently stored,
		// so those values come from an earlier get or stay at their zero defaults.
		if( isGetConfiguration == false )
		{
			// 리스트의 size가 적을 경우 .
			if( configurations == null || configurations.length < 2 )
				return 201;
			
			// SystemName
			byte[] SystemName = configurations[0].getBytes();
			// getBytes uses the platform default charset, so a multibyte name can be cut inside a
			// character at the 64-byte limit.
			int indexTemp = 0;
			
			// Copies at most 64 bytes; a longer name is silently truncated, e.g. "Printer1" fills
			// bytes 0 to 7.
			for( indexTemp = 0 ; indexTemp < SystemName.length && indexTemp < mSystemName.length ; indexTemp++ )
			{
				mSystemName[indexTemp] = SystemName[indexTemp];
			}
			
			// Continues from where the copy stopped and zero-fills the rest, so no bytes of a
			// longer earlier name survive; for "Printer1" bytes 8 to 63 become 0.
			for( ; indexTemp < mSystemName.length ; indexTemp++ )
			{
				mSystemName[indexTemp] = 0x00;
			}
			
			// SSID
			byte[] Ssid = configurations[1].getBytes();

			// Same copy-then-pad scheme for the 32-byte SSID field.
			for( indexTemp = 0 ; indexTemp < Ssid.length && indexTemp < mSsid.length ; indexTemp++ )
			{
				mSsid[indexTemp] = Ssid[indexTemp];
			}
			
			for( ; indexTemp < mSsid.length ; indexTemp++ )
			{
				mSsid[indexTemp] = 0x00;
			}
		}
		
		// The worker is started only after the fields are filled, so setConfiguration inside run
		// serializes the new values.
		mConfigurationThread.start();

		try {
			// The caller waits for the thread to finish and then returns mConfigurationResult.
			// The thread writes 0 on success, 401 on connect failure, 402 on
			// send failure and 403 on receive failure.
			mConfigurationThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();

			TextLog.log.o(TAG,e.toString());
		}
		
		// Read after join, whose happens-before edge makes the worker's write visible here.
		return mConfigurationResult;
	}
	
	/**
	 * 설정 정보 변경을 위한 쓰레드
	 *
	 */
	private class ConfigurationThread extends Thread 
	{
		
		/**
		 * 네트워크 프린터 연결을 위한 포트
		 */
		private final int PRINTER_PORT = 3318;
		/**
		 * 현재 설정 정보 요청 시 보낼 명령 문자열
		 */
		private final String GET_CONFIGURATION = "__[I_F]__[IF__GET]";
		/**
		 * 설정 정보 수신 시 수신 받은 문자열과 비교할 문자열
		 */
		private final String CURRENT_CONFIGURATION = "__[I_F]__[IF__CUR]";
		/**
		 * 변경된 설정 정보를 프린터에 전송할 문자열
		 */
		private final String SET_CONFIGURATION = "__[I_F]__[IF__SET]";
		/**
		 * 설정 정보 변경 완료 후 수신 되는 문자열
		 */
		private final String SUCCESS_MESSAGE = "__[I_F]__[IF__SUC]";
		
		/**
		 * 프린터의 아이피 주소
		 */
		private String mConnectIpAddress;
		/**
		 * true일 경우 현재 설정 정보를 프린터로부터 수신
		 * false일 경우 현재 설정 정보를 수정하여 프린터로 전송
		 */
		private boolean mIsGetConfiguration = false;

		private short toUnsigned(byte b)
        {
			return (short) (b & 0xff);
		}
		
		private int toUnsigned(short s)
        {
			return 0x0000ffff & s;
		}
		
		private long toUnsigned(int i)
        {
			return i & 0xffffffffL;
		}
		
		/**
		 * Returns a 16-bit one's-complement sum of Data read as big-endian 16-bit words,
		 * byte-swapped and complemented; callers swap it back, so the wire bytes are the
		 * complement of the big-endian sum. Example: bytes 12 34 56 78 sum to 0x68AC, swap gives
		 * 0xAC68, complement 0x5397, and after reverseBytes the caller writes 97 53. Any exception
		 * is logged and 0 is returned.
		 */
		private short Checksum(byte[] Data, int DataLength)
		{
			try
			{
				short[] data = new short[ DataLength ];
	
				for( int i = 0 ; i < DataLength ; i++ )
				{
					// Widening through toUnsigned keeps bytes 0x80 to 0xFF positive, so 0xFF adds
					// 255 rather than -1.
					data[i] = toUnsigned(Data[i]);
				}
				
				int iLength = DataLength;
				if( (iLength % 2) == 1 )
				{
					iLength = iLength + 1;
				}
				
				long long_sum = 0x00;
				int iIndex = 0x0000;
				
				// 2바이트씩 상위 바이트 우선으로 합산
				while( iLength > 1 )
				{
					// Builds each word as high byte << 8 OR low byte; the short cast can go
					// negative, so toUnsigned masks it back to 0 to 0xFFFF.
					int temp = toUnsigned( (short) (data[iIndex++] << 8) );
					short temp2 = data[iIndex++];
					long_sum += toUnsigned( (int) (temp | temp2) );
					iLength = iLength - 2;
				}
				
				if( iLength > 0 )
				{
					long_sum = long_sum + toUnsigned( (short) (data[iIndex] << 8) );
				}
				// Folds carries above 16 bits back into the low word, e.g. 0xFFFF + 0x0002 =
				// 0x10001 becomes 0x0001 + 0x1 = 0x0002.
				long_sum = toUnsigned((int) ((long_sum >> 16) + (long_sum & 0x0000ffffl)));
				
				/**************************	1의 보수 연산 수행	**************************/
				if( (long_sum & ~0x0000ffffl) != 0x0000000000000000l)
				{
					// A second fold covers a carry produced by the first one.
					long_sum = toUnsigned((int) ((long_sum >> 16) + (long_sum & 0x0000ffffl)));
				}
				
				// 상위/하위 바이트 교환
				long_sum = ((long_sum & 0x0000ff00l) >> 8) | ((long_sum & 0x000000ffl) << 8);
				
				while( (long_sum >> 16) != 0 )
				{
					long_sum = (long_sum & 0x0000ffffl) + (long_sum >> 16);
				}
				
				return (short) (~long_sum & 0x0000ffffl);
			}
			catch( Exception e )
			{
				e.printStackTrace();

				TextLog.log.o(TAG,e.toString());
			}
			
			return 0;
		}
		
		private void setAttribute(String connectIpAddress, boolean isGetConfiguration)
		{
			mConnectIpAddress = connectIpAddress;
			mIsGetConfiguration = isGetConfiguration;
		}
		
		@Override
		public void run()
		{
			Socket printerSocket;
			
			try
			{
				InetAddress printerAddress = InetAddress.getByName(mConnectIpAddress);
				printerSocket = new Socket( printerAddress, PRINTER_PORT );
			}
			catch( IOException e )
			{
				mConfigurationResult = 401;
				TextLog.log.o(TAG,e.toString());
				
				return;
			}
			
			try 
			{
				ByteBuffer byteBufferCondition;
				
				if(mIsGetConfiguration)
				{
					// SendData를 만들고 byte형태로 변경 해주는 부분
					byteBufferCondition = ByteBuffer.allocate(20);	// 명령 문자열 18바이트 + 체크섬 2바이트
					byteBufferCondition.put(GET_CONFIGURATION.getBytes());
					
					// Computed over the whole 20-byte buffer while its last two bytes are still
					// zero, so only the 18 command bytes affect the sum.
					short Check = Checksum( byteBufferCondition.array(), byteBufferCondition.capacity() );
				
					// Swapping undoes the byte swap inside Checksum before the big-endian putShort
					// fills bytes 18 and 19.
					Check = Short.reverseBytes(Check);
					byteBufferCondition.putShort( Check );
				}
				else
				{
					// 624 bytes, filled to capacity by setConfiguration.
					byteBufferCondition = ByteBuffer.allocate( getConfigurationSize() );
					
					setConfiguration(byteBufferCondition);
				}
				
				// 보낼 데이터가 담긴 어레이 비트를 이용해 데이터 전송
				DataOutputStream printerStream = new DataOutputStream( printerSocket.getOutputStream() );
				// Sends the whole backing array in one write, so the buffer must be completely
				// filled first.
				printerStream.write( byteBufferCondition.array() );
			}
			catch( IOException e ) 
			{
				mConfigurationResult = 402;
				TextLog.log.o(TAG,e.toString());
				
				return;
			}
			
			try 
			{
				// Receive Data 
				DataInputStream inputStream = new DataInputStream( printerSocket.getInputStream() );
				// The buffer is always the full record size, so a reply longer than expected is
				// still accepted up to 624 bytes.
				byte[] receiveMessage = new byte[getConfigurationSize()];
				int receiveLength = 0;
				
				int defaultLength = getConfigurationSize();
				if( mIsGetConfiguration == false )
				{
					// A set reply is only the 18-byte success string plus two bytes, so 20 bytes
					// are awaited instead of 624.
					defaultLength = 20;
				}
				
				// A single read may return fewer bytes than sent, so reading loops until at least
				// defaultLength bytes have arrived; end of stream becomes an IOException and
				// result 403.
				while( receiveLength < defaultLength )
				{
					int readLength = inputStream.read( receiveMessage, receiveLength, receiveMessage.length - receiveLength );
					if( readLength < 0 )
					{
						throw new IOException("Connection closed");
					}
					receiveLength = receiveLength + readLength;
				}
				printerSocket.close();

				// Only the first 18 bytes, the header length, are compared with the expected reply
				// string.
				String strCompare = new String( receiveMessage, 0, mConfigurationCurrentValue.length );
				
				if( mIsGetConfiguration == true && strCompare.equals( CURRENT_CONFIGURATION ) )
				{
					ByteBuffer byteBufferCondition = ByteBuffer.wrap( receiveMessage );
					getConfiguration( byteBufferCondition );
					mConfigurationResult = 0;
					
					return;
				}
				else if( mIsGetConfiguration == false && strCompare.equals( SUCCESS_MESSAGE ) )
				{
					mConfigurationResult = 0;
					
					return;
				}
				else
				{
					mConfigurationResult = 403;
				}
			} 
			catch( IOException e ) 
			{
				mConfigurationResult = 403;
				TextLog.log.o(TAG,e.toString());
			}			
		}
		
		/**
		 * Fields are read in exactly the order setConfiguration writes them and
		 * getConfigurationSize counts them, consuming 622 bytes; the trailing 2 checksum bytes are
		 * left unread.
		 */
		private void getConfiguration( ByteBuffer byteBufferCondition )
		{
			byteBufferCondition.get(mConfigurationCurrentValue);
			byteBufferCondition.get(mSystemName);
			mRegion = byteBufferCondition.get();
			mNetworkMode = byteBufferCondition.get();
			mIpConfigMode = byteBufferCondition.get();
			byteBufferCondition.get(mIpAddress);
			byteBufferCondition.get(mSubNetMask);
			byteBufferCondition.get(mGateway);
			byteBufferCondition.get(mSsid);
			mAuthMode = byteBufferCondition.get();
			mCryptoMode = byteBufferCondition.get();
			byteBufferCondition.get(mWebKey0);
			byteBufferCondition.get(mWebKey1);
			byteBufferCondition.get(mWebKey2);
			byteBufferCondition.get(mWebKey3);
			byteBufferCondition.get(mPskKey);
			mAdhocChannel = byteBufferCondition.get();
			mEapMode = byteBufferCondition.get();
			byteBufferCondition.get(mEapId);
			byteBufferCondition.get(mEapPassword);
			byteBufferCondition.get(mUserName);
			byteBufferCondition.get(mUserPassword);
			byteBufferCondition.get(mPrinterPort);
			mDummy1 = byteBufferCondition.get();
			byteBufferCondition.get(mSysContact);
			byteBufferCondition.get(mSysLocation);
			mIpDefaultTtl = byteBufferCondition.get();
			mDummy2 = byteBufferCondition.get();
			mIsWebSsl = byteBufferCondition.get();
			mIsTelnet = byteBufferCondition.get();
			mIsFtp = byteBufferCondition.get();
			mIsSnmp = byteBufferCondition.get();
			mIsSnmpTrap = byteBufferCondition.get();
			byteBufferCondition.get(mSnmpSetCommunity);
			byteBufferCondition.get(mSnmpGetCommunity);
			byteBufferCondition.get(mSnmpTrapCommunity);
			byteBufferCondition.get(mTrapIp);
			byteBufferCondition.get(mInactivityTime);
		}
		
		private void setConfiguration(ByteBuffer byteBufferCondition)
		{
			// The 18-byte set header takes the slot that mConfigurationCurrentValue occupies in a
			// received record, keeping both layouts aligned.
			byteBufferCondition.put(SET_CONFIGURATION.getBytes());
			byteBufferCondition.put(mSystemName);
			byteBufferCondition.put(mRegion);
			byteBufferCondition.put(mNetworkMode);
			byteBufferCondition.put(mIpConfigMode);
			byteBufferCondition.put(mIpAddress);
			byteBufferCondition.put(mSubNetMask);
			byteBufferCondition.put(mGateway);
			byteBufferCondition.put(mSsid);
			byteBufferCondition.put(mAuthMode);
			byteBufferCondition.put(mCryptoMode);
			byteBufferCondition.put(mWebKey0);
			byteBufferCondition.put(mWebKey1);
			byteBufferCondition.put(mWebKey2);
			byteBufferCondition.put(mWebKey3);
			byteBufferCondition.put(mPskKey);
			byteBufferCondition.put(mAdhocChannel);
			byteBufferCondition.put(mEapMode);
			byteBufferCondition.put(mEapId);
			byteBufferCondition.put(mEapPassword);
			byteBufferCondition.put(mUserName);
			byteBufferCondition.put(mUserPassword);
			byteBufferCondition.put(mPrinterPort);
			byteBufferCondition.put(mDummy1);
			byteBufferCondition.put(mSysContact);
			byteBufferCondition.put(mSysLocation);
			byteBufferCondition.put(mIpDefaultTtl);
			byteBufferCondition.put(mDummy2);
			byteBufferCondition.put(mIsWebSsl);
			byteBufferCondition.put(mIsTelnet);
			byteBufferCondition.put(mIsFtp);
			byteBufferCondition.put(mIsSnmp);
			byteBufferCondition.put(mIsSnmpTrap);
			byteBufferCondition.put(mSnmpSetCommunity);
			byteBufferCondition.put(mSnmpGetCommunity);
			byteBufferCondition.put(mSnmpTrapCommunity);
			byteBufferCondition.put(mTrapIp);
			byteBufferCondition.put(mInactivityTime);
			
			// As with the get command, the checksum covers the full record while its last two
			// bytes are still zero, then fills them.
			short Check = Checksum( byteBufferCondition.array(), byteBufferCondition.capacity() );
			
			Check = Short.reverseBytes(Check);
			byteBufferCondition.putShort( Check );
		}
	}
	
	/**
	 * 설정 정보 변경과 관련된 옵션의 설정 정보 값을 가지고 있는 배열
	 * 설정 정보 수신 시 확인을 위한 문자열을 저장 
	 */
	private byte[] mConfigurationCurrentValue = new byte[18];
	/**
	 * 프린터명을 가지고 있는 문자열
	 */
	private byte[] mSystemName = new byte[64];
	private byte mRegion;
	private byte mNetworkMode;
	private byte mIpConfigMode;
	private byte[] mIpAddress = new byte[4];
	private byte[] mSubNetMask = new byte[4];
	private byte[] mGateway = new byte[4];
	/**
	 * SSID 
	 */
	private byte[] mSsid = new byte[32];
	private byte mAuthMode;
	private byte mCryptoMode;
	private byte[] mWebKey0 = new byte[26];
	private byte[] mWebKey1 = new byte[26];
	private byte[] mWebKey2 = new byte[26];
	private byte[] mWebKey3 = new byte[26];
	private byte[] mPskKey = new byte[64];
	private byte mAdhocChannel;
	private byte mEapMode;
	private byte[] mEapId = new byte[32];
	private byte[] mEapPassword = new byte[32];
	private byte[] mUserName = new byte[32];
	private byte[] mUserPassword = new byte[32];
	private byte[] mPrinterPort = new byte[2];
	private byte mDummy1;
	private byte[] mSysContact = new byte[64];
	private byte[] mSysLocation = new byte[64];
	private byte mIpDefaultTtl;
	private byte mDummy2;
	private byte mIsWebSsl;
	private byte mIsTelnet;
	private byte mIsFtp;
	private byte mIsSnmp;
	private byte mIsSnmpTrap;
	private byte[] mSnmpSetCommunity = new byte[16];
	private byte[] mSnmpGetCommunity = new byte[16];
	private byte[] mSnmpTrapCommunity = new byte[16];
	private byte[] mTrapIp = new byte[4];
	private byte[] mInactivityTime = new byte[3];
	private byte[] mCheckSum = new byte[2];
	
	private int mConfigurationResult;
	private ConfigurationThread mConfigurationThread;
	
	/**
	 * Sums to 624 bytes: 18 header, 64 name, 12 address bytes, 32 SSID, 104 web keys, 64 PSK, 128
	 * for the four 32-byte credentials, 128 contact and location, 48 communities, 4 trap IP, 3
	 * inactivity time, 2 checksum and 17 single-byte fields, plus 2 port bytes.
	 */
	private int getConfigurationSize()
	{
	     return 
	    		 mConfigurationCurrentValue.length + mSystemName.length + 1 + 1 + 1 + 
	    		 mIpAddress.length + mSubNetMask.length + mGateway.length + mSsid.length + 1 + 1 + 
	    		 mWebKey0.length + mWebKey1.length + mWebKey2.length + mWebKey3.length + mPskKey.length + 1 + 1 + 
	    		 mEapId.length + mEapPassword.length + mUserName.length + mUserPassword.length + mPrinterPort.length + 1 + 
	    		 mSysContact.length + mSysLocation.length + 1 + 1 + 1 + 1 + 1 + 1 + 1 +
	    		 mSnmpSetCommunity.length + mSnmpGetCommunity.length + mSnmpTrapCommunity.length + mTrapIp.length + mInactivityTime.length +	
	    		 mCheckSum.length		 
	    		 ;
	}
	
	public String getSystemName() 
	{ 
		// trim strips the trailing zero padding, since NUL is below U+0020; the default charset
		// decodes the bytes.
		return new String(mSystemName).trim(); 
	}
	
	public String getSsid() 
	{
		return new String(mSsid).trim(); 
	}
	
	
}
