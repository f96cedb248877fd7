package com.belbefen.africancila.pojo;

import java.io.Serializable;

public class OrderModel implements Serializable {
    private String ProductID;
    private String ProductName;
    private String Quantity;
    private String Price;
    private String Desc;

    public OrderModel() {
    }

    public OrderModel(String productID, String productName, String quantity, String price, String desc) {
        ProductID = productID;
        ProductName = productName;
        Quantity = quantity;
        Price = price;
        Desc = desc;
    }

    public String getProductID() {
        return ProductID;
    }

    public String getProductName() {
        return ProductName;
    }

    public String getQuantity() {
        return Quantity;
    }

    public String getPrice() {
        return Price;
    }

    public String getDesc() {
        return Desc;
    }
}
