/*
 * Empty interface used as the extra parameter type in ListenerDispatchAdapter's package-visible
 * constructor.
 */
package com.apptimize;

public interface Marker {

}
