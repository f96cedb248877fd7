/*
 * Category record with getters only and a no-argument constructor. PintCategoryModel inherits all
 * of its fields unchanged.
 */
package com.belbefen.africancila.pojo;

public class CategoryModel {
    private String id;
    private String name;
    private String nameEN;
    private String imageUrl;

    public CategoryModel() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNameEN() {
        return nameEN;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
