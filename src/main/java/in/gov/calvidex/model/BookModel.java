/*
 * A mutable bean filled through setters, with every field a String. CustomAdapter reads the name,
 * cover URL, id and language. MyCollectionFragment uses the id to look up a book's chapters from
 * the database helper.
 */
package in.gov.calvidex.model;

/**
 * One book of the catalogue or of the collection; unset fields stay null.
 */
public class BookModel {
    /**
     * The id is kept as text and never parsed here; it is the key for getChapterList and is passed
     * to showBookDetails.
     */
    private String bookId;
    private String bookName;
    /**
     * The cover image address, loaded by Picasso into the grid cell; a failed load shows the
     * no-image drawable.
     */
    private String bookUrl;
    private String bookSub;
    private String bookClass;
    /**
     * This is the value passed along with the id when a grid book is tapped.
     */
    private String bookLang;
    /**
     * A separate field from bookLang; neither is derived from the other.
     */
    private String langId;
    private String bookState;
    private String bookPublisher;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookUrl() {
        return bookUrl;
    }

    public void setBookUrl(String bookUrl) {
        this.bookUrl = bookUrl;
    }

    public String getBookSub() {
        return bookSub;
    }

    public void setBookSub(String bookSub) {
        this.bookSub = bookSub;
    }

    public String getBookClass() {
        return bookClass;
    }

    public void setBookClass(String bookClass) {
        this.bookClass = bookClass;
    }

    public String getBookLang() {
        return bookLang;
    }

    public void setBookLang(String bookLang) {
        this.bookLang = bookLang;
    }

    public String getLangId() {
        return langId;
    }

    public void setLangId(String langId) {
        this.langId = langId;
    }

    public String getBookState() {
        return bookState;
    }

    public void setBookState(String bookState) {
        this.bookState = bookState;
    }

    public String getBookPublisher() {
        return bookPublisher;
    }

    public void setBookPublisher(String bookPublisher) {
        this.bookPublisher = bookPublisher;
    }
}
