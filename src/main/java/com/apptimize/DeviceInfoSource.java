package com.apptimize;

class DeviceInfoSource implements ExtraSource {
    final DeviceInfo deviceInfo;

    DeviceInfoSource(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
