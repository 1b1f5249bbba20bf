/*
 * Gson root object for parsed EPUB data; the JSON key "package" is a Java keyword, so the field is
 * named _package.
 */
package in.gov.calvidex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EPubParseModel {

    @SerializedName("package")
    @Expose
    private Package _package;

    public Package getPackage() {
        return _package;
    }

    public void setPackage(Package _package) {
        this._package = _package;
    }

}
