// Stands in for the KDC scanner SDK's IC cash card account (not served by any registry): one
// account of the list that KPOSData parses, its index and its data bytes.
package pelvatia.kdc.sdk;

public class KPOSICCashAccount {
    short _index;
    byte[] _data;

    KPOSICCashAccount(short index, byte[] data) {
        _index = index;
        _data = data;
    }
}
