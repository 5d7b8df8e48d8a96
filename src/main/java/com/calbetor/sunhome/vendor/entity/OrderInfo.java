/*
 * Keeps the details of an order being placed (receiver, vendor, service, price, date and times) in
 * the private preferences file "sunhome", so the values outlast any one screen. getInstance stores
 * the application context and creates one shared instance on its first call. The constructor opens
 * the preferences and a single editor that the field setters reuse. Each of those setters stores
 * its value in the field and under a preference key of the same name, then commits at once. The
 * matching getters reread that key rather than trusting the field, and doubles are kept as strings
 * and parsed back.
 */
package com.calbetor.sunhome.vendor.entity;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.List;

public class OrderInfo implements Serializable {

	/**
	 * Assigned on every getInstance call, before the constructor runs, because the constructor
	 * reads it.
	 */
	static Context appContext;

	/**
	 * Created on the first getInstance call; later calls return this same object even when given
	 * another context.
	 */
	static OrderInfo orderInfo;

	private static final long serialVersionUID = 1L;

	SharedPreferences settings;
	/**
	 * One editor shared by the setters; each put is committed straight away, so no write waits for
	 * a later call.
	 */
	SharedPreferences.Editor localEditor;

	/**
	 * Reads the static appContext, so it must run only after getInstance has stored a context.
	 */
	private OrderInfo() {
		settings = appContext.getSharedPreferences("sunhome", Context.MODE_PRIVATE);
		localEditor = settings.edit();
	}

	/**
	 * Not written to preferences; it lives only in this instance.
	 */
	List<String> schedule;

	public List<String> getSchedule() {
		return schedule;
	}

	public void setSchedule(List<String> schedule) {
		this.schedule = schedule;
	}

	String receiverName;

	public String getReceiverName() {
		// Overwrites the field from preferences on each call and yields an empty string when the
		// key was never stored.
		receiverName = settings.getString("receiverName", "");
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
		localEditor.putString("receiverName", receiverName);
		// commit writes synchronously, and its boolean result is not checked.
		localEditor.commit();

	}

	String receiverPhone;

	public String getReceiverPhone() {
		receiverPhone = settings.getString("receiverPhone", "");
		return receiverPhone;
	}

	public void setReceiverPhone(String receiverPhone) {
		this.receiverPhone = receiverPhone;
		localEditor.putString("receiverPhone", receiverPhone);
		localEditor.commit();
	}

	String receiverAddress;

	public String getReceiverAddress() {
		receiverAddress = settings.getString("receiverAddress", "");
		return receiverAddress;
	}

	public void setReceiverAddress(String receiverAddress) {
		this.receiverAddress = receiverAddress;
		localEditor.putString("receiverAddress", receiverAddress);
		localEditor.commit();
	}

	public SharedPreferences getSettings() {
		return settings;
	}

	/**
	 * Replaces only the reader; localEditor still belongs to the preferences opened in the
	 * constructor, so the setters keep writing there.
	 */
	public void setSettings(SharedPreferences settings) {
		this.settings = settings;
	}

	int receiverAddressId;

	public int getReceiverAddressId() {
		// Yields 0 when no id has been stored.
		receiverAddressId = settings.getInt("receiverAddressId", 0);
		return receiverAddressId;
	}

	public void setReceiverAddressId(int receiverAddressId) {
		this.receiverAddressId = receiverAddressId;
		localEditor.putInt("receiverAddressId", receiverAddressId);
		localEditor.commit();
	}

	double receiverLat;

	public double getReceiverLat() {
		// The string default "0" parses to 0.0, and a stored "30.25" parses back to 30.25; text
		// that is not a number makes parseDouble throw NumberFormatException.
		receiverLat = Double.parseDouble(settings.getString("receiverLat", "0"));
		return receiverLat;
	}

	public void setReceiverLat(double receiverLat) {
		this.receiverLat = receiverLat;
		// Preferences have no double type, so the value goes through Double.toString, which
		// round-trips exactly; for example 120.5 becomes "120.5".
		localEditor.putString("receiverLat", receiverLat + "");
		localEditor.commit();
	}

	double receiverLng;

	public double getReceiverLng() {
		receiverLng = Double.parseDouble(settings.getString("receiverLng", "0"));
		return receiverLng;
	}

	public void setReceiverLng(double receiverLng) {
		this.receiverLng = receiverLng;
		localEditor.putString("receiverLng", receiverLng + "");
		localEditor.commit();
	}

	/**
	 * getApplicationContext keeps the static field on the application context rather than on the
	 * caller's context. The null check allows only one construction, but it is not synchronized.
	 */
	public static OrderInfo getInstance(Context context) {
		appContext = context.getApplicationContext();
		if (orderInfo == null) {
			orderInfo = new OrderInfo();
		}
		return orderInfo;
	}

	// 服务类型ID
	int serviceTypeId;

	public int getServiceTypeId() {
		serviceTypeId = settings.getInt("serviceTypeId", 0);
		return serviceTypeId;
	}

	public void setServiceTypeId(int serviceTypeId) {
		this.serviceTypeId = serviceTypeId;
		localEditor.putInt("serviceTypeId", serviceTypeId);
		localEditor.commit();
	}

	// 服务类型名称
	String serviceTypeName;

	public String getServiceTypeName() {
		serviceTypeName = settings.getString("serviceTypeName", "");
		return serviceTypeName;
	}

