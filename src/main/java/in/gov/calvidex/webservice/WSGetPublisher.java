/*
 * Builds the form body for a publisher lookup and turns the server's JSON reply into a map for the
 * caller. generateJSON posts a key, the rel_id it is given and a language. onParseJSON reads the
 * reply's status and msg and, on success, reads a publisher_array whose entries become
 * ClassLangModel objects stored as a list under "response". The two methods share no state, so one
 * instance can build and parse in any order.
 */
package in.gov.calvidex.webservice;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import in.gov.calvidex.listener.WSResponseParseListener;
import in.gov.calvidex.model.ClassLangModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSGetPublisher implements WSResponseParseListener {

    /**
     * lang must not be null, since equalsIgnoreCase is called on it. Only Hindi and Urdu, in any
     * case, pass through as given: "urdu" is sent as "urdu", while "Tamil" or "" is sent as
     * "English".
     */
    public RequestBody generateJSON(String relId,String lang) {

        RequestBody body = null;
        FormEncodingBuilder formEncodingBuilder;


        if (lang.equalsIgnoreCase("Hindi") || lang.equalsIgnoreCase("Urdu")) {
            formEncodingBuilder = new FormEncodingBuilder();
            formEncodingBuilder.addEncoded("key", "YOUR_API_KEY");
            formEncodingBuilder.addEncoded("rel_id", relId);
            formEncodingBuilder.addEncoded("lang", lang);
        } else {
            formEncodingBuilder = new FormEncodingBuilder();
            formEncodingBuilder.addEncoded("key", "YOUR_API_KEY");
            formEncodingBuilder.addEncoded("rel_id", relId);
            formEncodingBuilder.addEncoded("lang", "English");
        }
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
                // status is compared as text without regard to case, so "TRUE" also counts as
                // success. Any other value skips the list but still yields msg and status.
                if (jsonobjectResponse.getString("status").equalsIgnoreCase("true")) {
                    JSONArray jsonArray = jsonobjectResponse.getJSONArray("publisher_array");
                    // An empty array leaves "response" out of the map, so callers must check for
                    // the key rather than for an empty list.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        List<ClassLangModel> classLangListModel = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ClassLangModel classLangModel = new ClassLangModel();
                            classLangModel.setId(jsonArray.getJSONObject(i).getString("publisher_id"));
                            classLangModel.setPublisher(jsonArray.getJSONObject(i).getString("publisher_name"));
                            classLangModel.setRelationId(jsonArray.getJSONObject(i).getString("relation_id"));
                            classLangListModel.add(classLangModel);
                        }
                        responseMap.put("response", classLangListModel);
                    }
                }
                // msg is read after the list is built, so a reply without msg discards the parsed
                // publishers and the method returns null.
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
