/*
 * Groups subject models under one language id, forming the top level above RelationSubjectModel
 * and its book lists.
 */
package in.gov.calvidex.model;

import java.util.List;

public class RelationLanguageModel {

    /**
     * Set only by the constructor, because no setter exists; the subject list can still be
     * replaced later.
     */
    private String lanId;
    private List<RelationSubjectModel> relationSubjectModelList;

    public List<RelationSubjectModel> getRelationSubjectModelList() {
        return relationSubjectModelList;
    }

    public void setRelationSubjectModelList(List<RelationSubjectModel> relationSubjectModelList) {
        this.relationSubjectModelList = relationSubjectModelList;
    }



    public String getLanId() {
        return lanId;
    }

    /**
     * Stores the caller's list reference without copying it, so later changes to that list show up
     * here.
     */
    public RelationLanguageModel(String lanId, List<RelationSubjectModel> relationSubjectModelList) {
        this.lanId = lanId;
        this.relationSubjectModelList = relationSubjectModelList;
    }
}
