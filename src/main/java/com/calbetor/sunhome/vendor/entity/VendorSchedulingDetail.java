/*
 * Read-only slot that Gson fills from the query reply, so the field names must match the server's
 * JSON keys. Keys the reply leaves out leave the numbers at 0 and the strings null.
 */
package com.calbetor.sunhome.vendor.entity;

/**
 * One scheduled slot of a service; times are "yyyy-MM-dd HH:mm:ss" and price is in fen.
 */
public class VendorSchedulingDetail {
    private int id;
    private String startTime;
    private String endTime;
    private int totalNum;
    private int remainNum;
    private int price;

    public int getId() {
        return id;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public int getRemainNum() {
        return remainNum;
    }

    public int getPrice() {
        return price;
    }
}
