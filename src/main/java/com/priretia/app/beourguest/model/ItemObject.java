package com.priretia.app.beourguest.model;

/**
 * One row of the navigation list: a label and the drawable resource shown beside it.
 */
public class ItemObject {

    private String name;
    private int imageId;

    public ItemObject(String name, int imageId) {
        this.name = name;
        this.imageId = imageId;
    }

    public String getName() {
        return name;
    }

    public int getImageId() {
        return imageId;
    }
}
