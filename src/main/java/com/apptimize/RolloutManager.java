/*
 * Assigns this process's rollout bucket from the app key, an optional override file and the
 * environment checks, and keeps it in static state that the query methods read. assignBucket must
 * run first, because until then the bucket is e and every query returns false. Non-debuggable apps
 * without an override are bucketed by the low 28 bits of the key's UUID, so the same key always
 * lands in the same bucket.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class RolloutManager
{

    private static final String TAG = RolloutManager.class.getSimpleName();

    /**
     * Bucket e has value 0, and none of isActive, isOptedOut or isFullyEnabled is true for it.
     */
    private static RolloutBucket currentBucket = RolloutBucket.e;

    /**
     * e here means no override was found.
     */
    private static RolloutBucket overrideBucket = RolloutBucket.e;

    static public void assignBucket(Context context, String appKey, RolloutEnvironment checker)
    {
        // Set before anything else, so an early return leaves bucket g rather than the result of
        // an earlier call.
        currentBucket = RolloutBucket.g;

        loadOverrideBucket(context);

        UUID uuid;
        try {
            uuid = UUID.fromString(appKey);
        } catch (Exception e) {
            // A key that is not a UUID returns with bucket g, even if an override was loaded.
            return;
        }

        // Debuggable apps skip the random draw: they take the override if there is one, else c on
        // the newer platform, else g.
        if (checker.isDebuggable()) {
            if (overrideBucket != RolloutBucket.e) {
                currentBucket = overrideBucket;
            } else if (checker.isNougatOrLater()) {
                currentBucket = RolloutBucket.c;
            } else {
                currentBucket = RolloutBucket.g;
            }
        }
        else if (overrideBucket != RolloutBucket.e) {
            currentBucket = overrideBucket;
        }
        else if (checker.isNougatOrLater())
        {
            // On the newer platform the key takes c if its share is under 0.5, else j; a c key
            // whose share is also under 0.1 becomes d. Both checks read the same bits, so a share
            // of 0.05 ends in d, 0.3 in c and 0.7 in j.
            if (isInBucket(uuid,RolloutBucket.c)) {
                currentBucket = RolloutBucket.c;
            } else {
                currentBucket = RolloutBucket.j;
            }

            if(currentBucket == RolloutBucket.c && isInBucket(uuid,RolloutBucket.d)) {
                currentBucket = RolloutBucket.d;
            }
        }
        else if (isInBucket(uuid,RolloutBucket.a)) {
            currentBucket = RolloutBucket.a;
        }
        else if (isInBucket(uuid,RolloutBucket.d)) {
            currentBucket = RolloutBucket.d;
        }
        ApptimizeLogger.debug(TAG,strings[0] + currentBucket.getValue());
    }

    static public int getBucketValue() {
        return currentBucket.getValue();
    }

    static public boolean isActive() {
        // True only for buckets c and d.
        if (currentBucket == RolloutBucket.c || currentBucket == RolloutBucket.d)
        {
            return true;
        }
        return false;
    }

    static public boolean isOptedOut() {
        if (currentBucket == RolloutBucket.a)
        {
            return true;
        }
        return false;
    }

    static public boolean isFullyEnabled() {
        if (currentBucket == RolloutBucket.d)
        {
            return true;
        }
        return false;
    }

    static private boolean isInBucket(UUID uuid, RolloutBucket bucket) {

        // An override equal to the bucket counts as membership without looking at the key.
        if (overrideBucket == bucket) {
            return true;
        }

            // Lowest 28 bits of the UUID mapped onto [0, 1]
            long lowBits = (uuid.getLeastSignificantBits() & 0xFFFFFFF);
            // 268435455 is 2^28 - 1, so the share falls in [0, 1]; low bits 0x800000 (8388608)
            // give about 0.031, which is inside d's 0.1 and c's 0.5 but not a's 0.01.
            double normalizedLowBits = lowBits / 268435455.0;
            if (normalizedLowBits < bucket.getFraction()) {
                return true;
            }
            return false;

    }

    private static void loadOverrideBucket(Context context) {

        // Reset on every call, so a file removed since the last call clears the old override.
        overrideBucket = RolloutBucket.e;
        long overrideValue = overrideBucket.getValue();
        final String overrideText = TextFileReader.readTrimmed(new File(strings[2], strings[4]));
        if(overrideText != null)
        {
            try {
                // On a parse failure the value stays 0, which is e's value, so no override
                // applies.
                overrideValue = Long.parseLong(overrideText);
            } catch (Exception e) {
                ApptimizeLogger.debug(TAG,strings[3]+overrideText, e);
            }

        }
        RolloutBucket[] rolloutBuckets = RolloutBucket.values();
        // A number matching no bucket value, such as 9, leaves the override at e; "4" selects c.
        for (RolloutBucket bucket: rolloutBuckets) {
            if (bucket.getValue() == overrideValue) {
                overrideBucket = bucket;
                break;
            }
        }
        if(overrideText != null)
        {
            ApptimizeLogger.debug(TAG,strings[1] + overrideBucket.getValue());
        }
    }

    private static final String[] strings;

    static {
        // Each table entry is XORed character by character with a mask chosen by the position
        // modulo 5, then interned. Entries 2 and 4 give the directory and file name of the
        // override file, and entries 0, 1 and 3 prefix log messages.
        String[] encoded = {"", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 5) {
                    case 0:
                        mask = 106;
                        break;
                    case 1:
                        mask = 46;
                        break;
                    case 2:
                        mask = 14;
                        break;
                    case 3:
                        mask = 93;
                        break;
                    default:
                        mask = 3;
                        break;
                }
                chars[i] = (char) (chars[i] ^ mask);
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }

}
