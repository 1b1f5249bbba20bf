/*
 * Builds the form body for fetching the user profile and maps the reply onto a
 * UserProfileResponseModel with Gson. generateJSON sends only the key and a language. onParseJSON
 * first checks status with org.json, then hands the whole reply object to Gson and also keeps its
 * text. Callers get the typed model under "response" and the JSON string under "JSON", besides msg
 * and status.
 */
package in.gov.calvidex.webservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import in.gov.calvidex.listener.WSResponseParseListener;
import in.gov.calvidex.model.UserProfileResponseModel;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WSGetUserProfileDetails implements WSResponseParseListener {

    /**
     * lang must not be null. Values other than Hindi or Urdu, in any case, are sent as "English".
     */
    public RequestBody generateJSON(String lang) {

        RequestBody body = null;
        FormEncodingBuilder formEncodingBuilder;



        if (lang.equalsIgnoreCase("Hindi") || lang.equalsIgnoreCase("Urdu")) {
            formEncodingBuilder = new FormEncodingBuilder();
            formEncodingBuilder.addEncoded("key", "YOUR_API_KEY");
            formEncodingBuilder.addEncoded("lang", lang);
        }
        else
        {
            formEncodingBuilder = new FormEncodingBuilder();
            formEncodingBuilder.addEncoded("key", "YOUR_API_KEY");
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
                if (jsonobjectResponse.getString("status").equalsIgnoreCase("true")) {
                    Gson gson = null;
                    GsonBuilder gsonBuilder = null;
                    gsonBuilder = new GsonBuilder();
                    gson = gsonBuilder.create();

                    // The TypeToken gives Gson the model's type. Since UserProfileResponseModel is
                    // not generic, it resolves to that class.
                    Type typeUser = new TypeToken<UserProfileResponseModel>() {
                    }.getType();
                    // The entire reply, including status and msg, is given to Gson, so the model
                    // is filled from the top-level keys. A Gson parse failure is a runtime
                    // exception caught below, which makes the method return null.
                    UserProfileResponseModel userProfileResponseModel = (UserProfileResponseModel) gson.fromJson((jsonobjectResponse.toString()), typeUser);

                    responseMap.put("response", userProfileResponseModel);
                    // The text is produced again from the parsed object, so whitespace can differ
                    // from jsonStr.
                    responseMap.put("JSON", jsonobjectResponse.toString());
                }
                responseMap.put("msg", jsonobjectResponse.getString("msg"));
                responseMap.put("status", jsonobjectResponse.getString("status"));
                hashMap = responseMap;

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hashMap;
    }
}
