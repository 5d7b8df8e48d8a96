/*
 * Holds one order as a service provider sees it, in public fields that Gson or callers fill
 * directly; the JSON key id maps to order_id. buildDumyData builds a fixed in-memory list of
 * sample orders and logs its size.
 */
package com.calbetor.sunhome.vendor.entity;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务商端：我的订单实体
 */
public class ServerOrderEntity implements Serializable {
	
    /**
     * A fixed id keeps serialized instances readable across builds, as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 4632741424465557741L;
	
	public  int supId;//服务商id
	public  String supName;//服务商名称
	
	//订单ID
	@SerializedName("id")
	public  String order_id;
	
	//用户ID
	public  String fkConsumerId;
	//类型
	public  int type;
	//所属组Id
	public  String groupId;
	//服务类型ID
	public  String servTypeId1;
	//需求类型
	public  String servTypeId2;
	
	/*
	 * 用户名称
	 */
	public  String consumerName;
	/**
	 * 服务内容 
	 */
	public  String serviceContent;
	//联系电话
	public  String callInNumber;
	//用户纬度
	public  String receiverLat;
	//用户经度
	public  String receiverLong;
	/*
	 * 操作类型
	 */
	public  int opType;
	/**
	 * 订单金额
	 */
	public  String orderPrice;
	/**
	 * 联系地址
	 */
	public  String contactAddress;
	/**
	 * Kept as plain text; nothing here parses or checks its format.
	 */
	public  String createDate;
	/**距离*/
	public String distance;
	/**
	 * 服务项目
	 */
	public String serviceType;
	/**
	 * 服务时间
	 */
	public String serviceTime;
	
	/**
	 * 备注
	 */
	public String remarks;
	

	/**
	 * Returns four entries. The first two share order_id "001" and differ only in opType, 1 and 2,
	 * and the next two are "002" and "003" with opType 3 and 4. Most other fields repeat the same
	 * text, and supId, type and the id fields stay at their defaults.
	 */
	public static List<ServerOrderEntity> buildDumyData(){
		List<ServerOrderEntity> mlist=new ArrayList<ServerOrderEntity>();
		ServerOrderEntity ety;
		ServerOrderEntity ety2;
		ServerOrderEntity ety3;
		try{
			ety=new ServerOrderEntity();
			ety.order_id="001";
			ety.consumerName="王小明";
			ety.serviceContent="按摩";
			ety.callInNumber="13312345678";
			ety.opType=1;
			ety.contactAddress="示例市示例区示例路1号1幢101室";
			ety.createDate="2015-4-13";
			ety.distance="<500m";
			ety.serviceType="上门服务类";
			ety.serviceTime="2015-4-13 10:00:00";
			ety.remarks="到我家里给我捶捶背吧吧吧吧吧吧";
			mlist.add(ety);
			
		// Reusing ety is harmless, because the list already holds the first object and this
		// assignment only points the variable at a new one.
		ety=new ServerOrderEntity();
			ety.order_id="001";
			ety.consumerName="王小明";
			ety.serviceContent="按摩";
			ety.callInNumber="13312345678";
			ety.opType=2;
			ety.contactAddress="示例市示例区示例路1号1幢101室";
			ety.createDate="2015-4-13";
			ety.distance="<500m";
			ety.serviceType="上门服务类";
			ety.serviceTime="2015-4-13 10:00:00";
			ety.remarks="到我家里给我捶捶背吧吧吧吧吧吧";
			mlist.add(ety);
			
			ety2=new ServerOrderEntity();
			ety2.order_id="002";
			ety2.consumerName="石破天";
			ety2.serviceContent="按摩";
			ety2.callInNumber="13312345678";
			ety2.opType=3;
			ety2.contactAddress="示例市示例区示例路1号1幢101室";
			ety2.createDate="2015-4-13";
			ety2.distance="<500m";
			ety2.serviceType="上门服务类";
			ety2.serviceTime="2015-4-13 10:00:00";
			ety2.remarks="到我家里给我捶捶背吧吧吧吧吧吧";
			mlist.add(ety2);
			
			ety3=new ServerOrderEntity();
			ety3.order_id="003";
			ety3.consumerName="石敢当";
			ety3.serviceContent="按摩";
			ety3.callInNumber="13312345678";
			ety3.opType=4;
			ety3.contactAddress="示例市示例区示例路1号1幢101室";
			ety3.createDate="2015-4-13";
			ety3.distance="<500m";
			ety3.serviceType="上门服务类";
			ety3.serviceTime="2015-4-13 10:00:00";
			ety3.remarks="到我家里给我捶捶背吧吧吧吧吧吧";
			mlist.add(ety3);
		}catch(Exception e){
			e.printStackTrace();
		}
		// Logs 4 when every add succeeded.
		Log.i("zzzz", "mlist:"+mlist.size());
		return mlist;
	}
	
}
