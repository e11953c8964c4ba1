/*
 * Base for variable conditions; it passes null to Condition's constructor.
 */
package com.apptimize;

abstract class VariableCondition extends Condition {
    VariableCondition() {
        super(null);
    }
}
