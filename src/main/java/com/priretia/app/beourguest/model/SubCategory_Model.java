/*
 * Holds the text fields of one menu item together with cart state kept on the item itself. The
 * quantity starts at 0 and changes through setQuantity as the user adds or removes the item.
 * Prices stay strings, so any total needs parsing.
 */
package com.priretia.app.beourguest.model;

/**
 * One menu item (subcategory) of a main category, with the quantity the user has put in the cart.
 */
public class SubCategory_Model {

    private String subcategory;
    private String category;
    /**
     * price and offerPrice are both kept as text, and this class does not choose between them.
     */
    private String price;
    private String offerPrice;
    private String itemInfo;
    private String multiTags;
    private String categoryType;
    /**
     * Defaults to 0, so an item never put in the cart reads as quantity 0. The setter takes any
     * int, negatives included, without a check.
     */
    private int quantity;
    /**
     * active and chefSpecial are false until set.
     */
    private boolean active;
    private boolean chefSpecial;

    public String getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOfferPrice() {
        return offerPrice;
    }

    public void setOfferPrice(String offerPrice) {
        this.offerPrice = offerPrice;
    }

    public String getItemInfo() {
        return itemInfo;
    }

    public void setItemInfo(String itemInfo) {
        this.itemInfo = itemInfo;
    }

    public String getMultiTags() {
        return multiTags;
    }

    public void setMultiTags(String multiTags) {
        this.multiTags = multiTags;
    }

    /**
     * "Veg" or "Non-Veg".
     */
    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isChefSpecial() {
        return chefSpecial;
    }

    public void setChefSpecial(boolean chefSpecial) {
        this.chefSpecial = chefSpecial;
    }
}
