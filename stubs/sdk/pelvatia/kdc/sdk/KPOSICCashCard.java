// Stands in for the KDC scanner SDK's IC cash card data (not served by any registry): the fields
// that KPOSData cuts from a card event.
package pelvatia.kdc.sdk;

public class KPOSICCashCard {
    byte[] _issuer;
    byte[] _track3;
    byte[] _issuerSerialNumber;
    byte[] _bypassPIN;
    byte[] _encryptedData;

    KPOSICCashCard(byte[] issuer, byte[] track3, byte[] issuerSerialNumber, byte[] bypassPIN, byte[] encryptedData) {
        _issuer = issuer;
        _track3 = track3;
        _issuerSerialNumber = issuerSerialNumber;
        _bypassPIN = bypassPIN;
        _encryptedData = encryptedData;
    }
}
