/*
 * Stand-in for the FBReader reader library, which no registry serves: only the members the app
 * calls. The reader itself is not rebuilt.
 */
package org.geometerplus.fbreader.book;

/** What happened to a book of the collection. */
public enum BookEvent {
    Added, Updated, Removed, BookmarksUpdated
}
