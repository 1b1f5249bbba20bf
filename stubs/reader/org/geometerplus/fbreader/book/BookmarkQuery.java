/*
 * Stand-in for the FBReader reader library, which no registry serves: only the members the app
 * calls. The reader itself is not rebuilt.
 */
package org.geometerplus.fbreader.book;

/** Asks for one page of at most limit bookmarks of one book. */
public class BookmarkQuery {

    public final Book book;
    public final int limit;
    public final int page;

    public BookmarkQuery(Book book, int limit) {
        this(book, limit, 0);
    }

    private BookmarkQuery(Book book, int limit, int page) {
        this.book = book;
        this.limit = limit;
        this.page = page;
    }

    /** The query for the page after this one. */
    public BookmarkQuery next() {
        return new BookmarkQuery(book, limit, page + 1);
    }
}
