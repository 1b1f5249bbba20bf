package in.gov.calvidex;

import org.geometerplus.fbreader.book.Book;

/**
 * A chapter file handed to the reader library as one of its books.
 */
public class BookTemp extends Book {

    public BookTemp(long id, String path, String title, String encoding, String language) {
        super(id, path, title, encoding, language);
    }
}
