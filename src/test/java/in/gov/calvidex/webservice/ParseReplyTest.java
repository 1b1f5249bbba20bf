/*
 * Feeds hand-written JSON replies to each WS* parser through onParseJSON and checks the returned
 * map: its status, the payload under the key that class uses (response, responseclass or
 * responserelation_array), and for some the models parsed inside it. check is the shared driver
 * and returns the success map so a test can dig further into it. No network is involved;
 * WSLogDownload alone has generateJSON called first, and its parsed response then holds the ids
 * passed there rather than anything from the reply body.
 */
package in.gov.calvidex.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import in.gov.calvidex.listener.WSResponseParseListener;
import in.gov.calvidex.model.CategoryModel;
import in.gov.calvidex.model.RelationLanguageModel;
import in.gov.calvidex.model.UserProfileResponseModel;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each web-service class: a success reply, a "false" reply, and a reply missing a required key. */
@RunWith(RobolectricTestRunner.class)
public class ParseReplyTest {

    /**
     * Left open after msg so each test's body can be appended and closed with "}".
     */
    private static final String OK = "{\"status\":\"true\",\"msg\":\"ok\",";

    /** Parses the success reply, then the same with `required` removed (null), then a "false" reply. */
    private static HashMap<String, Object> check(WSResponseParseListener parser, String body, String required, String payloadKey) {
        // Builds the full reply as OK + body + "}", for example
        // {"status":"true","msg":"ok","data":[...]}.
        HashMap<String, Object> map = parser.onParseJSON(OK + body + "}");
        assertEquals("true", map.get("status"));
        if (payloadKey != null) {
            assertNotNull(payloadKey, map.get(payloadKey));
        }
        // Renaming the quoted key, as "category_color" to "x_category_color", makes it absent
        // everywhere it occurs; the parser must then return null instead of a map.
        assertNull(required, parser.onParseJSON((OK + body + "}").replace("\"" + required + "\"", "\"x_" + required + "\"")));
        // A refusal must keep status and msg as given and carry no payload key.
        HashMap<String, Object> refused = parser.onParseJSON("{\"status\":\"false\",\"msg\":\"unknown id\"}");
        assertEquals("false", refused.get("status"));
        assertEquals("unknown id", refused.get("msg"));
        if (payloadKey != null) {
            assertFalse(refused.containsKey(payloadKey));
        }
        return map;
    }

    @Test
    public void listReplies() {
        List<CategoryModel> categories = (List<CategoryModel>) check(new WSGetCategories(),
                "\"category_array\":[{\"category_id\":\"1\",\"category_name\":\"Textbooks\",\"category_icon\":\"i\","
                        + "\"category_color\":\"#fff\",\"relation_id\":\"5\"}]", "category_color", "response").get("response");
        assertEquals("5", categories.get(0).getCategoryRelationId());
        // This parser puts its list under responseclass, not response, so the payload key is
        // passed per class.
        check(new WSGetAllClass(), "\"data\":[{\"class_id\":\"1\",\"class_name\":\"I\"}]", "class_name", "responseclass");
        check(new WSGetClassLang(), "\"class_array\":[{\"class_id\":\"1\",\"class_name\":\"I\",\"relation_id\":\"3\"}]", "relation_id", "responseclass");
        check(new WSGetLanSubBooksDetails(), "\"state_array\":[{\"state_id\":\"1\",\"state_name\":\"Goa\",\"relation_id\":\"3\"}]", "state_name", "response");
        check(new WSGetStates(), "\"state_array\":[{\"state_id\":\"1\",\"state_name\":\"Goa\",\"relation_id\":\"3\"}]", "state_id", "response");
        check(new WSGetPublisher(), "\"publisher_array\":[{\"publisher_id\":\"1\",\"publisher_name\":\"P\",\"relation_id\":\"3\"}]", "publisher_name", "response");
        check(new WSGetSubjects(), "\"data\":[{\"subject_id\":\"1\",\"subject_name\":\"Maths\"}]", "subject_id", "response");
        check(new WSGetBooksList(), "\"data\":[{\"classbook_id\":\"1\",\"book_name\":\"B\",\"bookurl\":\"u\"}]", "bookurl", "response");
        check(new WSGetSearchBooksList(), "\"relation_array\":[{\"class_book_id\":\"1\",\"book_name\":\"B\",\"book_photo\":\"u\","
                + "\"class\":\"I\",\"language_name\":\"English\",\"language_id\":\"1\"}]", "language_id", "response");
    }

    @Test
    public void classReplyWithItsRelationTree() {
        // relation_array is an object nested language id, then subject id, then a list of books,
        // unlike the flat arrays above.
        HashMap<String, Object> map = check(new WSGetLanSubBooks(),
                "\"language_array\":[{\"language_id\":\"1\",\"language_name\":\"English\"}],"
                        + "\"subject_array\":[{\"subject_id\":\"4\",\"subject_name\":\"Maths\"}],"
                        + "\"relation_array\":{\"1\":{\"4\":[{\"class_book_id\":\"9\",\"book_name\":\"B\",\"book_photo\":\"u\"}]}},"
                        + "\"book_array\":[{\"book_id\":\"9\",\"book_name\":\"B\"}]", "book_array", "responserelation_array");
        // Walks the tree parsed from the body: language 1, its subject 4, that subject's first
        // book, whose id is 9.
        RelationLanguageModel language = ((List<RelationLanguageModel>) map.get("responserelation_array")).get(0);
        assertEquals("1", language.getLanId());
        assertEquals("9", language.getRelationSubjectModelList().get(0).getRelationBookModels().get(0).getBookId());
    }

    @Test
    public void profileAndAcknowledgements() {
        // Here msg is the key removed on the failing pass, so a reply without msg must give null.
        UserProfileResponseModel profile = (UserProfileResponseModel) check(new WSGetUserProfileDetails(),
                "\"ncert\":[{\"class_id\":\"1\",\"class_name\":\"I\",\"languages\":[{\"language_id\":\"1\",\"language_name\":\"English\"}]}],"
                        + "\"other\":[]", "msg", "response").get("response");
        assertEquals("English", profile.getNcertList().get(0).getUserProfileLanguageModels().get(0).getLanguageName());

        WSLogDownload log = new WSLogDownload();
        log.generateJSON("1", "dev", "android", "101,102");
        assertEquals("101,102", check(log, "\"x\":0", "status", "response").get("response"));
        // A null payload key checks only status and msg, since these replies carry nothing else.
        check(new WSRegisterDevice(), "\"x\":0", "msg", null);
        check(new WSRegisterLanguage(), "\"x\":0", "msg", null);
    }
}
