/*
 * Shared constants for the app. They include Intent extra keys, SharedPreferences keys,
 * web-service JSON field names and values, numeric language ids kept as strings, tab positions,
 * font asset paths, publisher type values, and a set of EXP_ integer codes. Everything is static
 * and final, so any code can read these values without an instance.
 */
package in.gov.calvidex.constants;

public class Constants {


    /**
     * The EXP_ codes in this class are EXP_CLASS_LEVEL 11, EXP_LANGUAGE 12, EXP_SUBJECT 13,
     * EXP_STATE 14 and EXP_PUBLISHER 15, all distinct.
     */
    public static final int EXP_SUBJECT = 13;
    /**
     * The INTENT_ values are key strings for Intent extras, so sender and receiver must use the
     * same constant.
     */
    public static final String INTENT_LANG = "lang";

    public static final String INTENT_BOOKTITLE = "booktitle";
    public static final String INTENT_BOOKMODEL = "bookdetail";
    public static final String INTENT_BOOKID = "bookid";
    public static final String INTENT_HELP = "help";
    public static final String INTENT_WEB = "webview";
    public static final String INTENT_PROFILE = "profile";


    /**
     * More Intent extra keys, for a book path, a flag set after a delete, and a reflowable flag.
     */
    public static final String INTENT_BOOKPATH = "bookpath";
    public static final String INTENT_AFTERDEL = "afterDel";
    public static final String INTENT_ISREFLOWABLE = "isReflowable";
    // preference variables
    public static final String PREF_NAME = "pref_name";
    public static final String PREF_LANG = "pref_language";
    public static final String PREF_SCHOOL = "pref_school";
    public static final String PREF_STATE = "pref_state";
    public static final String PREF_TYPE = "pref_type";
    public static final String PREF_PUBLISHER = "pref_pub";
    public static final String PREF_TIME = "pref_time";
    public static final String PREF_STANDARD = "pref_std";
    public static final String PREF_LANGUAGE = "pref_lan";
    /**
     * The OTHER_, MAIN_ and NCERT_ keys keep separate id slots, so a value saved under one does
     * not change the others.
     */
    public static final String PREF_OTHER_LANG_ID = "pref_lan_id";
    public static final String PREF_OTHER_STAND_ID = "pref_std_id";
    public static final String PREF_OTHER_PUBLISHER_ID = "pref_pub_id";
    public static final String PREF_MAIN_CLASS_ID = "pref_main_class_id";
    public static final String PREF_MAIN_PUBLISHER_ID = "pref_main_pub_id";

    public static final String PREF_NCERT_STAND_ID = "pref_ncert_id";
    public static final String PREF_NCERT_LANG_ID = "pref_ncert_lan_id";
    public static final String PREF_LANG_ID = "pref_language_id";
    public static final String DATABASE_VER = "database_ver";
    public static final String PREF_IS_DEL = "pref_is_del";
    public static final String PREF_IS_DIALOG_VISITED = "pref_is_dialog_visited";
    public static final String PREF_MAIN_LANG_ID = "pref_main_lan_id";
    public static final String PREF_LANG_CODE = "pref_language_code";
    public static final String PREF_OTHER_STATE_ID = "pref_state_id";
    public static final String PREF_MAIN_STATE_ID = "pref_main_state_id";

