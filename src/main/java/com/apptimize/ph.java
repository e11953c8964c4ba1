package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class ph
{

    private static final String a = ph.class.getSimpleName();

    private static hp c = hp.e;

    private static hp b = hp.e;

    static public void a(Context context, String apptimizeAppKey, d5 checker)
    {
        c = hp.g;

        a(context);

        UUID uuid;
        try {
            uuid = UUID.fromString(apptimizeAppKey);
        } catch (Exception e) {
            return;
        }

        if (checker.b()) {
            if (b != hp.e) {
                c = b;
            } else if (checker.a()) {
                c = hp.c;
            } else {
                c = hp.g;
            }
        }
        else if (b != hp.e) {
            c = b;
        }
        else if (checker.a())
        {
            if (a(uuid,hp.c)) {
                c = hp.c;
            } else {
                c = hp.j;
            }

            if(c == hp.c && a(uuid,hp.d)) {
                c = hp.d;
            }
        }
        else if (a(uuid,hp.a)) {
            c = hp.a;
        }
        else if (a(uuid,hp.d)) {
            c = hp.d;
        }
        ApptimizeLogger.debug(a,d[0] + c.getValue());
    }

    static public int a() {
        return c.getValue();
    }

    static public boolean d() {
        if (c == hp.c || c == hp.d)
        {
            return true;
        }
        return false;
    }

    static public boolean b() {
        if (c == hp.a)
        {
            return true;
        }
        return false;
    }

    static public boolean c() {
        if (c == hp.d)
        {
            return true;
        }
        return false;
    }

    static private boolean a(UUID uuid, hp bucket) {

        if (b == bucket) {
            return true;
        }

            // Lowest 28 bits of the UUID mapped onto [0, 1]
            long lsb32 = (uuid.getLeastSignificantBits() & 0xFFFFFFF);
            double normalizedValueLsb32 = lsb32 / 268435455.0;
            if (normalizedValueLsb32 < bucket.getFraction()) {
                return true;
            }
            return false;

    }

    private static void a(Context context) {

        b = hp.e;
        long cachedBucketValue = b.getValue();
        final String rolloutStorageFile = o6.a(new File(d[2], d[4]));
        if(rolloutStorageFile != null)
        {
            try {
                cachedBucketValue = Long.parseLong(rolloutStorageFile);
            } catch (Exception e) {
                ApptimizeLogger.debug(a,d[3]+rolloutStorageFile, e);
            }

        }
        hp[] rolloutBuckets = hp.values();
        for (hp bucket: rolloutBuckets) {
            if (bucket.getValue() == cachedBucketValue) {
                b = bucket;
                break;
            }
        }
        if(rolloutStorageFile != null)
        {
            ApptimizeLogger.debug(a,d[1] + b.getValue());
        }
    }

    private static final String[] d;

    static {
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
        d = decoded;
    }

}
