package com.apptimize;

import java.util.HashMap;
import java.util.Map;

// The variant each test enrolled this user in, and when each test was first seen.
class EnrollmentStore {
    private final Map<Long, Integer> enrolled = new HashMap<Long, Integer>();
    private final Map<Long, Long> startTimes = new HashMap<Long, Long>();

    // forgets tests that left the configuration and dates the ones that joined it
    synchronized void update(Configuration config) {
        enrolled.keySet().retainAll(config.getActiveIds());
        startTimes.keySet().retainAll(config.getActiveIds());
        for (Long id : config.getActiveIds()) {
            if (!startTimes.containsKey(id)) {
                startTimes.put(id, System.currentTimeMillis());
            }
        }
    }

    // true when this is the first run of the test in this variant
    synchronized boolean enroll(long testId, int variantId) {
        Integer old = enrolled.put(testId, variantId);
        return old == null || old != variantId;
    }

    synchronized Map<Long, Long> getStartTimes() {
        return new HashMap<Long, Long>(startTimes);
    }

    synchronized boolean getParticipation(long testId) {
        return enrolled.containsKey(testId);
    }
}
