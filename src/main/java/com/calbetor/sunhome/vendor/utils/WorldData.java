/*
 * Holds the app's server addresses and fixed UI strings, and builds the GET URLs the vendor app
 * requests. Every builder except the update and debug ones appends a path and query to BaseHttp by
 * plain string concatenation. Only the address and reason values are URL-encoded, so every other
 * argument must already be valid inside a query string.
 */
package com.calbetor.sunhome.vendor.utils;

import java.net.URLEncoder;

public class WorldData {
	
	
  
	public static final String BaseHttp = "http://app-server.example/health";
	public static final String ServerHttp = "http://203.0.113.10";
	public static final String testTitle ="-测试版本";
	public static final String loadHint = "正在努力加载中";
	public static final String loadFailHint = "网络不给力，请稍后再试";
	/**
	 * Sent as pageSize in every GetOrderURL request, so paging assumes 15 orders per page.
	 */
	public static final int ORDER_PAGE_SIZE = 15;
	// 得到获取订单url
	public static String GetOrderURL(String uid, String authMark, String orderStates, int pageNum) {
		// uid is sent as supId. Example: GetOrderURL("7","k","1",2) gives BaseHttp +
		// "/SupplyWork/qryOrders?authMark=k&supId=7&orderStates=1&pageNum=2&pageSize=15".
		String resUrl = BaseHttp+"/SupplyWork/qryOrders?authMark=" + authMark + "&supId=" + uid + "&orderStates=" + orderStates+"&pageNum="+pageNum+"&pageSize="+ORDER_PAGE_SIZE;
		return resUrl;
	}
	
	// 得到开始订单url
	public static String GetStartOrderURL(String supId, String authMark, String orderId,String address,double lat,double lng,String waiterId) {
		// Stays empty if encoding fails, including for a null address (URLEncoder throws
		// NullPointerException, caught below), so the URL is still built, with an empty address.
		String encodingAdd = "";
		try {
			encodingAdd = URLEncoder.encode(address, "UTF-8");
		} catch (Exception e) {

			e.printStackTrace();
		} 
		// lat and lng are appended through Double.toString, so 31.5 becomes "31.5"; waiterId is
		// appended raw.
		String resUrl = BaseHttp+"/SupplyWork/supStart?authMark=" + authMark + "&supId=" + supId + "&orderId=" + orderId+"&address="+encodingAdd+"&lat="+lat+"&lng="+lng+"&waiterId="+waiterId;
		return resUrl;
	}
	
	// 得到确认订单url
	public static String GetsupConfirmOrderURL(String supId, String authMark, String orderId) {
		String resUrl = BaseHttp+"/SupplyWork/supConfirm?authMark=" + authMark + "&supId=" + supId + "&orderId=" + orderId;
		return resUrl;
	}
	
	// 得到删除库存及价格url
	public static String GetDelStorageURL(String supId, String authMark, String detailId) {
		String resUrl = BaseHttp+"/SupplyWork/delStorageAndPriceByDetailId?authMark=" + authMark + "&supId=" + supId + "&detailId=" + detailId;
		return resUrl;
	}
	
	// 得到取消订单url
	public static String GetsupCancelOrderURL(String supId, String authMark, String orderId,String reason) {
		// Same encode-or-empty rule as for the address: a reason containing spaces or Chinese text
		// is percent-encoded as UTF-8.
		String encodingAdd = "";
		try {
			encodingAdd = URLEncoder.encode(reason, "UTF-8");
		} catch (Exception e) {

			e.printStackTrace();
		} 
		String resUrl = BaseHttp+"/SupplyWork/supCancel?authMark=" + authMark + "&supId=" + supId + "&orderId=" + orderId+"&reason="+encodingAdd;
		return resUrl;
	}
	
	// 得到到达订单url
	public static String GetArriveOrderURL(String supId, String authMark, String orderId,String address,double lat,double lng,String waiterId) {
		String encodingAdd = "";
		try {
			encodingAdd = URLEncoder.encode(address, "UTF-8");
		} catch (Exception e) {

			e.printStackTrace();
		} 
		// Same query shape as GetStartOrderURL; only the supArrive path differs.
		String resUrl = BaseHttp+"/SupplyWork/supArrive?authMark=" + authMark + "&supId=" + supId + "&orderId=" + orderId+"&address="+encodingAdd+"&lat="+lat+"&lng="+lng+"&waiterId="+waiterId;
		return resUrl;
	}
	
	
	// 得到完成订单url
	public static String GetCompleteOrderURL(String supId, String authMark, String orderId) {
		String resUrl = BaseHttp+"/SupplyWork/supComplete?authMark=" + authMark + "&supId=" + supId + "&orderId=" + orderId;
		return resUrl;
	}
	
	// 得到商家支持的服务类型
	public static String GetSupServices(String uid, String authMark) {
		String resUrl = BaseHttp+"/SupplyWork/querySupService?authMark=" + authMark + "&supId=" + uid;
		return resUrl;
	}
	
	// 得到商家的服务评价
	public static String GetVendorYelps(String vid) {
		// No authMark is sent here, unlike the SupplyWork endpoints.
		String resUrl = BaseHttp+"/BaseData/qrySupplierAppraisal?supId=" + vid;
		return resUrl;
	}
	
	// 得到更新地址
	public static String GetUpdateInforURL() {
		// A fixed absolute URL that does not use BaseHttp, so changing the server base does not
		// move it.
		String resUrl = "http://update.example/SunHomeVendorApk.info";
		return resUrl;
	}
	
	
	
	// 得到商家选中的服务类型的明细
	public static String GeSupServiceDetailURL(String supId, String authMark, String serviceListId) {
		String resUrl = BaseHttp+"/SupplyWork/qrySupServiceDetailBySupIdAndTypeId?supId=" + supId + "&authMark=" + authMark + "&serviceListId=" + serviceListId;
		return resUrl;
	}
	
	public static String GetDebugApkURL(){
		// Also independent of BaseHttp.
		String resUrl = "http://192.168.0.169:8080/sunhomevendor.apk";
		return resUrl;
	}
	
}
