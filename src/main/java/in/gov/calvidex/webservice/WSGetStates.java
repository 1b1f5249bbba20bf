/*
 * Builds the form body for a state lookup and parses the returned states into ClassLangModel
 * objects. generateJSON sends the key, the subject argument as rel_id, and a language. onParseJSON
 * returns msg and status, plus a list under "response" when status is "true" and state_array is
 * non-empty. Requests and replies are handled independently, with no fields shared.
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

public class WSGetStates implements WSResponseParseListener {

    /**
     * lang must not be null. Hindi and Urdu, matched without regard to case, keep the caller's
     * spelling. Every other value, such as "Marathi", is sent as "English".
     */
    public RequestBody generateJSON(String subject,String lang) {

        RequestBody body = null;
        FormEncodingBuilder formEncodingBuilder;

        if (lang.equalsIgnoreCase("Hindi") || lang.equalsIgnoreCase("Urdu")) {
            formEncodingBuilder = new FormEncodingBuilder();
            // An exception from addEncoded is printed and swallowed. build still runs afterwards
            // and sends whatever fields were added before the failure.
            try {
                formEncodingBuilder.addEncoded("key", "YOUR_API_KEY");
                formEncodingBuilder.addEncoded("rel_id", subject);
                formEncodingBuilder.addEncoded("lang", lang);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            formEncodingBuilder = new FormEncodingBuilder();
            try {
                formEncodingBuilder.addEncoded("key", "YOUR_API_KEY");
                formEncodingBuilder.addEncoded("rel_id", subject);
                formEncodingBuilder.addEncoded("lang", "English");
            } catch (Exception e) {
                e.printStackTrace();
            }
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
                if (jsonobjectResponse.getString("status").equalsIgnoreCase("true")) {
                    // The states sit under state_array here, not under data. Each entry must have
                    // state_id, state_name and relation_id, or the whole parse yields null.
                    JSONArray jsonArray = jsonobjectResponse.getJSONArray("state_array");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        List<ClassLangModel> classLangListModel = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ClassLangModel classLangModel = new ClassLangModel();
                            classLangModel.setId(jsonArray.getJSONObject(i).getString("state_id"));
                            // The name goes to setState, while the same ClassLangModel type
                            // carries publishers and subjects through other setters.
                            classLangModel.setState(jsonArray.getJSONObject(i).getString("state_name"));
                            classLangModel.setRelationId(jsonArray.getJSONObject(i).getString("relation_id"));
                            classLangListModel.add(classLangModel);
                        }
                        responseMap.put("response", classLangListModel);
                    }
                }
                // A reply lacking msg or status returns null, even after the states were parsed.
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
