/*
 * Abstract Condition base for device checks; it passes null to Condition's constructor.
 */
package com.apptimize;

abstract class DeviceCondition extends Condition {
    DeviceCondition() {
        super(null);
    }
}
