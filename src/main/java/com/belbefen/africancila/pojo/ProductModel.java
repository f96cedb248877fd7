/*
 * Product read from a "productHome" document by ProductHomeActivity through toObject, which needs
 * the no-argument constructor. Cost and unit are strings, and EN variants sit beside name, desc
 * and unit. Up to four image URLs are held in imageUrl0 to imageUrl3. The products query orders by
 * timestamp, newest first. The screen filters on the document field id_subCategory, which this
 * class does not hold.
 */
package com.belbefen.africancila.pojo;

import java.util.Date;

public class ProductModel {
    private String id;
    private String id_category;
    private String nameCategory;
    private String name;
    private String nameEN;
    private String desc;
    private String descEN;
    private String cost;
    private String unit;
    private String unitEN;
    private String imageUrl0;
    private String imageUrl1;
    private String imageUrl2;
    private String imageUrl3;
    private Date timestamp;

    public ProductModel() {
    }

    public String getId() {
        return id;
    }

    public String getId_category() {
        return id_category;
    }

    public String getNameCategory() {
        return nameCategory;
    }

    public String getName() {
        return name;
    }

    public String getNameEN() {
        return nameEN;
    }

    public String getDesc() {
        return desc;
    }

    public String getDescEN() {
        return descEN;
    }

    public String getCost() {
        return cost;
    }

    public String getUnit() {
        return unit;
    }

    public String getUnitEN() {
        return unitEN;
    }

    public String getImageUrl0() {
        return imageUrl0;
    }

    public String getImageUrl1() {
        return imageUrl1;
    }

    public String getImageUrl2() {
        return imageUrl2;
    }

    public String getImageUrl3() {
        return imageUrl3;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
