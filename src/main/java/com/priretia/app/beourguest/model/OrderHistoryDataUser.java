/*
 * Holds one bill line as four strings with plain getters and setters and no checks. Price and
 * quantity are text that any total or count must parse first, and a field that was never set reads
 * as null.
 */
package com.priretia.app.beourguest.model;

/**
 * One item line of a past bill.
 */
public class OrderHistoryDataUser {

    private String itemName;
    private String itemType;
    private String itemPrice;
    private String itemQuantity;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(String itemPrice) {
        this.itemPrice = itemPrice;
    }

    public String getItemQuantity() {
        return itemQuantity;
    }

    public void setItemQuantity(String itemQuantity) {
        this.itemQuantity = itemQuantity;
    }
}
