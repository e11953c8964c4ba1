package com.apptimize;

// Rollout buckets: an id stored in the override file, and the share of app keys that fall in the bucket.
enum RolloutBucket {
    e(0, 0), g(1, 0), j(2, 0), a(3, 0.01), c(4, 0.5), d(5, 0.1);

    private final int value;
    private final double fraction;

    RolloutBucket(int value, double fraction) {
        this.value = value;
        this.fraction = fraction;
    }

    public int getValue() {
        return value;
    }

    public double getFraction() {
        return fraction;
    }
}
