/*
 * The top of the profile tree: a publisher's id and name with its classes. Each class is a
 * UserProfileClassModel holding its languages, and all fields map through @SerializedName keys.
 */
package in.gov.calvidex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserProfilePublisherModel {

    @SerializedName("publisher_id")
    private String publisherId;

    @SerializedName("publisher_name")
    private String publisherName;

    /**
     * If the "classes" key is missing, Gson leaves this null, so callers should check before
     * iterating.
     */
    @SerializedName("classes")
    private List<UserProfileClassModel> userProfileClassModels;

    public UserProfilePublisherModel(String publisherId, String publisherName, List<UserProfileClassModel> userProfileClassModels) {
        this.publisherId = publisherId;
        this.publisherName = publisherName;
        this.userProfileClassModels = userProfileClassModels;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public String getPublisherName() {
        return publisherName;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<UserProfileClassModel> getUserProfileClassModels() {
        return userProfileClassModels;
    }
}
