package com.apptimize;

// Start-up wait for metadata: the options giving the timeout and the reason logged when it runs out.
final class MetadataWaiter {
    final ApptimizeOptions options;
    final Exception reason;

    MetadataWaiter(ApptimizeOptions options, Exception reason) {
        this.options = options;
        this.reason = reason;
    }
}
