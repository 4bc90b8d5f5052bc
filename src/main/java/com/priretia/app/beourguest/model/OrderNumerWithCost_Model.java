/*
 * Groups the item rows of one order under its number, paid state and total. Every field is set
 * through a setter and stays null until then.
 */
package com.priretia.app.beourguest.model;

import java.util.ArrayList;

/**
 * One placed order: its number, paid state, total cost and the items it holds.
 */
public class OrderNumerWithCost_Model {

    private String order_number;
    private String paid_status;
    /**
     * The total is text, and nothing here ties it to the rows in ordersModelArrayList, so whoever
     * builds this object must keep the two in step.
     */
    private String totalPrice;
    /**
     * The setter keeps the list it is given rather than a copy, so later changes to that list show
     * here.
     */
    private ArrayList<Orders_Model> ordersModelArrayList;

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public String getPaid_status() {
        return paid_status;
    }

    public void setPaid_status(String paid_status) {
        this.paid_status = paid_status;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public ArrayList<Orders_Model> getOrdersModelArrayList() {
        return ordersModelArrayList;
    }

    public void setOrdersModelArrayList(ArrayList<Orders_Model> ordersModelArrayList) {
        this.ordersModelArrayList = ordersModelArrayList;
    }
}
