/*
 * Builds the form body for a subject-list request and parses the subjects from the reply.
 * generateJSON sends the key, a class, a language, and the same category value under both cat and
 * aud. onParseJSON returns msg and status. On success with a non-empty data array, it also returns
 * a list of ClassLangModel objects holding an id and a subject name under "response".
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

public class WSGetSubjects implements WSResponseParseListener {

    /**
     * lang must not be null. Hindi and Urdu, in any case, are sent as given, and anything else as
     * "English". For example, classNm "6", lang "Tamil" and category "2" post class=6,
     * lang=English, cat=2 and aud=2.
     */
    public RequestBody generateJSON(String classNm, String lang, String category) {

        RequestBody body = null;
        FormEncodingBuilder formEncodingBuilder;



        if (lang.equalsIgnoreCase("Hindi") || lang.equalsIgnoreCase("Urdu")) {
            formEncodingBuilder = new FormEncodingBuilder();
            formEncodingBuilder.addEncoded("key", "YOUR_API_KEY");
            formEncodingBuilder.addEncoded("class", classNm);
            formEncodingBuilder.addEncoded("lang", lang);
            // cat and aud both carry category, so the two fields always match in this request.
            formEncodingBuilder.addEncoded("cat", category);
            formEncodingBuilder.addEncoded("aud", category);
        } else {
            formEncodingBuilder = new FormEncodingBuilder();
            formEncodingBuilder.addEncoded("key", "YOUR_API_KEY");
            formEncodingBuilder.addEncoded("class", classNm);
            formEncodingBuilder.addEncoded("lang", "English");
            formEncodingBuilder.addEncoded("cat", category);
            formEncodingBuilder.addEncoded("aud", category);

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
                    // Here the list sits under data as a JSON array. If data is an object or
                    // missing, getJSONArray throws and the method returns null.
                    JSONArray jsonArray = jsonobjectResponse.getJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        List<ClassLangModel> classLangListModel = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ClassLangModel classLangModel = new ClassLangModel();
                            // Only subject_id and subject_name are read; relation_id is not read
                            // here, unlike the state and publisher parsers.
                            classLangModel.setId(jsonArray.getJSONObject(i).getString("subject_id"));
                            classLangModel.setSubjName(jsonArray.getJSONObject(i).getString("subject_name"));
                            classLangListModel.add(classLangModel);
                        }
                        responseMap.put("response", classLangListModel);
                    }
                }
                // msg and status are read on every successful parse. If either is missing, the
                // subjects already collected are discarded and the method returns null.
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
