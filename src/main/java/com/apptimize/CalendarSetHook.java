/*
 * Adds nothing: behaves exactly like CalendarGetHook under its own type.
 */
package com.apptimize;

class CalendarSetHook extends CalendarGetHook {
}
