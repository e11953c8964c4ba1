/*
 * Declaration order decides which scope wins in AttributeStore.query when names collide.
 */
package com.apptimize;

public enum AttributeKey {
    USER, SEGMENT, SESSION, EXPOSURE, USER_PROFILE, USER_PROPERTIES, USER_HISTORY, USER_STATE
}
