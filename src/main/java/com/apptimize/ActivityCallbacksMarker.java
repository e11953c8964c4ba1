/*
 * Empty final class with no members and no behaviour of its own.
 */
package com.apptimize;

final class ActivityCallbacksMarker {
}
