package in.gov.calvidex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserProfileResponseModel {

    @SerializedName("ncert")
    private List<UserProfileClassModel> getNcertList;

    @SerializedName("other")
    private List<UserProfileStateModel> getOtherList;

    public List<UserProfileClassModel> getGetNcertList() {
        return getNcertList;
    }

    public void setGetNcertList(List<UserProfileClassModel> getNcertList) {
        this.getNcertList = getNcertList;
    }

    public List<UserProfileStateModel> getGetOtherList() {
        return getOtherList;
    }

    public void setGetOtherList(List<UserProfileStateModel> getOtherList) {
        this.getOtherList = getOtherList;
    }
}
