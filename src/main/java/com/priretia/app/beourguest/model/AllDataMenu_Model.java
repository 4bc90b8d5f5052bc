package com.priretia.app.beourguest.model;

import java.util.ArrayList;

/**
 * One main category of the menu with its items. Sorting orders categories by name.
 */
public class AllDataMenu_Model implements Comparable<AllDataMenu_Model> {

    private String mainCategoryName;
    private ArrayList<SubCategory_Model> subCategory_models;

    public String getMainCategoryName() {
        return mainCategoryName;
    }

    public void setMainCategoryName(String mainCategoryName) {
        this.mainCategoryName = mainCategoryName;
    }

    public ArrayList<SubCategory_Model> getSubCategory_models() {
        return subCategory_models;
    }

    public void setSubCategory_models(ArrayList<SubCategory_Model> subCategory_models) {
        this.subCategory_models = subCategory_models;
    }

    /**
     * Orders by category name, case-sensitive (String.compareTo).
     */
    @Override
    public int compareTo(AllDataMenu_Model other) {
        return mainCategoryName.compareTo(other.getMainCategoryName());
    }
}
