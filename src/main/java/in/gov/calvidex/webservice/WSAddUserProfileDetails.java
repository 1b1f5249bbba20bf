/*
 * Builds the form body for saving a user's profile and parses the server's reply to that request.
 * generateJSON puts a fixed key, the device id and type, and the profile choices held in
 * AddUserProfileModel into form fields. onParseJSON turns the JSON answer into a map with msg,
 * status and, on success, the returned id. The two methods share no state, so they can be called
 * in any order.
 */
package in.gov.calvidex.webservice;

import android.text.TextUtils;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import in.gov.calvidex.activity.EditProfileActivity;
import in.gov.calvidex.constants.Constants;
import in.gov.calvidex.listener.WSResponseParseListener;
import in.gov.calvidex.model.AddUserProfileModel;
import in.gov.calvidex.util.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WSAddUserProfileDetails implements WSResponseParseListener {

    /**
     * Fields are added with addEncoded, so values go into the body as given. userid is sent only
     * when the model holds a non-empty one, so a model without a user id produces a body with no
     * userid field at all.
     */
    public RequestBody generateJSON(EditProfileActivity activity, AddUserProfileModel addUserProfileModel) {

        FormEncodingBuilder mFormEncodingBuilder = new FormEncodingBuilder();
        mFormEncodingBuilder.addEncoded("key", "APP_KEY_PLACEHOLDER");
        mFormEncodingBuilder.addEncoded("devices_id", Utils.getDeviceId(activity));
        mFormEncodingBuilder.addEncoded("devices_type", Constants.APP_TYPE);
        mFormEncodingBuilder.addEncoded("type", addUserProfileModel.getType());
        mFormEncodingBuilder.addEncoded("language_id", addUserProfileModel.getSystemLanId());
        mFormEncodingBuilder.addEncoded("booklanguage_id", addUserProfileModel.getLangId());
        mFormEncodingBuilder.addEncoded("audience_id", addUserProfileModel.getAudId());
        mFormEncodingBuilder.addEncoded("class_id", addUserProfileModel.getClassId());
        mFormEncodingBuilder.addEncoded("state_id", addUserProfileModel.getStateId());
        mFormEncodingBuilder.addEncoded("publisher_id", addUserProfileModel.getPubId());
        mFormEncodingBuilder.addEncoded("name", addUserProfileModel.getUserName());
        mFormEncodingBuilder.addEncoded("schoolname", addUserProfileModel.getSchoolName());
        if (!TextUtils.isEmpty(addUserProfileModel.getUserId()))
            mFormEncodingBuilder.addEncoded("userid", addUserProfileModel.getUserId());

        return mFormEncodingBuilder.build();
    }

    /**
     * Method to parse JSON response
     * @param stringResponse
     * @return HashMap of Object
     */
    @Override
    public HashMap<String, Object> onParseJSON(String stringResponse) {
        // A null or empty input, a reply that is not JSON, or one lacking status or msg all end
        // with null, because both catch blocks fall through to the final return.
        if (stringResponse != null && stringResponse.length() > 0) {
            try {
                JSONObject json = new JSONObject(stringResponse);
                HashMap<String, Object> map = new HashMap<>();

                JSONObject object = json;
                // status is compared ignoring case, so "TRUE" also counts as success. Only then is
                // the id stored under response, and it is read with optString so a missing id does
                // not fail the parse.
                if (json.getString("status").equalsIgnoreCase("true")) {
                    map.put("response", object.optString("id"));
                }

                // msg and status are put for success and failure alike, so callers can read the
                // server message either way.
                map.put("msg", object.getString("msg"));
                map.put("status", object.getString("status"));
                return map;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        return null;
    }

}
