/*
 * One cart line: product id and name, quantity, price and description, all kept as strings. It is
 * Serializable so a List of these can travel in an Intent extra, as DetailsOrderActivity reads
 * under "LIST". RequestModel holds such lines in its cart.
 */
package com.belbefen.africancila.pojo;

import java.io.Serializable;

public class OrderModel implements Serializable {
    private String productID;
    private String productName;
    private String quantity;
    private String price;
    private String desc;

    public OrderModel() {
    }

    public OrderModel(String productID, String productName, String quantity, String price, String desc) {
        this.productID = productID;
        this.productName = productName;
        this.quantity = quantity;
        this.price = price;
        this.desc = desc;
    }

    public String getProductID() {
        return productID;
    }

    public String getProductName() {
        return productName;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getPrice() {
        return price;
    }

    public String getDesc() {
        return desc;
    }
}
