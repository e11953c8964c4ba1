/*
 * Callback that intercepts a reflected method call, given its receiver and one parameter.
 */
package com.apptimize;

import java.lang.reflect.Method;

interface MethodInterceptor {
    Object intercept(Method method, Object self, Object param);
}
