/*
 * The constructor keeps three of its thirteen arguments and drops the rest, so only the name,
 * variant name and participation can be read back.
 */
package com.apptimize;

import java.util.Date;

// What the app is told about one test the user is enrolled in.
public class ApptimizeTestInfo {
    private final String testName;
    private final String variantName;
    private final Object participation;

    ApptimizeTestInfo(String testName, Object groupId, Object testLabel, String variantName, Long testId,
                      Date enrolledDate, Date testStartedDate, Object participation, Object version,
                      int variantId, Integer previousExposure, String userId, String environmentKey) {
        this.testName = testName;
        this.variantName = variantName;
        this.participation = participation;
    }

    public String getTestName() {
        return testName;
    }

    public String getEnrolledVariantName() {
        return variantName;
    }

    public boolean userHasParticipated() {
        // True only for Boolean.TRUE; null, false, or the string "true" all give false.
        return Boolean.TRUE.equals(participation);
    }
}
