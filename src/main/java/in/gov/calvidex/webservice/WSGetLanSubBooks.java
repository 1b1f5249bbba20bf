/*
 * Requests the languages, subjects and books tied to a class and publisher, and parses the reply
 * into several lists. generateJSON maps the three ids to form fields and sends English as the
 * language unless it is Hindi or Urdu. onParseJSON reads language_array, subject_array, the nested
 * relation_array and book_array into ClassLangModel, relation language, subject and book models,
 * and BookModel lists. A successful map holds responselanguage, responsesubject_name,
 * responserelation_array and responsebook_list alongside msg and status.
 */
package in.gov.calvidex.webservice;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import in.gov.calvidex.listener.WSResponseParseListener;
import in.gov.calvidex.model.BookModel;
import in.gov.calvidex.model.ClassLangModel;
import in.gov.calvidex.model.RelationBookModel;
import in.gov.calvidex.model.RelationLanguageModel;
import in.gov.calvidex.model.RelationSubjectModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSGetLanSubBooks implements WSResponseParseListener {

    /**
     * Generate Request Body as per requirement
     *
     * @return RequestBody
     */
    public RequestBody generateJSON(String classId, String pubId, String langId) {

        if (langId.equalsIgnoreCase("Hindi") || langId.equalsIgnoreCase("Urdu")) {

            FormEncodingBuilder mFormEncodingBuilder = new FormEncodingBuilder();

            mFormEncodingBuilder.addEncoded("key", "APP_KEY_PLACEHOLDER");
            mFormEncodingBuilder.addEncoded("rel_id", pubId);
            mFormEncodingBuilder.addEncoded("type", classId);
            mFormEncodingBuilder.addEncoded("lang", langId);

            return mFormEncodingBuilder.build();
        } else {

            FormEncodingBuilder mFormEncodingBuilder = new FormEncodingBuilder();

            mFormEncodingBuilder.addEncoded("key", "APP_KEY_PLACEHOLDER");
            mFormEncodingBuilder.addEncoded("rel_id", pubId);
            mFormEncodingBuilder.addEncoded("type", classId);
            mFormEncodingBuilder.addEncoded("lang", "English");

            return mFormEncodingBuilder.build();
        }
    }

    /**
     * Method to parse JSON response
     *
     * @param Response
     * @return HashMap of Object
     */

    @Override
    public HashMap<String, Object> onParseJSON(String Response) {


        if (Response != null && Response.length() > 0) {
            try {
                JSONObject json = new JSONObject(Response);
                HashMap<String, Object> map = new HashMap<>();

                // Every section below is read only after a true status. All four sections must
                // exist in a success reply, because each is fetched with a get method that throws
                // when its key is missing, and any throw makes the method return null.
                if (json.getString("status").equalsIgnoreCase("true")) {

                    JSONArray languageArray = json.getJSONArray("language_array");
                    // An empty array leaves its key out of the map, and the subject and book
                    // sections below follow the same rule.
                    if (languageArray != null && languageArray.length() > 0) {
                        ArrayList<ClassLangModel> list = new ArrayList<>();
                        for (int i = 0; i < languageArray.length(); i++) {

                            ClassLangModel languageModel = new ClassLangModel();
                            languageModel.setId(languageArray.getJSONObject(i).getString("language_id"));
                            languageModel.setLang(languageArray.getJSONObject(i).getString("language_name"));

                            list.add(languageModel);
                        }
                        map.put("responselanguage", list);
                    }

                    JSONArray subjectArray = json.getJSONArray("subject_array");
                    if (subjectArray != null && subjectArray.length() > 0) {
                        ArrayList<ClassLangModel> list = new ArrayList<>();
                        for (int i = 0; i < subjectArray.length(); i++) {

                            ClassLangModel subjectModel = new ClassLangModel();
                            subjectModel.setId(subjectArray.getJSONObject(i).getString("subject_id"));
                            // Subjects reuse ClassLangModel, storing their name through
                            // setSubjName instead of setStandard or setLang.
                            subjectModel.setSubjName(subjectArray.getJSONObject(i).getString("subject_name"));

                            list.add(subjectModel);
                        }
                        map.put("responsesubject_name", list);
                    }

                    List<RelationLanguageModel> relationLanguageList = new ArrayList<>();
                    List<RelationLanguageModel> relationLanguageModelArrayList = new ArrayList<>();
                    List<RelationSubjectModel> relationSubjectModelArrayList = new ArrayList<>();


                    // relation_array maps language -> subject -> list of books
                    JSONObject relationJSONObject = json.getJSONObject("relation_array");
                    // Each key of relation_array is a language, and its value is an object whose
                    // keys are subjects, each holding an array of books. For example,
                    // {"Hindi":{"Maths":[{...}]}} becomes one RelationLanguageModel for Hindi
                    // holding one RelationSubjectModel for Maths with its books.
                    Iterator<String> lang_list = relationJSONObject.keys();

                    while (lang_list.hasNext()) {
                        String langKey = lang_list.next();

                        JSONObject subject = relationJSONObject.getJSONObject(langKey);
                        Iterator<String> subject_list = subject.keys();
                        List<RelationSubjectModel> subjectModelList = new ArrayList<>();
                        while (subject_list.hasNext()) {
                            String subKey = subject_list.next();

                            // Each subject's value must be an array of objects. If it is not,
                            // optJSONArray or optJSONObject yields null, the loop throws, and the
                            // generic catch makes the whole parse return null.
                            JSONArray books = subject.optJSONArray(subKey);
                            List<RelationBookModel> bookModelList = new ArrayList<>();
                            for (int i = 0; i < books.length(); i++) {
                                JSONObject book_detail = books.optJSONObject(i);
                                // Book fields are read with optString, so a missing class_book_id,
                                // book_name or book_photo does not stop the parse.
                                bookModelList.add(new RelationBookModel(
                                        book_detail.optString("class_book_id"),
                                        book_detail.optString("book_name"),
                                        book_detail.optString("book_photo")));
                            }
                            subjectModelList.add(new RelationSubjectModel(subKey, bookModelList));
                        }
                        relationLanguageList.add(new RelationLanguageModel(langKey, subjectModelList));

                    }
                    // Unlike the other keys, responserelation_array is stored on every successful
                    // reply, and it is an empty list when relation_array has no keys.
                    map.put("responserelation_array", relationLanguageList);


                    JSONArray bookArray = json.getJSONArray("book_array");
                    if (bookArray != null && bookArray.length() > 0) {
                        ArrayList<BookModel> list = new ArrayList<>();
                        for (int i = 0; i < bookArray.length(); i++) {

                            BookModel bookModel = new BookModel();
                            // Books in book_array carry only an id and a name; no image field is
                            // read here.
                            bookModel.setBookId(bookArray.getJSONObject(i).getString("book_id"));
                            bookModel.setBookName(bookArray.getJSONObject(i).getString("book_name"));

                            list.add(bookModel);
                        }
                        map.put("responsebook_list", list);
                    }
                }
                // msg is optional and status is required, as in the class parsers.
                map.put("msg", json.optString("msg"));
                map.put("status", json.getString("status"));

                return map;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        return null;
    }
}
