/*
 * Callback that visits one ExperimentConfig and answers with a boolean.
 */
package com.apptimize;

interface EventVisitor {
    boolean visit(ExperimentConfig config);
}
