/*
 * Requests the classes available for a state or relation in a given language and parses them into
 * ClassLangModel items that carry relation ids. generateJSON fills the form body. onParseJSON
 * reads class_array into a list under responseclass, with msg and status. No state passes between
 * the two methods.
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

public class WSGetClassLang implements WSResponseParseListener {

    /**
     * Generate Request Body as per requirement
     *
     * @return RequestBody
     */
    public RequestBody generateJSON(String stateStatus, String stateId, String lang) {

        if (lang.equalsIgnoreCase("Hindi") || lang.equalsIgnoreCase("Urdu")) {

            FormEncodingBuilder mFormEncodingBuilder = new FormEncodingBuilder();
            // A failure while adding fields is printed and the builder is still built, so a body
            // is returned either way.
            try {
                mFormEncodingBuilder.addEncoded("key", "APP_KEY_PLACEHOLDER");
                mFormEncodingBuilder.addEncoded("rel_id", stateId);
                mFormEncodingBuilder.addEncoded("type", stateStatus);
                mFormEncodingBuilder.addEncoded("lang", lang);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mFormEncodingBuilder.build();
        } else {

            FormEncodingBuilder mFormEncodingBuilder = new FormEncodingBuilder();
            try {
                mFormEncodingBuilder.addEncoded("key", "APP_KEY_PLACEHOLDER");
                mFormEncodingBuilder.addEncoded("rel_id", stateId);
                mFormEncodingBuilder.addEncoded("type", stateStatus);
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

                // class_array is read only after a true status. A success reply without it throws
                // and yields null.
                if (json.getString("status").equalsIgnoreCase("true")) {

                    JSONArray array = json.getJSONArray("class_array");
                    if (array != null && array.length() > 0) {
                        ArrayList<ClassLangModel> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {

                            ClassLangModel classLangModel = new ClassLangModel();
                            classLangModel.setId(array.getJSONObject(i).getString("class_id"));
                            classLangModel.setStandard(array.getJSONObject(i).getString("class_name"));
                            // Unlike WSGetAllClass, each class here also keeps its relation_id.
                            classLangModel.setRelationId(array.getJSONObject(i).getString("relation_id"));

                            list.add(classLangModel);
                        }
                        map.put("responseclass", list);
                    }
                }
                // msg may be absent because it is read with optString, but a missing status makes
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
