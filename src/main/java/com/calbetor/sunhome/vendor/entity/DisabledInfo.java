/*
 * Read-only user record that Gson fills straight into its private fields, so each field name must
 * match the reply's JSON key. Keys the reply leaves out leave id at 0 and the strings null.
 */
package com.calbetor.sunhome.vendor.entity;

/**
 * A user's record as do_login answers it.
 */
public class DisabledInfo {
    private int id;
    private String name;
    private String phone;
    private String haddress;
    private String card;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getHaddress() {
        return haddress;
    }

    public String getCard() {
        return card;
    }
}
