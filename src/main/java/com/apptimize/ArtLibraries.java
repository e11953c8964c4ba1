/*
 * Adds nothing to DefaultLibraries; it only gives that behaviour its own type.
 */
package com.apptimize;

final class ArtLibraries extends DefaultLibraries {
}
