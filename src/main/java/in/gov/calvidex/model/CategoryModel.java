/*
 * A setter-filled bean whose five fields are all Strings. Any parsing, such as turning the colour
 * into a colour value, falls to the code that displays the category.
 */
package in.gov.calvidex.model;

/**
 * One e-library category: id, name, icon URL, colour and relation id.
 */
public class CategoryModel {
    private String categoryId;
    private String categoryName;
    private String categoryIcon;
    /**
     * The colour is stored as text, not as a parsed colour int.
     */
    private String categoryColor;
    /**
     * Kept as its own String, apart from categoryId; nothing here links the two.
     */
    private String categoryRelationId;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryIcon() {
        return categoryIcon;
    }

    public void setCategoryIcon(String categoryIcon) {
        this.categoryIcon = categoryIcon;
    }

    public String getCategoryColor() {
        return categoryColor;
    }

    public void setCategoryColor(String categoryColor) {
        this.categoryColor = categoryColor;
    }

    public String getCategoryRelationId() {
        return categoryRelationId;
    }

    public void setCategoryRelationId(String categoryRelationId) {
        this.categoryRelationId = categoryRelationId;
    }
}
