/*
 * Closed set of seven value kinds used to classify a value.
 */
package com.apptimize;

enum ValueType {
    SCALAR, LIST, SET, MAP, COMPOUND, STORE, UNKNOWN
}
