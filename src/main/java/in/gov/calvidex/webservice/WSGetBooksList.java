/*
 * Requests the books for a chosen class, language, subject and category, and parses the reply into
 * BookModel items. generateJSON builds the form body, adds the audience id saved in the
 * application's shared preferences, and logs the main filters. onParseJSON reads the data array
 * into a list under response, together with msg and status. The two methods share no state.
 */
package in.gov.calvidex.webservice;

import android.app.Activity;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import in.gov.calvidex.constants.Constants;
import in.gov.calvidex.listener.WSResponseParseListener;
import in.gov.calvidex.model.BookModel;
import in.gov.calvidex.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.geometerplus.android.fbreader.FBReaderApplication;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSGetBooksList implements WSResponseParseListener {

    private static final String TAG = "WSGetBooksList";

    /**
     * Generate Request Body as per requirement
     *
     * @return RequestBody
     */
    public RequestBody generateJSON(Activity activity, String className, String subject, String bookStatus, String bookType) {

        // Hindi and Urdu, compared ignoring case, take this branch, and the else branch adds the
        // same fields in the same order. A null subject throws here before any body is built.
        if (subject.equalsIgnoreCase("Hindi") || subject.equalsIgnoreCase("Urdu")) {

            FormEncodingBuilder mFormEncodingBuilder = new FormEncodingBuilder();

            mFormEncodingBuilder.addEncoded("key", "APP_KEY_PLACEHOLDER");
            mFormEncodingBuilder.addEncoded("class", className);
            mFormEncodingBuilder.addEncoded("lang", subject);
            mFormEncodingBuilder.addEncoded("subject", bookStatus);
            mFormEncodingBuilder.addEncoded("cat", bookType);
            // PREF_AUDIENCE falls back to an empty value when nothing has been saved, and that
            // value is still sent as aud.
            mFormEncodingBuilder.addEncoded("aud", ((FBReaderApplication) activity.getApplication()).getSharedPreferences().getString(Constants.PREF_AUDIENCE, ""));

            Logger.printLog(TAG, "Class: " + className + "\tLang: " + subject + "\tSubj: " + bookStatus);

            return mFormEncodingBuilder.build();
        } else {

            FormEncodingBuilder mFormEncodingBuilder = new FormEncodingBuilder();

            mFormEncodingBuilder.addEncoded("key", "APP_KEY_PLACEHOLDER");
            mFormEncodingBuilder.addEncoded("class", className);
            mFormEncodingBuilder.addEncoded("lang", subject);
            mFormEncodingBuilder.addEncoded("subject", bookStatus);
            mFormEncodingBuilder.addEncoded("cat", bookType);
            mFormEncodingBuilder.addEncoded("aud", ((FBReaderApplication) activity.getApplication()).getSharedPreferences().getString(Constants.PREF_AUDIENCE, ""));

            Logger.printLog(TAG, "Class: " + className + "\tLang: " + subject + "\tSubj: " + bookStatus);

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

                // A success reply must carry a data array. Without it, or with an item lacking
                // classbook_id, book_name or bookurl, the parse returns null.
                if (json.getString("status").equalsIgnoreCase("true")) {

                    JSONArray array = json.getJSONArray("data");
                    if (array != null && array.length() > 0) {
                        ArrayList<BookModel> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {

                            BookModel bookModel = new BookModel();
                            // In this reply the book id comes from classbook_id and the cover
                            // location from bookurl.
                            bookModel.setBookId(array.getJSONObject(i).getString("classbook_id"));
                            bookModel.setBookName(array.getJSONObject(i).getString("book_name"));
                            bookModel.setBookUrl(array.getJSONObject(i).getString("bookurl"));

                            list.add(bookModel);
                        }
                        // An empty data array means the map has no response key at all.
                        map.put("response", list);
                    }
                }
                // msg is required here through getString, unlike WSGetAllClass, which reads it
                // with optString.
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
