/*
 * Gson-mapped metadata block with Dublin Core style fields. Their JSON keys contain colons, such
 * as "dc:title", which cannot be Java identifiers, so @SerializedName maps each one. Creators form
 * a list, the identifier is a nested DcIdentifier object, and every other field is a plain string.
 * Getters and setters only read and replace fields and do no checks or conversions.
 */
package in.gov.calvidex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Metadata {

    /**
     * An array of creator objects is expected here. The empty default means that, when the object
     * is built through its no-argument constructor and the key is absent, getDcCreator returns a
     * list rather than null.
     */
    @SerializedName("dc:creator")
    @Expose
    private List<DcCreator> dcCreator = new ArrayList<>();
    @SerializedName("dc:title")
    @Expose
    private String dcTitle;
    @SerializedName("dc:publisher")
    @Expose
    private String dcPublisher;
    @SerializedName("dc:date")
    @Expose
    private String dcDate;
    @SerializedName("dc:source")
    @Expose
    private String dcSource;
    @SerializedName("dc:rights")
    @Expose
    private String dcRights;
    /**
     * Read as a nested object and mapped onto DcIdentifier, not kept as a string.
     */
    @SerializedName("dc:identifier")
    @Expose
    private DcIdentifier dcIdentifier;
    @SerializedName("dc:language")
    @Expose
    private String dcLanguage;
    /**
     * The "xmlns:dc" and "xmlns:opf" values are kept as raw strings and nothing here interprets
     * them.
     */
    @SerializedName("xmlns:dc")
    @Expose
    private String xmlnsDc;
    @SerializedName("xmlns:opf")
    @Expose
    private String xmlnsOpf;

    public String getXmlnsOpf() {
        return xmlnsOpf;
    }

    public void setXmlnsOpf(String xmlnsOpf) {
        this.xmlnsOpf = xmlnsOpf;
    }

    public String getXmlnsDc() {
        return xmlnsDc;
    }

    public void setXmlnsDc(String xmlnsDc) {
        this.xmlnsDc = xmlnsDc;
    }

    public List<DcCreator> getDcCreator() {
        return dcCreator;
    }

    /**
     * Replaces the list reference itself; passing null removes the empty default.
     */
    public void setDcCreator(List<DcCreator> dcCreator) {
        this.dcCreator = dcCreator;
    }

    public String getDcTitle() {
        return dcTitle;
    }

    public void setDcTitle(String dcTitle) {
        this.dcTitle = dcTitle;
    }

    public String getDcPublisher() {
        return dcPublisher;
    }

    public void setDcPublisher(String dcPublisher) {
        this.dcPublisher = dcPublisher;
    }

    public String getDcDate() {
        return dcDate;
    }

    public void setDcDate(String dcDate) {
        this.dcDate = dcDate;
    }

    public String getDcSource() {
        return dcSource;
    }

    public void setDcSource(String dcSource) {
        this.dcSource = dcSource;
    }

    public String getDcRights() {
        return dcRights;
    }

    public void setDcRights(String dcRights) {
        this.dcRights = dcRights;
    }

    public DcIdentifier getDcIdentifier() {
        return dcIdentifier;
    }

    public void setDcIdentifier(DcIdentifier dcIdentifier) {
        this.dcIdentifier = dcIdentifier;
    }

    public String getDcLanguage() {
        return dcLanguage;
    }

    public void setDcLanguage(String dcLanguage) {
        this.dcLanguage = dcLanguage;
    }

}
