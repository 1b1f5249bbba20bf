/*
 * Stand-in for the FBReader reader library, which no registry serves: only the members the app
 * calls. The reader itself is not rebuilt.
 */
package org.geometerplus.fbreader.book;

/** Asks for at most limit bookmarks of one book. */
public class BookmarkQuery {

    public final Book book;
    public final int limit;

    public BookmarkQuery(Book book, int limit) {
        this.book = book;
        this.limit = limit;
    }
}
