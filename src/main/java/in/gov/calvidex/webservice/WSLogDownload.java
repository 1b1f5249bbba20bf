/*
 * Reports a chapter download to the server and hands the chapter id back once the server confirms
 * it. generateJSON must run before onParseJSON on the same instance. It stores chapterId in
 * chapId, which the parser returns under "response" when status is "true".
 */
package in.gov.calvidex.webservice;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import in.gov.calvidex.listener.WSResponseParseListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WSLogDownload implements WSResponseParseListener {
    /**
     * Holds the id from the latest generateJSON call. If one instance is reused for two downloads
     * before parsing, both replies report the second id.
     */
    private String chapId;

    public RequestBody generateJSON(String userID, String deviceId, String type, String chapterId) {
        RequestBody body = null;
        chapId = chapterId;
        FormEncodingBuilder formEncodingBuilder;
        formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.addEncoded("key", "YOUR_API_KEY");
        formEncodingBuilder.addEncoded("chapter_id", chapterId);
        formEncodingBuilder.addEncoded("aud_id", userID);
        formEncodingBuilder.addEncoded("device_id", deviceId);
        formEncodingBuilder.addEncoded("type", type);

        body = formEncodingBuilder.build();
        return body;
    }

    @Override
    public HashMap<String, Object> onParseJSON(String jsonStr) {
        HashMap<String, Object> hashMap = null;
        JSONObject jsonobjectResponse;
        if (jsonStr != null && jsonStr.length() > 0) {
            try {
                jsonobjectResponse = new JSONObject(jsonStr);
                HashMap<String, Object> responseMap = new HashMap<>();
                if (jsonobjectResponse.getString("status").equalsIgnoreCase("true")) {

                    // The reply itself carries no id here. The value comes from the request, and
                    // it stays null if generateJSON was never called.
                    responseMap.put("response", chapId);
                }
                // msg uses optString, so a missing msg becomes an empty string instead of failing
                // the parse. status is still required.
                responseMap.put("msg", jsonobjectResponse.optString("msg"));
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
