/*
 * Gson fills ret and data. When the reply has no data key, getData returns null rather than an
 * empty list.
 */
package com.calbetor.sunhome.vendor.entity;

import java.util.List;

/**
 * The reply of the slot query: ret and the slots.
 */
public class VendorSchedulingDetailWrapper {
    private int ret;
    private List<VendorSchedulingDetail> data;

    public int getRet() {
        return ret;
    }

    public List<VendorSchedulingDetail> getData() {
        return data;
    }
}
