// Stands in for the scanner SDK's command result (not served by any registry).
package com.SynoLor.PMSyncService;

public enum Result {
    Success, Fail, NotConnected, NotSend
}
