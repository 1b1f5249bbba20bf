/*
 * Holds the ten profile values sent by WSAddUserProfileDetails as plain strings, set once in the
 * constructor. There are only getters, so the values stay as given after creation, nulls included.
 */
package in.gov.calvidex.model;

/**
 * The profile sent by WSAddUserProfileDetails, fixed by the constructor.
 */
public class AddUserProfileModel {

    private String type;
    private String langId;
    private String audId;
    private String stateId;
    private String pubId;
    private String classId;
    private String userId;
    private String schoolName;
    private String userName;
    private String systemLanId;

    /**
     * All ten parameters are Strings, so the compiler cannot catch swapped arguments. The order is
     * type, langId, audId, stateId, pubId, classId, userId, schoolName, userName, systemLanId.
     */
    public AddUserProfileModel(String type, String langId, String audId, String stateId, String pubId, String classId,
                               String userId, String schoolName, String userName, String systemLanId) {
        this.type = type;
        this.langId = langId;
        this.audId = audId;
        this.stateId = stateId;
        this.pubId = pubId;
        this.classId = classId;
        this.userId = userId;
        this.schoolName = schoolName;
        this.userName = userName;
        this.systemLanId = systemLanId;
    }

    public String getType() {
        return type;
    }

    public String getLangId() {
        return langId;
    }

    public String getAudId() {
        return audId;
    }

    public String getStateId() {
        return stateId;
    }

    public String getPubId() {
        return pubId;
    }

    public String getClassId() {
        return classId;
    }

    public String getUserId() {
        return userId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getUserName() {
        return userName;
    }

    public String getSystemLanId() {
        return systemLanId;
    }
}
