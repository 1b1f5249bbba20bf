/*
 * String names used for analytics tracking: screen names, a view action, four audience categories
 * and a description label for each audience category.
 */
package in.gov.calvidex.constants;

/**
 * Every member is a static constant, so the class is used only through its fields.
 */
public class AnalyticsConstants {
    //varibles for screen
    public static final String SCREEN_CATEGORY = "Category_Screen";
    /**
     * Screen names all end in "_Screen", following the same pattern as SCREEN_CATEGORY.
     */
    public static final String SCREEN_HELP = "Help_Screen";
    public static final String SCREEN_MY_COLLECTION = "MyCollection_Screen";
    public static final String SCREEN_BOOK_DETAILS = "Book_Details_Screen";
    public static final String SCREEN_BOOK_DETAILS_COLLECTION = "Book_Details_Collection_Screen";
    public static final String SCREEN_NCERT = "Ncert_Screen";
    public static final String SCREEN_WEBSITE = "Website_Screen";
    public static final String SCREEN_OTHERS = "Others_Screen";
    public static final String SCREEN_LICENCE = "Licence_Screen";


    //varibles for events
    public static final String ACTION_VIEWS = "View";


    //variable for Educator type
    public static final String CATEGORY_AUDIENCE_STUDENT = "Audience_Student";
    /**
     * Each audience category pairs by suffix with a LABEL_ constant below. For example,
     * CATEGORY_AUDIENCE_TEACHER pairs with LABEL_CATEGORY_AUDIENCE_TEACHER.
     */
    public static final String CATEGORY_AUDIENCE_TEACHER = "Audience_Teacher";
    public static final String CATEGORY_AUDIENCE_PARENTS = "Audience_Parents";
    public static final String CATEGORY_AUDIENCE_EDUCATORS = "Audience_Educators";

    //Laibel variable for Educators type
    public static final String LABEL_CATEGORY_AUDIENCE_TEACHER = "It shows total counts of Teacher type of Audience";
    /**
     * Plain-language descriptions, one for each of the four audience categories.
     */
    public static final String LABEL_CATEGORY_AUDIENCE_PARENTS = "It shows total counts of Parents type of Audience";
    public static final String LABEL_CATEGORY_AUDIENCE_EDUCATORS = "It shows total counts of Educators type of Audience";
    public static final String LABEL_CATEGORY_AUDIENCE_STUDENT = "It shows total counts of Student type of Audience";


}
