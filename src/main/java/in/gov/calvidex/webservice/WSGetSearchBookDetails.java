/*
 * Builds the form body for fetching one book's details and its chapter list, and parses the reply
 * into a BookModel and a list of ChapterModel objects. generateJSON sends the key, the id, the
 * language and a type, and keeps the SearchActivity passed to it in a field. onParseJSON works
 * only on the JSON string. It returns a map keyed by "responsebook_details", "responsechapter",
 * "msg" and "status".
 */
package in.gov.calvidex.webservice;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import in.gov.calvidex.activity.SearchActivity;
import in.gov.calvidex.listener.WSResponseParseListener;
import in.gov.calvidex.model.BookModel;
import in.gov.calvidex.model.ChapterModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSGetSearchBookDetails implements WSResponseParseListener {
    private static final String TAG = "WSGetSearchBookDetails";
    private SearchActivity searchActivity;


    /**
     * All four values go through addEncoded, which treats them as already form-encoded, so an
     * existing "%" escape in relbookid is passed on as it is.
     */
    public RequestBody generateJSON(String type, String relbookid, String langId, SearchActivity searchActivity) {
        RequestBody body = null;
        FormEncodingBuilder formEncodingBuilder;
        this.searchActivity = searchActivity;

        formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.addEncoded("key", "YOUR_API_KEY");
        formEncodingBuilder.addEncoded("id", relbookid);
        formEncodingBuilder.addEncoded("lang", langId);
        formEncodingBuilder.addEncoded("type", type);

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
                if (jsonobjectResponse.getString("status").equalsIgnoreCase("true")) {

                    // On success the reply must hold data.book and data.chapter. A missing object
                    // or array throws JSONException, which discards even the book already parsed
                    // and makes the method return null.
                    JSONObject jsonObjectdata = jsonobjectResponse.getJSONObject("data");
                    JSONObject jsonObjectbook = jsonObjectdata.getJSONObject("book");
                    BookModel bookModel = new BookModel();

                    bookModel.setBookId(jsonObjectbook.getString("book_id"));
                    bookModel.setBookName(jsonObjectbook.getString("book_name"));
                    bookModel.setBookUrl(jsonObjectbook.getString("book_image"));
                    bookModel.setBookSub(jsonObjectbook.getString("book_subject"));
                    bookModel.setBookClass(jsonObjectbook.getString("book_class"));
                    bookModel.setBookLang(jsonObjectbook.getString("book_language"));
                    // The book is stored before the chapters are read, but it only reaches the
                    // caller if every later read succeeds.
                    responseMap.put("responsebook_details", bookModel);

                    JSONArray jsonArray = jsonObjectdata.getJSONArray("chapter");

                    // An empty chapter array leaves "responsechapter" out, while the book details
                    // are still returned.
                    if (jsonArray != null && jsonArray.length() > 0)
                    {
                        List<ChapterModel> chapterModelList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ChapterModel chapterModel = new ChapterModel();

                            // chapter_no, not chapter_id, fills setChapterId; the server's
                            // chapter_id goes to setOriginalChapterId. Keep this mapping when
                            // adding fields.
                            chapterModel.setChapterId(jsonArray.getJSONObject(i).getString("chapter_no"));
                            chapterModel.setOriginalChapterId(jsonArray.getJSONObject(i).getString("chapter_id"));
                            chapterModel.setChapterName(jsonArray.getJSONObject(i).getString("chapter_title"));
                            chapterModel.setChapterUrl(jsonArray.getJSONObject(i).getString("epub_link"));
                            chapterModel.setChapterLayout(jsonArray.getJSONObject(i).getString("chapter_layout"));

                            chapterModelList.add(chapterModel);
                        }
                        responseMap.put("responsechapter", chapterModelList);

                    }
                }
                // These are read on both branches. A missing msg or status makes the whole parse
                // return null.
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
