/*
 * Fetches one book's details and its chapter list and fills BookModel and ChapterModel objects
 * from the reply. generateJSON builds the form body and also remembers the ELibraryFragment passed
 * in. onParseJSON later uses that fragment to fill in the book's state and publisher. Because of
 * this shared field, generateJSON must run on the same instance before onParseJSON, or the
 * fragment lookup throws and the parse returns null. The map carries the book under
 * responsebook_details and the chapters under responsechapter, plus msg and status.
 */
package in.gov.calvidex.webservice;

import android.text.TextUtils;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import in.gov.calvidex.R;
import in.gov.calvidex.constants.Constants;
import in.gov.calvidex.fragment.ELibraryFragment;
import in.gov.calvidex.listener.WSResponseParseListener;
import in.gov.calvidex.model.BookModel;
import in.gov.calvidex.model.ChapterModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSGetBookDetails implements WSResponseParseListener {

    private static final String TAG = "WSGetBookDetails";

    /**
     * Set by generateJSON and read by onParseJSON; it is the only state the class carries from the
     * request to the reply.
     */
    private ELibraryFragment eLibraryFragment;

    /**
     * Generate Request Body as per requirement
     *
     * @return RequestBody
     */
    public RequestBody generateJSON(String classId, String bookId, String lang, ELibraryFragment fragment) {

        FormEncodingBuilder mFormEncodingBuilder = new FormEncodingBuilder();
        // Stored here because onParseJSON, whose signature comes from WSResponseParseListener,
        // receives only the response text.
        eLibraryFragment = fragment;
        mFormEncodingBuilder.addEncoded("key", "APP_KEY_PLACEHOLDER");
        mFormEncodingBuilder.addEncoded("id", bookId);
        mFormEncodingBuilder.addEncoded("lang", lang);
        // classId is sent under the field name type, and bookId as id.
        mFormEncodingBuilder.addEncoded("type", classId);
        return mFormEncodingBuilder.build();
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

                // On success the reply must hold data with a book object and a chapter array. If
                // either is missing the method throws and returns null, even when earlier parts
                // were read.
                if (json.getString("status").equalsIgnoreCase("true")) {

                    JSONObject response = json.getJSONObject("data");
                    JSONObject object = response.getJSONObject("book");

                    BookModel bookModel = new BookModel();

                    bookModel.setBookId(object.getString("book_id"));
                    bookModel.setBookName(object.getString("book_name"));
                    bookModel.setBookUrl(object.getString("book_image"));
                    bookModel.setBookSub(object.getString("book_subject"));
                    bookModel.setBookClass(object.getString("book_class"));
                    bookModel.setBookLang(object.getString("book_language"));

                    // The publisher type picks the labels. For the NCERT type both state and
                    // publisher get the same label_ncert string. For the others type they come
                    // from the fragment's id-to-name lookups. For an empty or any other type both
                    // stay unset on the model.
                    if (!TextUtils.isEmpty(eLibraryFragment.getPublisherType())) {
                        if (eLibraryFragment.getPublisherType().equals(Constants.PUBLISHER_TYPE_NCERT)) {
                            bookModel.setBookState(eLibraryFragment.getActivity().getString(R.string.label_ncert));
                            bookModel.setBookPublisher(eLibraryFragment.getActivity().getString(R.string.label_ncert));
                        } else if (eLibraryFragment.getPublisherType().equals(Constants.PUBLISHER_TYPE_OTHERS)) {
                            bookModel.setBookState(eLibraryFragment.getStateNameFromStateId());
                            bookModel.setBookPublisher(eLibraryFragment.getPublisherNameFromPublisherId());
                        }
                    }

                    // The book is put into the map before the chapters are read, but a failure in
                    // the chapter loop still discards the whole map.
                    map.put("responsebook_details", bookModel);

                    JSONArray array = response.getJSONArray("chapter");

                    if (array != null && array.length() > 0) {
                        ArrayList<ChapterModel> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {

                            ChapterModel chapterModel = new ChapterModel();
                            // chapter_no feeds setChapterId while chapter_id goes to
                            // setOriginalChapterId, so the two ids on the model come from
                            // different server fields.
                            chapterModel.setChapterId(array.getJSONObject(i).getString("chapter_no"));
                            chapterModel.setOriginalChapterId(array.getJSONObject(i).getString("chapter_id"));
                            chapterModel.setChapterName(array.getJSONObject(i).getString("chapter_title"));
                            chapterModel.setChapterUrl(array.getJSONObject(i).getString("epub_link"));
                            chapterModel.setChapterLayout(array.getJSONObject(i).getString("chapter_layout"));

                            list.add(chapterModel);
                        }
                        // With an empty chapter array, responsechapter is left out of the map
                        // entirely.
                        map.put("responsechapter", list);
                    }
                }

                map.put("msg", json.getString("msg"));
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
