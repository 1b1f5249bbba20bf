/*
 * The leaf of the profile tree: one language's id and name, mapped by Gson from language_id and
 * language_name.
 */
package in.gov.calvidex.model;

import com.google.gson.annotations.SerializedName;

public class UserProfileLanguageModel {

    /**
     * The id stays a String, just as it arrives in the JSON.
     */
    @SerializedName("language_id")
    private String languageId;

    @SerializedName("language_name")
    private String languageName;

    public UserProfileLanguageModel(String languageId, String languageName) {
        this.languageId = languageId;
        this.languageName = languageName;
    }

    public String getLanguageId() {
        return languageId;
    }

    public String getLanguageName() {
        return languageName;
    }
}
