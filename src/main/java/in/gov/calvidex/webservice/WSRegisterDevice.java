/*
 * Registers a device with the server and reads back the outcome. generateJSON posts the key, the
 * device id, a reference id and the app type from Constants. onParseJSON copies only msg and
 * status into the map.
 */
package in.gov.calvidex.webservice;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import in.gov.calvidex.constants.Constants;
import in.gov.calvidex.listener.WSResponseParseListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WSRegisterDevice implements WSResponseParseListener {

    /**
     * deviceId and refid are sent with addEncoded, which treats them as already form-encoded.
     */
    public RequestBody generateJSON(String deviceId, String refid) {

        RequestBody body = null;
        FormEncodingBuilder formEncodingBuilder;

        formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.addEncoded("key", "YOUR_API_KEY");

        formEncodingBuilder.addEncoded("device_id", deviceId);
        formEncodingBuilder.addEncoded("ref_id", refid);
        formEncodingBuilder.addEncoded("type", Constants.APP_TYPE);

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
                // status is not checked here, so a failed registration still returns a map and the
                // caller must test status itself. A reply lacking msg or status returns null.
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
