/*
 * Parses a login response whose status, msg and message keys Gson fills, then turns the untyped
 * message into a list of DisabledInfo when first asked.
 */
package com.calbetor.sunhome.vendor.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LoginInfoV2 {

	public static final int STATUS_OK = 1;

	@SerializedName("status")
	public int loginStatus;
	@SerializedName("msg")
	public String loginMsg;
	@SerializedName("message")
	public Object rawMessageJsonObject;

	protected List<DisabledInfo> userInfos;

	/**
	 * Returns null unless status equals STATUS_OK. Otherwise it converts the raw message to JSON
	 * text and parses that as an ArrayList of DisabledInfo, caching the list in userInfos so later
	 * calls skip the conversion.
	 */
	public List<DisabledInfo> getUserInfos() {
		if (loginStatus != STATUS_OK) {
			return null;
		}
		if (userInfos != null) {
			return userInfos;
		}
		Type listType = new TypeToken<ArrayList<DisabledInfo>>() {
		}.getType();
		Gson gson = new Gson();
		userInfos = gson.fromJson(gson.toJson(rawMessageJsonObject), listType);
		return userInfos;
	}

}
