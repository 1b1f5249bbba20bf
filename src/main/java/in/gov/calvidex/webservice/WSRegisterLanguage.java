/*
 * Saves a user's language choice on the server. generateJSON posts the key, the user id and the
 * language id, and onParseJSON returns msg and status from the reply.
 */
package in.gov.calvidex.webservice;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import in.gov.calvidex.listener.WSResponseParseListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WSRegisterLanguage implements WSResponseParseListener {

    /**
     * Unlike the lookup builders, the language goes out as the id given, with no Hindi or Urdu
     * check and no English fallback.
     */
    public RequestBody generateJSON(String id, String langId) {

        RequestBody body = null;
        FormEncodingBuilder formEncodingBuilder;

        formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.addEncoded("key", "YOUR_API_KEY");

        formEncodingBuilder.addEncoded("user_id", id);
        formEncodingBuilder.addEncoded("language_id", langId);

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
                // No success check is made. Null is returned for empty input or when msg or status
                // is missing; otherwise the map holds exactly these two entries.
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
