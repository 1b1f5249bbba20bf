/*
 * Holds one state of a user profile as Gson reads it from JSON: the keys state_id, state_name and
 * publishers fill the three fields through their SerializedName annotations, and the getters
 * return the fields unchanged.
 */
package in.gov.calvidex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserProfileStateModel {

    @SerializedName("state_id")
    private String stateId;

    @SerializedName("state_name")
    private String stateName;

    @SerializedName("publishers")
    private List<UserProfilePublisherModel> userProfilePublisherModels;

    public UserProfileStateModel(String stateId, String stateName, List<UserProfilePublisherModel> userProfilePublisherModels) {
        this.stateId = stateId;
        this.stateName = stateName;
        this.userProfilePublisherModels = userProfilePublisherModels;
    }

    public String getStateId() {
        return stateId;
    }

    public String getStateName() {
        return stateName;
    }

    public List<UserProfilePublisherModel> getUserProfilePublisherModels() {
        return userProfilePublisherModels;
    }
}
