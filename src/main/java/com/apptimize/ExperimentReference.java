/*
 * A final class whose only constructor takes a description and a name.
 */
package com.apptimize;

final class ExperimentReference {
    ExperimentReference(String description, String name) {
    }
}
