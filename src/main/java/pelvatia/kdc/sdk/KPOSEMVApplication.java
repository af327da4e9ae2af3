/*
 * Holds one EMV application entry as an index, a priority and raw name bytes, with package-private
 * setters and public getters.
 */
package pelvatia.kdc.sdk;

public class KPOSEMVApplication {
    short   _index;
    short   _priority;
    byte[]  _name;

    public KPOSEMVApplication() {

    }

    public KPOSEMVApplication(short index, short priority, byte[] name) {
        _index = index;
        _priority = priority;
        _name = name;
    }

    void SetIndex(short index) {
        _index = index;
    }

    void SetPriority(short priority) {
        _priority = priority;
    }

    void SetName(byte[] name) {
        _name = name;
    }

    public short GetIndex() {
        return _index;
    }

    public short GetPriority() {
        return _priority;
    }

    /**
     * Builds the string with the platform default charset. With the no-argument constructor and no
     * SetName call, _name is null and this throws NullPointerException.
     */
    public String GetName() {
        return new String(_name);
    }
}
