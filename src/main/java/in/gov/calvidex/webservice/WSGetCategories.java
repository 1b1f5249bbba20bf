/*
 * Requests the book categories for an audience and turns the reply into CategoryModel items.
 * generateJSON chooses which language to send with the request. onParseJSON reads category_array
 * into a list under response, together with msg and status. The two methods keep no shared state.
 */
package in.gov.calvidex.webservice;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import in.gov.calvidex.listener.WSResponseParseListener;
import in.gov.calvidex.model.CategoryModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSGetCategories implements WSResponseParseListener {

    /**
     * Generate Request Body as per requirement
     *
     * @return RequestBody
     */
    public RequestBody generateJSON(String audId, String subjName) {

        if (subjName.equalsIgnoreCase("Hindi") || subjName.equalsIgnoreCase("Urdu")) {

            FormEncodingBuilder mFormEncodingBuilder = new FormEncodingBuilder();
            // An exception while adding fields is printed, and the partly filled builder is still
            // built and returned, so the caller gets a body either way.
            try {
                mFormEncodingBuilder.addEncoded("key", "APP_KEY_PLACEHOLDER");
                mFormEncodingBuilder.addEncoded("aud_id", audId);
                mFormEncodingBuilder.addEncoded("lang", subjName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mFormEncodingBuilder.build();
        } else {

            FormEncodingBuilder mFormEncodingBuilder = new FormEncodingBuilder();
            try {
                mFormEncodingBuilder.addEncoded("key", "APP_KEY_PLACEHOLDER");
                mFormEncodingBuilder.addEncoded("aud_id", audId);
                mFormEncodingBuilder.addEncoded("lang", "English");
            } catch (Exception e) {
                e.printStackTrace();
            }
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

                // On success each item must have all five fields: id, name, icon, color and
                // relation id. A single missing field makes the whole parse return null.
                if (json.getString("status").equalsIgnoreCase("true")) {

                    JSONArray array = json.getJSONArray("category_array");
                    if (array != null && array.length() > 0) {
                        ArrayList<CategoryModel> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {

                            CategoryModel categoryModel = new CategoryModel();
                            categoryModel.setCategoryId(array.getJSONObject(i).getString("category_id"));
                            categoryModel.setCategoryName(array.getJSONObject(i).getString("category_name"));
                            categoryModel.setCategoryIcon(array.getJSONObject(i).getString("category_icon"));
                            categoryModel.setCategoryColor(array.getJSONObject(i).getString("category_color"));
                            categoryModel.setCategoryRelationId(array.getJSONObject(i).getString("relation_id"));

                            list.add(categoryModel);
                        }
                        // The list is stored only when category_array has items.
                        map.put("response", list);
                    }
                }
                // msg and status are both required; if either is missing the method returns null
                // instead of a map.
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
