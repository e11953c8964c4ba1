/*
 * Static wrapper that turns off the Apptimize library.
 */
package com.apptimize;

public class vt
{
    /**
     * Needs no instance and only forwards the call.
     */
    public static void a()
    {
        Apptimize.disable();
    }

}
