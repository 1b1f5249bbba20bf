/*
 * Requests the full list of classes and turns the reply into ClassLangModel items. generateJSON
 * sends only the fixed key. onParseJSON reads the data array of class ids and names into a list
 * stored under responseclass, alongside msg and status. No state is kept between the two calls.
 */
package in.gov.calvidex.webservice;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import in.gov.calvidex.listener.WSResponseParseListener;
import in.gov.calvidex.model.ClassLangModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSGetAllClass implements WSResponseParseListener {

    /**
     * Generate Request Body as per requirement
     *
     * @return RequestBody
     */
    public RequestBody generateJSON() {

        FormEncodingBuilder mFormEncodingBuilder = new FormEncodingBuilder();
        mFormEncodingBuilder.addEncoded("key", "APP_KEY_PLACEHOLDER");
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

                // data is read only when status is true, in any case. A success reply without a
                // data array throws, and the whole result becomes null.
                if (json.getString("status").equalsIgnoreCase("true")) {

                    JSONArray array = json.getJSONArray("data");
                    // An empty data array leaves responseclass out of the map, so callers must
                    // check for the key rather than expect an empty list.
                    if (array != null && array.length() > 0) {
                        ArrayList<ClassLangModel> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {

                            ClassLangModel classLangModel = new ClassLangModel();
                            classLangModel.setId(array.getJSONObject(i).getString("class_id"));
                            classLangModel.setStandard(array.getJSONObject(i).getString("class_name"));

                            list.add(classLangModel);
                        }
                        map.put("responseclass", list);
                    }
                }
                // msg is optional here through optString, while a missing status throws and makes
                // the method return null.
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
