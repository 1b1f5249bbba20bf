/*
 * Gson-mapped creator entry that reads only the "opf:role" key; Gson ignores any other keys in the
 * object.
 */
package in.gov.calvidex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DcCreator {

    @SerializedName("opf:role")
    @Expose
    private String opfRole;

    public String getOpfRole() {
        return opfRole;
    }

    public void setOpfRole(String opfRole) {
        this.opfRole = opfRole;
    }

}
