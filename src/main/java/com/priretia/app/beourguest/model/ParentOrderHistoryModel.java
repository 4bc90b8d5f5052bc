package com.priretia.app.beourguest.model;

import java.util.ArrayList;
import java.util.Date;

/**
 * One past bill with its items. Kept a plain bean because it is written to and read back from JSON
 * with Gson. Sorting puts the newest bill first and bills without a date last.
 */
public class ParentOrderHistoryModel implements Comparable<ParentOrderHistoryModel> {

    private String billAmount;
    private String paymentType;
    private String restaurantName;
    private String table_No;
    private String date;
    private String time;
    private String bill_number;
    private String discount;
    private Date dated;
    private ArrayList<OrderHistoryDataUser> orderHistoryDataUserArrayList;

    public String getBillAmount() {
        return billAmount;
    }

    public void setBillAmount(String billAmount) {
        this.billAmount = billAmount;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getRestaurantName() {
        return restaurantName;
    }

    public void setRestaurantName(String restaurantName) {
        this.restaurantName = restaurantName;
    }

    public String getTable_No() {
        return table_No;
    }

    public void setTable_No(String table_No) {
        this.table_No = table_No;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getBill_number() {
        return bill_number;
    }

    public void setBill_number(String bill_number) {
        this.bill_number = bill_number;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    /**
     * Date and time of the bill parsed together, or null when they could not be parsed.
     */
    public Date getDated() {
        return dated;
    }

    public void setDated(Date dated) {
        this.dated = dated;
    }

    public ArrayList<OrderHistoryDataUser> getOrderHistoryDataUserArrayList() {
        return orderHistoryDataUserArrayList;
    }

    public void setOrderHistoryDataUserArrayList(ArrayList<OrderHistoryDataUser> orderHistoryDataUserArrayList) {
        this.orderHistoryDataUserArrayList = orderHistoryDataUserArrayList;
    }

    /**
     * Newest dated first. A bill without a date goes after every dated one; two without a date are
     * equal.
     */
    @Override
    public int compareTo(ParentOrderHistoryModel other) {
        if (dated == null && other.getDated() == null) {
            return 0;
        }
        if (dated == null) {
            return 1;
        }
        if (other.getDated() == null) {
            return -1;
        }
        return other.getDated().compareTo(dated);
    }
}
