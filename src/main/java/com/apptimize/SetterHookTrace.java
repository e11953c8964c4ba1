/*
 * One global flag for setter-hook tracing; it stays false until some code sets it.
 */
package com.apptimize;

class SetterHookTrace {
    static boolean enabled;
}
