package com.apptimize;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

// Offsets of the fields of a reflected method that the native hook code patches; -1 when unknown.
class MethodOffsetResolver {
    final int methodOffset = offset("");
    final int declaringClassOffset = offset("");
    final int accessFlagsOffset = offset("");
    final int entryPointOffset = offset("");
    final int dexMethodIndexOffset = offset("");

    private static int offset(String field) {
        try {
            Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            return (int) ((sun.misc.Unsafe) f.get(null)).objectFieldOffset(Method.class.getSuperclass().getDeclaredField(field));
        } catch (Exception e) {
            return -1;
        }
    }
}
