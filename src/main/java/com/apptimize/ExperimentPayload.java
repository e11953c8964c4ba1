/*
 * Gives a session id and a list of upload target strings.
 */
package com.apptimize;

import java.util.List;

interface ExperimentPayload {
    int getSessionId();

    List<String> getUploadTargets();
}
