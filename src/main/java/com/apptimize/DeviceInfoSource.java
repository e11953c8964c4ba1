/*
 * ExtraSource implementation that is constructed from a DeviceInfo.
 */
package com.apptimize;

class DeviceInfoSource implements ExtraSource {
    DeviceInfoSource(DeviceInfo deviceInfo) {
    }
}
