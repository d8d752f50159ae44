/*
 * Holds metadata for one plugin: version name and code, display name, cover and library paths,
 * class name and description. It is persisted as an ORMLite row keyed by key and copied across
 * processes as a Parcelable. The Parcel constructor reads values in the order writeToParcel writes
 * them, so the two must change together. fileName and pluginPath are stored in the table but are
 * not part of the parcel form, so an instance rebuilt from a parcel has them null.
 */
package com.dralero.frame.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
*插件信息
*/
@DatabaseTable
public class PluginInfo implements Parcelable{
	
	public PluginInfo(){ }
	
	/**
	 * Reads in this order: versionName, versionCode, name, coverPath, supportVersion,
	 * contentDescription, key, libraryPath, className, then hasExtras as an int where only 1 means
	 * true.
	 */
	private PluginInfo(Parcel in){
		versionName = in.readString();
		versionCode = in.readInt();
		name = in.readString();
		coverPath = in.readString();
		supportVersion = in.readInt();
		contentDescription = in.readString();
		key = in.readInt();
		libraryPath = in.readString();
		className = in.readString();
		hasExtras = in.readInt()==1;
	}
	
	@DatabaseField private String versionName;  // 插件版本名称
	@DatabaseField private int versionCode; 	// 插件版本代号
	@DatabaseField private String name; 		// 插件名称
	@DatabaseField private String coverPath;
	@DatabaseField private int supportVersion;
	@DatabaseField private String fileName;
	@DatabaseField private String pluginPath; // 插件路径
	@DatabaseField private String contentDescription; // 插件描述
	@DatabaseField private String libraryPath;
	@DatabaseField private String className;
	/**
	 * Starts false for any newly constructed instance.
	 */
	@DatabaseField private boolean hasExtras = false;
	/**
	 * The caller supplies this primary key; it is not generated, so two plugins given the same key
	 * map to the same row.
	 */
	@DatabaseField(id=true) private int key; // 插件索引、键值
	
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCoverPath() {
		return coverPath;
	}
	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}
	public int getSupportVersion() {
		return supportVersion;
	}
	public void setSupportVersion(int supportVersion) {
		this.supportVersion = supportVersion;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getPluginPath() {
		return pluginPath;
	}
	public void setPluginPath(String pluginPath) {
		this.pluginPath = pluginPath;
	}
	public String getContentDescription() {
		return contentDescription;
	}
	public void setContentDescription(String contentDescription) {
		this.contentDescription = contentDescription;
	}
	public int getKey() {
		return key;
	}
	public void setKey(int key) {
		this.key = key;
	}
	public String getLibraryPath() {
		return libraryPath;
	}
	public void setLibraryPath(String libraryPath) {
		this.libraryPath = libraryPath;
	}
		
	public boolean hasExtras() {
		return hasExtras;
	}
	public void setHasExtras(boolean hasExtras) {
		this.hasExtras = hasExtras;
	}
	
	
	
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(versionName);
		dest.writeInt(versionCode);
		dest.writeString(name);
		dest.writeString(coverPath);
		dest.writeInt(supportVersion);
		dest.writeString(contentDescription);
		dest.writeInt(key);
		dest.writeString(libraryPath);
		dest.writeString(className);
		// The boolean travels as 1 or 0, and the constructor maps 1 back to true and every other
		// value to false.
		dest.writeInt(hasExtras?1:0);
	}
	
	/**
	 * Returns the same CREATOR instance that the Parcelable machinery uses.
	 */
	public static Creator<PluginInfo> getCreator(){
		return CREATOR;
	}
	
	public static final Parcelable.Creator<PluginInfo> CREATOR = 
			new Creator<PluginInfo>() {
		
		@Override
		public PluginInfo[] newArray(int size) {
			return null;
		}
		
		@Override
		public PluginInfo createFromParcel(Parcel in) {
			return new PluginInfo(in);
		}
	};
	
	
	
}
