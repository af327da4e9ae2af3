/*
 * Pairs a sent KDCCommand with a success flag and the raw reply bytes; the status starts false and
 * the reply null unless the three-argument constructor supplies them.
 */
package pelvatia.kdc.sdk;

class KDCCommandResult
{
    private KDCCommand _command;
    private boolean _status;
    private byte[] _rawResult;
    
    KDCCommandResult(KDCCommand command)
    {
        _command = command;
        _rawResult = null;
        _status = false;
    }
    
    KDCCommandResult(KDCCommand command, boolean status, byte[] rawResult)
    {
        _command = command;
        _rawResult = rawResult;
        _status = status;
    }
    
    KDCCommand GetCommand()
    {
        return _command;
    }
    
    void SetCommand(KDCCommand value)
    {
        _command = value;
    }
    
    boolean GetStatus()
    {
        return _status;
    }
    
    void setStatus(boolean value)
    {
        _status = value;
    }
    
    byte[] GetRawResult()
    {
        return _rawResult;
    }
    
    void SetRawResult(byte[] value)
    {
        _rawResult = value;
    }
    
    /**
     * Decodes the reply with the platform default charset and gives null when no reply bytes are
     * stored.
     */
    String GetResult()
    {
        if (_rawResult != null)
            return new String(_rawResult);
        else
            return null; 
    }
}
