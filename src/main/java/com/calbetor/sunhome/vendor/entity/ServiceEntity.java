package com.calbetor.sunhome.vendor.entity;

import java.io.Serializable;

/*
 * 服务实体
 */
public class ServiceEntity implements Serializable{
	/**rowID**/
	public String id;
	/**供应商ID**/
	public String supplierId;
	/**服务类型**/
	public String stypeRowid;
	/**服务项目**/
	public String serviceContent;
	/**单价**/
	public String singlePrice;
	/**是否开放为某些组**/
	public int isSchedule;
	/**若是开放了，那些组**/
	public String groupId;
	/**状态**/
	public String status;
}
