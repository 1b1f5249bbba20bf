package in.gov.calvidex.model;

/**
 * A group of the e-library's expandable list: its id (one of the Constants.EXP_ codes) and the
 * title shown on its header.
 */
public class ELibGroupEntity {
    private int groupId;
    private String groupName;

    public ELibGroupEntity(int groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
