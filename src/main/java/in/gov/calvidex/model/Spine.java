/*
 * Gson-mapped spine holding a "toc" string and the list of Itemref entries read from "itemref".
 */
package in.gov.calvidex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Spine {

    @SerializedName("toc")
    @Expose
    private String toc;
    /**
     * Starts empty, so when the no-argument constructor is used, a spine without an "itemref" key
     * still returns a list.
     */
    @SerializedName("itemref")
    @Expose
    private List<Itemref> itemref = new ArrayList<>();

    public String getToc() {
        return toc;
    }

    public void setToc(String toc) {
        this.toc = toc;
    }

    public List<Itemref> getItemref() {
        return itemref;
    }

    public void setItemref(List<Itemref> itemref) {
        this.itemref = itemref;
    }

}