	public void setServiceTypeName(String serviceTypeName) {
		this.serviceTypeName = serviceTypeName;
		localEditor.putString("serviceTypeName", serviceTypeName);
		localEditor.commit();
	}

	// 服务方式
	int serviceType;

	public int getServiceType() {
		serviceType = settings.getInt("serviceType", 0);
		return serviceType;
	}

	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
		localEditor.putInt("serviceType", serviceType);
		localEditor.commit();
	}

	// 服务商ID
	int vendorId;

	public int getVendorId() {
		vendorId = settings.getInt("vendorId", 0);

		return vendorId;
	}

	public void setVendorId(int vendorId) {
		this.vendorId = vendorId;
		localEditor.putInt("vendorId", vendorId);
		localEditor.commit();
	}

	// 服务商名称
	String vendorName;

	public String getVendorName() {
		vendorName = settings.getString("vendorName", "");
		return vendorName;
	}

	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
		localEditor.putString("vendorName", vendorName);
		localEditor.commit();
	}

	// 地址
	String vendorAddress;

	public String getVendorAddress() {
		vendorAddress = settings.getString("vendorAddress", "");
		return vendorAddress;
	}

	public void setVendorAddress(String vendorAddress) {
		this.vendorAddress = vendorAddress;
		localEditor.putString("vendorAddress", vendorAddress);
		localEditor.commit();
	}

	// 服务商纬度
	double vendorLat;

	public double getVendorLat() {
		vendorLat = Double.parseDouble(settings.getString("vendorLat", "0"));
		return vendorLat;
	}

	public void setVendorLat(double vendorLat) {
		this.vendorLat = vendorLat;
		localEditor.putString("vendorLat", vendorLat + "");
		localEditor.commit();
	}

	// 服务商经度
	double vendorLng;

	public double getVendorLng() {
		vendorLng = Double.parseDouble(settings.getString("vendorLng", "0"));
		return vendorLng;
	}

	public void setVendorLng(double vendorLng) {
		this.vendorLng = vendorLng;
		localEditor.putString("vendorLng", vendorLng + "");
		localEditor.commit();
	}

	// 距离
	double vendorDistance;

	public double getVendorDistance() {
		vendorDistance = Double.parseDouble(settings.getString("vendorDistance", "0"));
		return vendorDistance;
	}

	public void setVendorDistance(double vendorDistance) {
		this.vendorDistance = vendorDistance;
		localEditor.putString("vendorDistance", vendorDistance + "");
		localEditor.commit();
	}

	// 服务商热线电话
	String vendorPhone;

	public String getVendorPhone() {
		// Unlike the other getters, the fallback is the current field value, which is null on an
		// instance that has not been set.
		vendorPhone = settings.getString("vendorPhone", vendorPhone);
		return vendorPhone;
	}

	public void setVendorPhone(String vendorPhone) {
		this.vendorPhone = vendorPhone;
		localEditor.putString("vendorPhone", vendorPhone);
		localEditor.commit();
	}

	// 服务商联系人
	String vendorContact;

	public String getVendorContact() {
		vendorContact = settings.getString("vendorContact", "");
		return vendorContact;
	}

	public void setVendorContact(String vendorContact) {
		this.vendorContact = vendorContact;
		localEditor.putString("vendorContact", vendorContact);
		localEditor.commit();
	}

	// 服务商服务列表ID
	int vendorServiceListId;

	public int getVendorServiceListId() {
		vendorServiceListId = settings.getInt("vendorServiceListId", 0);
		return vendorServiceListId;
	}

	public void setVendorServiceListId(int vendorServiceListId) {
		this.vendorServiceListId = vendorServiceListId;
		localEditor.putInt("vendorServiceListId", vendorServiceListId);
		localEditor.commit();
	}

	// 服务商预约项目ID
	int vendorSchedulingId;

	public int getVendorSchedulingId() {
		vendorSchedulingId = settings.getInt("vendorSchedulingId", 0);

		return vendorSchedulingId;
	}

	public void setVendorSchedulingId(int vendorSchedulingId) {
		this.vendorSchedulingId = vendorSchedulingId;
		localEditor.putInt("vendorSchedulingId", vendorSchedulingId);
		localEditor.commit();
	}

	// 价格
	double price;

	/**
	 * Always returns 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public double getPrice() {
		// Read back from the string stored by setPrice, the same way as the coordinates; for
		// example 99.9 is kept as "99.9".
		price = Double.parseDouble(settings.getString("price", "0"));
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
		localEditor.putString("price", price + "");
		localEditor.commit();
	}

	// 服务日期
	String date;

	public String getDate() {
		// Stored and returned as the caller's text; no date format is checked.
		date = settings.getString("date", "");
		return date;
	}

	public void setDate(String date) {
		this.date = date;

		localEditor.putString("date", date);
		localEditor.commit();
	}

	// 开始时间
	String startTime;

	public String getStartTime() {
		startTime = settings.getString("startTime", "");
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;

		localEditor.putString("startTime", startTime);
		localEditor.commit();
	}

	// 结束时间

	String stopTime;

	/**
	 * Yields an empty string until setStopTime has stored a value.
	 */
	public String getStopTime() {
		stopTime = settings.getString("stopTime", "");
		return stopTime;
	}

	public void setStopTime(String stopTime) {
		this.stopTime = stopTime;

		localEditor.putString("stopTime", stopTime);
		localEditor.commit();
	}

}
