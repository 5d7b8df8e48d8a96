/*
 * Carries a vendor's id, name, address, coordinates, distance and goodbad value between Android
 * components as a Parcelable. writeToParcel and the private Parcel constructor must write and read
 * the fields in the same order, and CREATOR is what the platform calls to rebuild instances.
 */
package com.calbetor.sunhome.vendor.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class VendorProfile implements Parcelable
{
  private double distance;
  private double goodbad;
  private int id;
  private String supplier_name;
  private String address;
  private double supplier_long;
  private double supplier_lat;

  public double getGoodbad()
  {
    return this.goodbad;
  }

  public void setGoodbad(double goodbad) {
    this.goodbad = goodbad;
  }

  public double getDistance() {
    return this.distance;
  }

  public void setDistance(double distance) {
    this.distance = distance;
  }

  public int getId() {
    return this.id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getSupplier_name() {
    return this.supplier_name;
  }

  public void setSupplier_name(String supplier_name) {
    this.supplier_name = supplier_name;
  }

  public String getAddress() {
    return this.address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public double getSupplier_long() {
    return this.supplier_long;
  }

  public void setSupplier_long(double supplier_long) {
    this.supplier_long = supplier_long;
  }

  public double getSupplier_lat() {
    return this.supplier_lat;
  }

  public void setSupplier_lat(double supplier_lat) {
    this.supplier_lat = supplier_lat;
  }

  /**
   * 0 means the parcel carries no file descriptors.
   */
  public int describeContents() {
    return 0;
  }

  /**
   * The order is id, name, address, long, lat, distance, goodbad, not the declaration order. The
   * private constructor must mirror it exactly; swapping only the two coordinate writes here would
   * swap longitude and latitude on the receiving side.
   */
  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeInt(this.id);
    dest.writeString(this.supplier_name);
    dest.writeString(this.address);
    dest.writeDouble(this.supplier_long);
    dest.writeDouble(this.supplier_lat);
    dest.writeDouble(this.distance);
    dest.writeDouble(this.goodbad);
  }

  /**
   * The platform looks up this public static field by the name CREATOR, and unparcelling fails
   * without it.
   */
  public static final Parcelable.Creator<VendorProfile> CREATOR = new Parcelable.Creator<VendorProfile>()
  {
    public VendorProfile createFromParcel(Parcel source) {
      return new VendorProfile(source);
    }

    // The array elements start as null.
    public VendorProfile[] newArray(int size) {
      return new VendorProfile[size];
    }
  };

  /**
   * Lets callers build an instance and fill it through the setters.
   */
  public VendorProfile()
  {
  }

  /**
   * Reads each value in the exact order writeToParcel wrote it.
   */
  private VendorProfile(Parcel source) {
    this.id = source.readInt();
    this.supplier_name = source.readString();
    this.address = source.readString();
    this.supplier_long = source.readDouble();
    this.supplier_lat = source.readDouble();
    this.distance = source.readDouble();
    this.goodbad = source.readDouble();
  }
}
