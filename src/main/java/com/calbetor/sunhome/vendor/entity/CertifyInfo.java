/*
 * Gson fills the two private fields by reflection from the reply; there are no setters.
 */
package com.calbetor.sunhome.vendor.entity;

/**
 * The account that userRegist answers.
 */
public class CertifyInfo {
    private int customerId;
    private String authMark;

    public int getCustomerId() {
        return customerId;
    }

    public String getAuthMark() {
        return authMark;
    }
}
