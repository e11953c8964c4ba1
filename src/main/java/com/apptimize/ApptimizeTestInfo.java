package com.apptimize;

import java.util.Date;

// What the app is told about one test the user is enrolled in.
public class ApptimizeTestInfo {
    private final String testName;
    private final Object groupId;
    private final Object testLabel;
    private final String variantName;
    private final Long testId;
    private final Date enrolledDate;
    private final Date testStartedDate;
    private final Object participation;
    private final Object version;
    private final int variantId;
    private final Integer previousExposure;
    private final String userId;
    private final String environmentKey;

    ApptimizeTestInfo(String testName, Object groupId, Object testLabel, String variantName, Long testId,
                      Date enrolledDate, Date testStartedDate, Object participation, Object version,
                      int variantId, Integer previousExposure, String userId, String environmentKey) {
        this.testName = testName;
        this.groupId = groupId;
        this.testLabel = testLabel;
        this.variantName = variantName;
        this.testId = testId;
        this.enrolledDate = enrolledDate;
        this.testStartedDate = testStartedDate;
        this.participation = participation;
        this.version = version;
        this.variantId = variantId;
        this.previousExposure = previousExposure;
        this.userId = userId;
        this.environmentKey = environmentKey;
    }

    public String getTestName() {
        return testName;
    }

    public String getEnrolledVariantName() {
        return variantName;
    }

    public boolean userHasParticipated() {
        return Boolean.TRUE.equals(participation);
    }
}
