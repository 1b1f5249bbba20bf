/*
 * One class in a Gson-mapped profile tree: its class_id and class_name plus the languages offered
 * under it. It sits in the classes list of UserProfilePublisherModel.
 */
package in.gov.calvidex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserProfileClassModel {

    @SerializedName("class_id")
    private String classId;

    @SerializedName("class_name")
    private String className;

    /**
     * Filled from the JSON key "languages"; if the key is absent the field stays null.
     */
    @SerializedName("languages")
    private List<UserProfileLanguageModel> userProfileLanguageModels;

    public UserProfileClassModel(String classId, String className, List<UserProfileLanguageModel> userProfileLanguageModels) {
        this.classId = classId;
        this.className = className;
        this.userProfileLanguageModels = userProfileLanguageModels;
    }

    public String getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it change this model.
     */
    public List<UserProfileLanguageModel> getUserProfileLanguageModels() {
        return userProfileLanguageModels;
    }
}