    /**
     * Bookmark count, first-time-bookmark and duplicate-copy keys are independent preference
     * entries.
     */
    public static final String PREF_TOTAL_BOOKMARK_COUNT = "pref_total_bookmark_count";
    public static final String PREF_FIRST_TIME_BOOKMARK = "pref_first_time_bookmark";
    public static final String PREF_DUPLICATE_COPY_VANISH = "pref_duplicate_copy";
    public static final int EXP_LANGUAGE = 12;
    /**
     * Key string for web-service requests.
     */
    public static final String WS_KEY = "YOUR_WS_KEY";
    /**
     * Name for the bookmark receiver. BOOKMARK_RESULT below is an int code of 8520.
     */
    public static final String RECEIVER_BOOKMARK = "BookMark_Receiver";
    public static final int BOOKMARK_RESULT = 8520;
    /**
     * The WS_ values name fields in web-service JSON. The status is compared as the string "true",
     * not a boolean.
     */
    public static final String WS_STATUS = "status";
    public static final String WS_STATUS_TRUE = "true";
    public static final String WS_MESSAGE = "msg";
    public static final String WS_RESPONSE = "response";
    public static final String WS_RES_BOOKDET = "book_details";
    public static final String WS_RES_CLASS = "class";
    public static final String WS_RES_BOOK_LIST = "book_list";
    public static final String WS_RES_LANG = "language";
    public static final String WS_RES_SUBJ = "subject_name";
    public static final String WS_RES_RELATION_ARRAY = "relation_array";
    public static final String WS_RES_CHAPTER = "chapter";
    /**
     * Value that identifies the client type as "android".
     */
    public static final String APP_TYPE = "android";

    /**
     * Language ids are numeric strings that do not follow alphabetical order. For example, English
     * is "1", Hindi "2" and Tamil "29".
     */
    public static final String LANGUAGE_ENGLISH = "1";
    public static final String LANGUAGE_HINDI = "2";
    public static final String LANGUAGE_SANSKRIT = "3";
    public static final String LANGUAGE_URDU = "4";
    public static final String LANGUAGE_BANGLA = "7";
    public static final String LANGUAGE_KANNAD = "6";
    public static final String LANGUAGE_TAMIL = "29";
    public static final String LANGUAGE_TELGU = "27";
    public static final String LANGUAGE_KONKANI = "26";
    public static final String LANGUAGE_MALYALAM = "30";
    public static final String LANGUAGE_ASSAM = "8";
    public static final String LANGUAGE_ODIA = "28";
    public static final String LANGUAGE_BODO = "5";
    public static final String LANGUAGE_GUJARATI = "10";
    public static final String LANGUAGE_MANIPURI = "23";
    public static final String LANGUAGE_PUNJABI = "23";
    public static final String LANGUAGE_SINDHI = "31";
    public static final String LANGUAGE_NEPALI = "22";
    public static final String LANGUAGE_MARATHI = "24";
    public static final String LANGUAGE_MAITHALI = "22";
    public static final String LANGUAGE_DOGRI = "9";
    public static final String LANGUAGE_KASHAMIRI = "21";
    public static final String LANGUAGE_SANTHALI = "25";

    /**
     * Preference keys for the stored user id and device id.
     */
    public static final String PREF_USER_ID = "pref_user_id";
    public static final String PREF_DEVICE_ID = "pref_device_id";

    /**
     * Tab positions, counted from zero: My Collection 0, E-Library 1, On Web 2.
     */
    public final static int TAB_MY_COLLECTION = 0;
    public final static int TAB_E_LIBRARY = 1;
    public final static int TAB_ON_WEB = 2;
    public final static String PREF_IS_DEVICE_SYNC = "pref_is_device_sync";
    /**
     * Push-notification key, followed by preference keys for audience, the profile JSON and the
     * permission status.
     */
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String PREF_AUDIENCE = "pref_aud";
    public static final String PREF_PROFILE_JSON = "pref_profile_json";
    public static final String PREF_PERMISSION_STATUS = "permission_Status";


    /**
     * Font paths relative to the app's assets folder.
     */
    public static final String FONT_BOLD = "fonts/HelveticaNeue-Bold.ttf";
    public static final String FONT_REGULAR = "fonts/HelveticaNeue-Regular.ttf";
    public static final int EXP_CLASS_LEVEL = 11;
    public static final int EXP_STATE = 14;
    public static final int EXP_PUBLISHER = 15;

    /**
     * Publisher type values: "ncert" for NCERT books and "other" for all other publishers.
     */
    public static final String PUBLISHER_TYPE_NCERT = "ncert";
    public static final String PUBLISHER_TYPE_OTHERS = "other";

}
