/*
 * Three dispatch choices: the default, a background thread, or the main thread.
 */
package com.apptimize;

enum DispatchMode {
    DEFAULT, BACKGROUND, MAIN_THREAD
}
