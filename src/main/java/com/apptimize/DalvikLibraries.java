/*
 * Final subclass of DefaultLibraries that declares no members of its own.
 */
package com.apptimize;

final class DalvikLibraries extends DefaultLibraries {
}
