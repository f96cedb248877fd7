/*
 * Sub-category record holding id, id_category, two names and an image URL. It has getters only and
 * a no-argument constructor.
 */
package com.belbefen.africancila.pojo;

public class SubCategoryModel {
    private String id;
    private String id_category;
    private String name;
    private String nameEN;
    private String imageUrl;

    public SubCategoryModel() {
    }

    public String getId() {
        return id;
    }

    public String getId_category() {
        return id_category;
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
