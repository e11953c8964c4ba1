/*
 * Evaluation modes; DEFAULT is the only constant.
 */
package com.apptimize;

enum EvaluationMode {
    DEFAULT
}
