/*
 * Describes the connected scanner by reading the model from the third character of a ten-character
 * serial number and looking it up in ModelConfig. The capability queries all delegate to that
 * ModelConfig. The Bluetooth fields, firmware version, data format and handshake mode are filled
 * in by other package code after construction.
 */
package pelvatia.kdc.sdk;

import android.util.Log;

import pelvatia.kdc.sdk.KDCConstants.DataFormat;
import pelvatia.kdc.sdk.KDCConstants.ModelConfig;

public class KDCDeviceInfo {

	public static final String TAG = "KDCDeviceInfo";
	
	String _serialNumber = "";
	String _btName = "";
	String _btAddress = "";
	String _btFirmware ="";
	/**
	 * Unlike the other strings this starts as null, so it must be set before IsFirmwareVersionS is
	 * called.
	 */
	String _firmwareVersion;
	String _modelName = "";
	String _modelByte = "";
	DataFormat _dataFormat = DataFormat.PACKET_DATA;
	boolean _handshakeMode = false;

	
	private KDCConstants.ModelConfig _connectKDC = null;
	
	private static final ModelConfig[] _modelConfig = { ModelConfig.KDC100, ModelConfig.KDC200, ModelConfig.UNKNOWN, ModelConfig.KDC300, 
		ModelConfig.UNKNOWN, ModelConfig.KDC250, ModelConfig.KDC410, ModelConfig.KDC420, ModelConfig.KDC415, ModelConfig.KDC425,
		ModelConfig.KDC430, ModelConfig.UNKNOWN, ModelConfig.KDC350L, ModelConfig.KDC350C, ModelConfig.KDC450, ModelConfig.UNKNOWN,
		ModelConfig.UNKNOWN, ModelConfig.KDC350L2, ModelConfig.KDC350C2, ModelConfig.KDC415R2, ModelConfig.KDC425R2, ModelConfig.KDC411,
		ModelConfig.KDC421, ModelConfig.KDC350C2KT, ModelConfig.KDC20, ModelConfig.KDC20i, ModelConfig.KDC30, 
		ModelConfig.KDC30i, ModelConfig.KBMXP67, ModelConfig.KDC450UHF, ModelConfig.KDC350C2CDMA, ModelConfig.KDC350C2WiFi,
		ModelConfig.KDC500, ModelConfig.KDC500L, ModelConfig.KDC500C, ModelConfig.UNKNOWN 
	};
	
	/**
	 * A null serial, or one whose length is not 10, gives UNKNOWN and an empty serial. Otherwise
	 * "1234567890" gives model byte "3", and the first ModelConfig whose model number equals it
	 * wins. With no match the model is UNKNOWN, so _connectKDC is never null after construction.
	 */
	KDCDeviceInfo(String serialNumber)
	{
		Log.d(TAG,"KDCDeviceInfo");
		if( serialNumber == null || serialNumber.length() != 10)
		{
			Log.d(TAG,"KDCDeviceInfo:Invalid Serial Number:" + serialNumber);
			_connectKDC = ModelConfig.UNKNOWN;
			_modelByte = "";
		}
		else
		{
			_serialNumber = serialNumber;
			_modelByte = _serialNumber.substring(2,3);
			for (ModelConfig kdcConfig : ModelConfig.values()) {
				if(kdcConfig.GetModelNumber().equals(_modelByte) )
				{
					_connectKDC = kdcConfig;
					Log.d(TAG,"KDCDeviceInfo:Found model" + _connectKDC.GetModelName());
					return;
				}
			}
			_connectKDC = ModelConfig.UNKNOWN;
			Log.d(TAG,"KDCDeviceInfo:Found model" + _connectKDC.GetModelName());
		}
	}
	
	String ModelName()
	{
		return _connectKDC.GetModelName();
	}
	
	String FirmwareVersion()
	{
		return _firmwareVersion;
	}
	
	String SerialNumber()
	{
		return _serialNumber;
	}
	
	String BluetoothName()
	{
		return _btName;
	}
	
	String BluetoothAddress()
	{
		return _btAddress;
	}
	
	String BluetoothFirmware()
	{
		return _btFirmware;
	}
	
	/**
	 * Only KBMXP67 reports false; every other model, UNKNOWN included, counts as Bluetooth.
	 */
	boolean IsBluetooth()
	{
		if(_connectKDC == ModelConfig.KBMXP67)
			return false;
		else
			return true;
	}
	
	boolean IsModel2D()
	{
		return _connectKDC.Is2DModel();
	}
	
	boolean IsMSR()
	{
		return _connectKDC.IsMSR();
	}
	
	boolean IsNFC()
	{
		return _connectKDC.IsNFC();
	}
	
	boolean IsGPS()
	{
		return _connectKDC.IsGPS();
	}
	
	boolean IsUHF()
	{
		return _connectKDC.IsUHF();
	}
	
	boolean IsCDMA()
	{
		return _connectKDC.IsCDMA();
	}
	
	boolean IsWiFi()
	{
		return _connectKDC.IsWiFi();
	}
	
	boolean IsPOS()
	{
		return _connectKDC.IsPOS();
	}
	
	/**
	 * Compares one-character strings in order: a second character "2" needs a tenth character of
	 * "S" or later, such as "T", and a second character "3" needs a fourth character of "6" or
	 * later. A "2" version shorter than ten characters throws.
	 */
	boolean IsFirmwareVersionS()
	{
		if( (_firmwareVersion.substring(1,2).equals("2") && _firmwareVersion.substring(9,10).compareTo("S") >= 0)
			|| (_firmwareVersion.substring(1,2).equals("3") && _firmwareVersion.substring(3,4).compareTo("6") >= 0))
			return true;
		else
			return false;
	}
	
}
