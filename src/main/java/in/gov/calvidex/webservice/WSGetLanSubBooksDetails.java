/*
 * Requests the states linked to a given relation id and type, and parses them into ClassLangModel
 * items that hold the state id, name and relation id. generateJSON builds the form body.
 * onParseJSON puts the list under response, together with msg and status. Nothing is shared
 * between the two calls.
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

public class WSGetLanSubBooksDetails implements WSResponseParseListener {

    /**
     * Generate Request Body as per requirement
     *
     * @return RequestBody
     */
    public RequestBody generateJSON(String typeId, String type) {

        FormEncodingBuilder mFormEncodingBuilder = new FormEncodingBuilder();
        mFormEncodingBuilder.addEncoded("key", "APP_KEY_PLACEHOLDER");
        mFormEncodingBuilder.addEncoded("rel_id", typeId);
        mFormEncodingBuilder.addEncoded("type", type);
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

                if (json.getString("status").equalsIgnoreCase("true")) {

                    // A success reply must contain state_array. If it is missing, or an item lacks
                    // any of its three fields, the method returns null.
                    JSONArray array = json.getJSONArray("state_array");
                    if (array != null && array.length() > 0) {
                        ArrayList<ClassLangModel> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {

                            ClassLangModel classLangModel = new ClassLangModel();
                            classLangModel.setId(array.getJSONObject(i).getString("state_id"));
                            // State entries store their name with setState on the same model class
                            // that the class and language parsers fill through other setters.
                            classLangModel.setState(array.getJSONObject(i).getString("state_name"));
                            classLangModel.setRelationId(array.getJSONObject(i).getString("relation_id"));

                            list.add(classLangModel);
                        }
                        map.put("response", list);
                    }
                }
                // Both msg and status are read with getString, so a reply missing either gives
                // null.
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
