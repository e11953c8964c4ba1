package com.apptimize;

import java.lang.reflect.Method;

final class ReflectionUtil {
    // Finds a method declared by the class or one of its superclasses, whatever its access.
    static Method findMethod(Class<?> c, String name, Class<?>... argTypes) throws NoSuchMethodException {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                return k.getDeclaredMethod(name, argTypes);
            } catch (NoSuchMethodException e) {
            }
        }
        throw new NoSuchMethodException(name);
    }
}
