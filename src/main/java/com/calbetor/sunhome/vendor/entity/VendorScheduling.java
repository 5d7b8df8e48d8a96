/*
 * Mutable slot description built through its setters and serialised by Gson, which writes each
 * field under its own name. Renaming a field therefore changes the JSON key the server receives.
 */
package com.calbetor.sunhome.vendor.entity;

/**
 * One time slot of a schedule being created; sent to the server as JSON.
 */
public class VendorScheduling {
    private String startTime;
    private String endTime;
    private int totalNum;
    /**
     * Ints that were never set are serialised as 0, not left out as missing keys.
     */
    private int price;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
