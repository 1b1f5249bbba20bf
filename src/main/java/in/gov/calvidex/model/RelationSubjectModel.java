/*
 * Groups book models under one subject id, one level beneath RelationLanguageModel. The
 * constructor sets both fields and setters can replace them later.
 */
package in.gov.calvidex.model;

import java.util.List;

public class RelationSubjectModel {
    private String subjectId;
    private List<RelationBookModel> relationBookModels;

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public List<RelationBookModel> getRelationBookModels() {
        return relationBookModels;
    }

    public void setRelationBookModels(List<RelationBookModel> relationBookModels) {
        this.relationBookModels = relationBookModels;
    }

    /**
     * The given list reference is kept as is, so changes made through either the caller or this
     * object affect both.
     */
    public RelationSubjectModel(String subjectId, List<RelationBookModel> relationBookModels) {
        this.subjectId = subjectId;
        this.relationBookModels = relationBookModels;
    }
}
