/*
 * Packs one intercepted call's method, receiver, return value and arguments so it can run later as
 * a Callable.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

// One hooked call, handed to ReflectionGuard's dispatch.
class InvocationContext implements Callable<Object> {
    final Method method;
    final Object receiver;
    final Object retValue;
    final Object[] args;

    InvocationContext(Method method, Object receiver, Object retValue, Object[] args) {
        this.method = method;
        this.receiver = receiver;
        this.retValue = retValue;
        this.args = args;
    }

    @Override
    public Object call() {
        // Argument order differs from the constructor here: the receiver comes first, then the
        // method. The arguments array is passed as is.
        return ReflectionGuard.dispatchCall(receiver, method, retValue, args);
    }
}
