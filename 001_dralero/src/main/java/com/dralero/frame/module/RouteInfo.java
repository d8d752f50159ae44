/*
 * Describes one network route (host address, interface code and gateway), stored in an ORMLite
 * table keyed by the numeric host address and sent between processes as a Parcelable. The host is
 * kept as an int. The String accessors convert it through IpAdrressUtils, while the int accessors
 * and the parcel use the raw value. Flags are kept as ints where 1 means true.
 */
package com.dralero.frame.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.util.IpAdrressUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class RouteInfo implements Parcelable{

	@DatabaseField  private int device;			//< 路由接口 
	/**
	 * As the id column, the host address is the key, so two routes to the same host share one row.
	 */
	@DatabaseField(id=true)   private int ip;	//<  远程主机地址
	@DatabaseField  private int gateWay;		//< 网关
	@DatabaseField  private int isDefault = 0;	//< 是否默认路由  1表示默认 0表示非默认
	@DatabaseField  private int persists = 1;	//< 是否持久保存 1:持久  0:非持久
	public int getDevice() {
		return device;
	}
	public void setDevice(int device) {
		this.device = device;
	}
	public String getIp() {
		return IpAdrressUtils.intToIp(ip);
	}
	public int getNumericIp(){
		return ip;
	}
	public void setIp(String ip) {
		this.ip = IpAdrressUtils.ipToInt(ip);
	}
	public void setIp(int ip) {
		this.ip = ip;
	}
	public int getGateWay() {
		return gateWay;
	}
	public void setGateWay(int gateWay) {
		this.gateWay = gateWay;
	}
	public boolean isDefault() {
		return isDefault==1?true:false;
	}
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault?1:0;
	}
	
	public boolean isPersists() {
		return persists==1?true:false;
	}
	public void persist(boolean persists) {
		this.persists = persists?1:0;
	}
	
	/**
	 * Returns every field to the value a new instance starts with, which puts persists back to 1
	 * rather than 0.
	 */
	public void reset(){
		this.device=0;		
		this.gateWay=0;	
		this.ip=0;
		this.isDefault=0;	
		this.persists=1;
	}
	
	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{[Host:").append(getIp()).append("]");
		sb.append("[device:").append(formatDevice(device)).append("]");
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * Maps interface codes 1, 2 and 3 to eth0, wlan0 and ppp0. Any other code, including 0 after
	 * reset, gives an empty string.
	 */
	private String formatDevice(int device){
		String realName = "";
		switch(device){
		case 1:
			realName = "eth0";
			break;
		case 2:
			realName = "wlan0";
			break;
		case 3:
			realName = "ppp0";
		}
		return realName;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeInt(this.getDevice());
		dest.writeInt(this.getGateWay());
		dest.writeInt(getNumericIp());
		dest.writeInt(isDefault);
		dest.writeInt(persists);
	}
	
	public static final Parcelable.Creator<RouteInfo> CREATOR = 
			new Creator<RouteInfo>() {
		
		@Override
		public RouteInfo[] newArray(int size) {
			return null;
		}
		
		// Reads in writeToParcel's order. The flags are copied as raw ints, so a value other than
		// 0 or 1 survives but reads as false.
		@Override
		public RouteInfo createFromParcel(Parcel in) {
			RouteInfo info = new RouteInfo();
			info.setDevice(in.readInt());
			info.setGateWay(in.readInt());
			info.setIp(in.readInt());
			info.isDefault = in.readInt();
			info.persists=in.readInt();
			return info;
		}
	};
	
}
