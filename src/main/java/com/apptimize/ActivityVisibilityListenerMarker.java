/*
 * An empty final class with no fields, methods or constructors.
 */
package com.apptimize;

final class ActivityVisibilityListenerMarker {
}
