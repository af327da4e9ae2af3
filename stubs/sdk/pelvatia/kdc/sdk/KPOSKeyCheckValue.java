// Stands in for the KDC scanner SDK's key check value (not served by any registry); KPOSResult
// only keeps a list of them.
package pelvatia.kdc.sdk;

public class KPOSKeyCheckValue {
}
