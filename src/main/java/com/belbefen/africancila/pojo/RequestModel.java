/*
 * Order document from "orders", built by MyOrderFragment through toObject. Amounts are strings and
 * orderState is an int. cart holds the OrderModel lines that DetailsOrderActivity later shows. The
 * orders query sorts by timestamp, newest first.
 */
package com.belbefen.africancila.pojo;

import java.util.Date;
import java.util.List;

public class RequestModel {
    private String idOrder;
    private String total;
    private String m_NAME_PRICE;
    private String final_total;
    private int orderState;
    private String date;
    private List<OrderModel> cart;
    private Date timestamp;

    public RequestModel() {
    }

    public String getIdOrder() {
        return idOrder;
    }

    public String getTotal() {
        return total;
    }

    public String getM_NAME_PRICE() {
        return m_NAME_PRICE;
    }

    public String getFinal_total() {
        return final_total;
    }

    public int getOrderState() {
        return orderState;
    }

    public String getDate() {
        return date;
    }

    public List<OrderModel> getCart() {
        return cart;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
