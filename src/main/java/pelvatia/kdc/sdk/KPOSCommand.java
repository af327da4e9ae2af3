/*
 * Builds a request frame from a 2-byte command code and optional parameter bytes: header, 2-byte
 * total length, 4 reserved bytes, command, parameters, then a CRC over everything before it. Each
 * GetCommandBytes call builds a fresh frame from the fields the constructors set.
 */
package pelvatia.kdc.sdk;

class KPOSCommand extends KDCCommand
{
    private byte[] _bcommand = null;
    private byte[] _bparam = null;

    KPOSCommand(byte[] command)
    {
        _bcommand = command;
        _bparam = null;
    }

    KPOSCommand(byte[] command, byte[] param)
    {
        _bcommand = command;
        _bparam = param;
    }

    @Override
    byte[] GetCommandBytes()
    {
        byte[] command = null;
        // 12 covers header, length, reserved, command and CRC (2+2+4+2+2); a 5-byte parameter
        // gives a 17-byte frame.
        short totalSize = 12;
        int offset = 0;

        if(_bparam!=null)
        {
            totalSize+=_bparam.length;
        }

        command = new byte[totalSize];

        // stx
        System.arraycopy(KPOSConstants.HEADER_REQ_BYTES, 0, command, offset, 2);
        offset += 2;

        // The length field counts the whole frame, including header and CRC.
        byte[] commandLenBytes = KDCConverter.To2ByteArray(totalSize);
        System.arraycopy(commandLenBytes, 0, command, offset, 2);
        offset += 2;

        // reserved
        System.arraycopy(KPOSConstants.RESERVED_4BYTES, 0, command, offset, 4);
        offset += 4;

        // command
        System.arraycopy(_bcommand, 0, command, offset, 2);
        offset += 2;

        if(_bparam!=null)
        {
            System.arraycopy(_bparam, 0, command, offset, _bparam.length);
            offset += _bparam.length;
        }

        // offset now points at the last two bytes, so the CRC covers bytes 0..offset-1, which is
        // 10 bytes when there is no parameter, and is written to positions 10 and 11.
        short crc16 =  KDCUtils.CalculateCRC16(command, offset);

        byte[] b_crc16 = KDCConverter.To2ByteArray(crc16);
        System.arraycopy(b_crc16, 0, command, offset, b_crc16.length);
        offset += 2;

        return command;
    }

}
