/*
 * Builds the form body for a book search and parses the matching books from the reply.
 * generateJSON sends the key, a type, the value of keyword as lang and the value of searched as
 * keyword. onParseJSON reads status and msg and, on success, turns each entry of relation_array
 * into a BookModel, stored as a list under "response". Neither method keeps state between calls.
 */
package in.gov.calvidex.webservice;

import android.app.Activity;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import in.gov.calvidex.listener.WSResponseParseListener;
import in.gov.calvidex.model.BookModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSGetSearchBooksList implements WSResponseParseListener {
    private static final String TAG = "WSGetSearchBooksList";

    /**
     * type and keyword go through addEncoded and are taken as already form-encoded, unlike
     * searched below.
     */
    public RequestBody generateJSON(Activity activity, String type, String keyword, String searched) {
        RequestBody body = null;
        FormEncodingBuilder formEncodingBuilder;

        formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.addEncoded("key", "YOUR_API_KEY");
        formEncodingBuilder.addEncoded("type", type);
        formEncodingBuilder.addEncoded("lang", keyword);
        // The typed keyword is encoded here, so a "%" in it reaches the server as typed.
        formEncodingBuilder.add("keyword", searched);

        body = formEncodingBuilder.build();

        return body;
    }

    @Override
    public HashMap<String, Object> onParseJSON(String jsonStr) {
        HashMap<String, Object> hashMap = null;
        JSONObject jsonobjectResponse = null;
        if (jsonStr != null && jsonStr.length() > 0) {
            try {
                jsonobjectResponse = new JSONObject(jsonStr);
                HashMap<String, Object> responseMap = new HashMap<>();
                // A status of "true" in any case selects the list branch. Any other value returns
                // only msg and status.
                if (jsonobjectResponse.getString("status").equalsIgnoreCase("true")) {
                    JSONArray jsonArray = jsonobjectResponse.getJSONArray("relation_array");
                    // No "response" key is added when the array is empty, so a search with no hits
                    // returns only msg and status.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        List<BookModel> classLangListModel = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            BookModel bookModel = new BookModel();

                            // Each entry must carry all six fields. One missing field throws
                            // JSONException, and the whole result becomes null rather than a
                            // shorter list. class_book_id fills the book id, and language_id fills
                            // the separate language id.
                            bookModel.setBookId(jsonArray.getJSONObject(i).getString("class_book_id"));
                            bookModel.setBookName(jsonArray.getJSONObject(i).getString("book_name"));
                            bookModel.setBookUrl(jsonArray.getJSONObject(i).getString("book_photo"));
                            bookModel.setBookClass(jsonArray.getJSONObject(i).getString("class"));
                            bookModel.setBookLang(jsonArray.getJSONObject(i).getString("language_name"));
                            bookModel.setLangId(jsonArray.getJSONObject(i).getString("language_id"));

                            classLangListModel.add(bookModel);
                        }
                        responseMap.put("response", classLangListModel);
                    }
                }
                // msg is read after the list, so a reply without it drops any parsed books and
                // returns null.
                responseMap.put("msg", jsonobjectResponse.getString("msg"));
                responseMap.put("status", jsonobjectResponse.getString("status"));
                hashMap = responseMap;

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        return hashMap;
    }
}
