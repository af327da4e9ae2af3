// Stands in for the KDC scanner SDK's command interface (not served by any registry); KDCCommand
// implements it and nothing calls through it.
package pelvatia.kdc.sdk;

interface IKDCCommand {
}
