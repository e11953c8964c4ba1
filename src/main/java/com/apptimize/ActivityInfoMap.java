/*
 * Builds a string-keyed map describing one activity. The activity class name goes under a key the
 * caller chooses, and the parent activity's class name and a page adapter position are added under
 * fixed keys from the strings table only when they are supplied. The constructor arguments are
 * also kept as fields.
 */
package com.apptimize;

import java.util.HashMap;

final class ActivityInfoMap extends HashMap<String, Object> {
    final String classKey;
    final Class classValue;
    final Class parentActivityClass;
    final Integer pageAdapterPosition;
    /**
     * Fixed map keys, decoded once at class load: index 0 is the parent-class key and index 1 is
     * the position key.
     */
    private static final String[] strings = {
            decode(""), decode("")
    };

    ActivityInfoMap(String classKey, Class classValue, Class parentActivityClass, Integer pageAdapterPosition) {
        this.classKey = classKey;
        this.classValue = classValue;
        this.parentActivityClass = parentActivityClass;
        this.pageAdapterPosition = pageAdapterPosition;

        // classValue must be non-null, since its name is read unconditionally.
        put(classKey, classValue.getName());
        if (parentActivityClass != null) {
            put(strings[0], parentActivityClass.getName());
        }
        if (pageAdapterPosition != null) {
            put(strings[1], pageAdapterPosition);
        }
    }

    // XOR-decodes an encoded literal.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int pos = 0;
        while (pos < chars.length) {
            int mask;
            switch (pos % 5) {
                case 0:
                    mask = 51;
                    break;
                case 1:
                    mask = 53;
                    break;
                case 2:
                    mask = 33;
                    break;
                case 3:
                    mask = 51;
                    break;
                default:
                    mask = 90;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
            pos++;
        }
        return new String(chars).intern();
    }
}
