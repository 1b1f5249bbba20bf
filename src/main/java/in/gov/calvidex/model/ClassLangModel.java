/*
 * One bean reused for several list kinds. Only the label field of the list it came from is filled,
 * and the other labels stay null. selected is the only non-String field: a UI flag that starts
 * false.
 */
package in.gov.calvidex.model;

/**
 * One entry of a class, language, subject, state or publisher list; only the label of its kind is set.
 */
public class ClassLangModel {
    private String id;
    /**
     * Stored apart from id; nothing here ties the two together.
     */
    private String relationId;
    private String standard;
    private String lang;
    private String subjName;
    private String state;
    private String publisher;
    /**
     * Starts false. Each entry holds its own flag, and nothing here limits how many entries are
     * selected.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getSubjName() {
        return subjName;
    }

    public void setSubjName(String subjName) {
        this.subjName = subjName;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
