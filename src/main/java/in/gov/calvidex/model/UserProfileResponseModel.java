/*
 * Gson-mapped profile response that splits its data into an "ncert" list of class models and an
 * "other" list of state models.
 */
package in.gov.calvidex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserProfileResponseModel {

    /**
     * No default list is set, so a missing key leaves the field null, unlike the pre-filled lists
     * in Metadata and Spine.
     */
    @SerializedName("ncert")
    private List<UserProfileClassModel> ncertList;

    @SerializedName("other")
    private List<UserProfileStateModel> otherList;

    public List<UserProfileClassModel> getNcertList() {
        return ncertList;
    }

    public void setNcertList(List<UserProfileClassModel> ncertList) {
        this.ncertList = ncertList;
    }

    public List<UserProfileStateModel> getOtherList() {
        return otherList;
    }

    public void setOtherList(List<UserProfileStateModel> otherList) {
        this.otherList = otherList;
    }
}
