/*
 * Builds what is sent to the device for one command: the command string, an optional parameter and
 * a '#' terminator. Each constructor formats its arguments into _param, writing integers as
 * lowercase hex. Only the byte-buffer form also keeps raw bytes, which are appended after the
 * text. GetCommandBytes and GetCommandWoTerminator encode the text with the platform default
 * charset.
 */
package pelvatia.kdc.sdk;

import java.util.Date;

class KDCCommand implements IKDCCommand
{
    public static final String TAG = "KDCCommand";
    /**
     * -1 marks a command built without an explicit wait time; only the timeout constructor and
     * SetWaitTime store other values.
     */
    public static final int DEFAULT_WAIT_TIME = -1;

    private String _command;
    private String _param;
    private byte[] _byteParam = null;
    private int _byteParamLength = 0;
    private int _waitTime;

    KDCCommand()
    {
        _command = null;
        _param = null;
        _byteParam = null;
        _waitTime = DEFAULT_WAIT_TIME;
    }
    
    KDCCommand(String command)
    {
        _command = command;
        _param = null;
        _waitTime = DEFAULT_WAIT_TIME;
    }
    
    KDCCommand(String command, int param)
    {
        _command = command;
        _param = Integer.toHexString(param);
        _waitTime = DEFAULT_WAIT_TIME;
    }
    
    KDCCommand(String command, int param1, int param2)
    {
        _command = command;
        // Two values are joined with ';', so 10 and 255 give "a;ff"; a negative value becomes
        // eight hex digits, as -1 gives "ffffffff".
        _param = String.format("%s;%s", Integer.toHexString(param1), Integer.toHexString(param2));
        _waitTime = DEFAULT_WAIT_TIME;
    }
    
    KDCCommand(String command, int param1, int param2, int param3)
    {
        _command = command;
        _param = String.format("%s#%s#%s", Integer.toHexString(param1), Integer.toHexString(param2), Integer.toHexString(param3));
        _waitTime = DEFAULT_WAIT_TIME;
    }

    KDCCommand(String command, int paramLength, String param)
    {
        _command = command;
        _param = String.format("%s#%s", Integer.toHexString(paramLength), param);
        _waitTime = DEFAULT_WAIT_TIME;
    }

    KDCCommand(String command, int paramLength, byte[] buffer)
    {
        _command = command;
        // The text already ends in '#' because the raw bytes follow it directly in
        // GetCommandBytes; paramLength must not exceed buffer.length or the copy there throws.
        _param = String.format("%s#", Integer.toHexString(paramLength));
        _byteParam = buffer;
        _byteParamLength = paramLength;
        _waitTime = DEFAULT_WAIT_TIME;
    }

    KDCCommand(String command, String param)
    {
        _command = command;
        _param = param;
        _waitTime = DEFAULT_WAIT_TIME;
    }
    
    KDCCommand(String command, String param, int timeout)
    {
        _command = command;
        _param = param;
        _waitTime = timeout;
    }
    
    KDCCommand(String command, Date param)
    {
        _command = command;
        _param = KDCConverter.ToString(param);
        _waitTime = DEFAULT_WAIT_TIME;
    }

    KDCCommand(String command, boolean value, int paramType)
    {
        _command = command;
        // paramType 0 sends the flag as "1" or "0"; any other value passes a 1 or 0 byte through
        // KDCConverter.ToHexString.
        if (paramType == 0)
            _param = (value) ? "1" : "0";
        else
            _param = KDCConverter.ToHexString((byte)((value) ? 1 : 0));
        _waitTime = DEFAULT_WAIT_TIME;
    }

    KDCCommand(String command, boolean value)
    {
        this(command, value, 0);
    }

    String GetCommand()
    {
        return _command;
    }

    void SetCommand(String sCommand)
    {
        _command = sCommand;
    }

    String GetParam()
    {
        return _param;
    }

    void SetParam(String param)
    {
        _param = param;
    }

    int GetWaitTime()
    {
        return _waitTime;
    }

    void SetWaitTime(int waitTime)
    {
        _waitTime = waitTime;
    }

    byte[] GetCommandBytes()
    {
        byte[] baCommand;

        if (_byteParam == null)
        {
            // With a param the terminator is added, so command "CMD" and param "a;ff" give
            // "CMDa;ff#"; without one only the command text is sent.
            baCommand = String.format("%s%s", _command, (_param == null) ? "" : String.format("%s#", _param)).getBytes();
        }
        else
        {
            byte[] baHeader = String.format("%s%s", _command, _param).getBytes();
            baCommand = new byte[baHeader.length + _byteParamLength];
            System.arraycopy(baHeader, 0, baCommand, 0, baHeader.length);
            System.arraycopy(_byteParam, 0, baCommand, baHeader.length, _byteParamLength);
        }

        return baCommand;
    }

    /**
     * Gives the same text without the added '#' and leaves out any raw byte buffer.
     */
    public byte[] GetCommandWoTerminator()
    {
        byte[] baCommand;

        baCommand = String.format("%s%s", _command, (_param == null) ? "" : _param).getBytes();

        return baCommand;
    }
}
