package com.priretia.app.beourguest.model;

/**
 * One main category in the horizontal strip; selected marks the one currently shown.
 */
public class MainCategory_Model {

    private String categoryName;
    private boolean selected;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
