/*
 * Describes one startup target, stored as an ORMLite table row and passed between components as a
 * Parcelable. The type field decides which other fields matter. Service descriptors carry an
 * action, activity descriptors carry a package and main activity, and launcher descriptors carry
 * only a package, as the three factory methods set them. The Parcel constructor and writeToParcel
 * must use the same field order.
 */
package com.dralero.frame.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable 
/**
 * 启动描述，目前有三种启动描述:
 *			         q1.service  :  启动某一个服务
		     　　　　　　　　q2.activity  ：启动某一个Activity
					 q3.launcher  ：        其他
 */

public class BootDescriptor implements Parcelable{

	public BootDescriptor(){}

	/**
	 * Used only by CREATOR, and it reads id, type, action, packageName and mainActivity in
	 * writeToParcel's order, so any change must be made to both or the fields shift into the wrong
	 * slots.
	 */
	private BootDescriptor(Parcel in){
		this.id = in.readInt();
		this.type = in.readString();
		this.action = in.readString();
		this.packageName = in.readString();
		this.mainActivity = in.readString();
	}

	/**
	 * ORMLite generates this value when the row is created, so a freshly built descriptor holds 0
	 * until it is saved.
	 */
	@DatabaseField(generatedId=true) private int id;
	@DatabaseField private String type;		//< 类型
	/**
	 * Stored under the column action; packageName and mainActivity likewise use the columns
	 * package and activity rather than their field names.
	 */
	@DatabaseField(columnName="action")
	private String action;	//< 启动相关
	@DatabaseField(columnName="package")
	private String packageName;
	@DatabaseField(columnName="activity")
	private String mainActivity;			//< 主Activity
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * The only values the factory methods put into type, and each factory sets exactly one of
	 * them.
	 */
	public static final String TYPE_SERVICE = "service";
	public static final String TYPE_ACTIVITY = "activity";
	public static final String TYPE_LAUNCHER = "launcher";
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public String getMainActivity() {
		return mainActivity;
	}
	
	public void setMainActivity(String mainActivity) {
		this.mainActivity = mainActivity;
	}
	
	public static BootDescriptor createDefaultServiceDescriptor(String action){
		BootDescriptor desc = new BootDescriptor();
		desc.setType(TYPE_SERVICE);
		desc.setAction(action);
		return desc;
	}
	
	public static BootDescriptor createDefaultActivityDescriptor(String pkg,String acitivity){
		BootDescriptor desc = new BootDescriptor();
		desc.setType(TYPE_ACTIVITY);
		desc.setPackageName(pkg);
		desc.setMainActivity(acitivity);
		return desc;
	}
	
	/**
	 * Sets only type and package, so action and mainActivity stay null.
	 */
	public static BootDescriptor createDefaultPreferLauncherDescriptor(String pkg){
		BootDescriptor desc = new BootDescriptor();
		desc.setType(TYPE_LAUNCHER);
		desc.setPackageName(pkg);
		return desc;
	}
	
	
	
	/**
	 * Null fields print as the text null, so a service descriptor shows PKG  :  null.
	 */
	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append(new StringBuilder().append("TYPE  :  ").append(type).toString());
		builder.append("  |  ");
		builder.append("ACTION : ");
		builder.append(action);
		builder.append("  |  ");
		builder.append("PKG  :  ");
		builder.append(packageName);
		builder.append("  |  ");
		builder.append("ACTIVITY  :  ");
		builder.append(mainActivity);
		builder.append("】");
		return builder.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}


	
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeInt(id);
		dest.writeString(type);
		dest.writeString(action);
		dest.writeString(packageName);
		dest.writeString(mainActivity);
	}
	
	public static final Parcelable.Creator<BootDescriptor> CREATOR = 
			new Creator<BootDescriptor>() {
		
		@Override
		public BootDescriptor[] newArray(int size) {
			return null;
		}
		
		@Override
		public BootDescriptor createFromParcel(Parcel in) {
			return new BootDescriptor(in);
		}
	};
	
}
