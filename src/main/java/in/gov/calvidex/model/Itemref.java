package in.gov.calvidex.model;

/**
 * One itemref of an OPF spine: the manifest id of a page.
 */
public class Itemref {
    private String idref;

    public String getIdref() {
        return idref;
    }

    public void setIdref(String idref) {
        this.idref = idref;
    }
}
