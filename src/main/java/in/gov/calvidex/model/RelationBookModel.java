package in.gov.calvidex.model;

/**
 * One book of a relation_array subject: its id, name and cover URL, fixed by the constructor.
 */
public class RelationBookModel {

    private String bookId;
    private String bookName;
    private String bookUrl;

    public RelationBookModel(String bookId, String bookName, String bookUrl) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.bookUrl = bookUrl;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookUrl() {
        return bookUrl;
    }
}
