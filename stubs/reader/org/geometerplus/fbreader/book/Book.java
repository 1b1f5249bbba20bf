/*
 * Stand-in for the FBReader reader library, which no registry serves: only the members the app
 * calls. The reader itself is not rebuilt.
 */
package org.geometerplus.fbreader.book;

/** A book of the reader: its id in the reader's books.db, its file and its title. */
public class Book {

    private final long id;
    private final String path;
    private final String title;

    public Book(long id, String path, String title, String encoding, String language) {
        this.id = id;
        this.path = path;
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }
}
