/*
 * Holds logging settings for log4j as one object: a root Level, a second Level, a file on/off
 * flag, a file path and a size. It only stores these values; nothing here applies them to log4j.
 */
package com.dralero.smartpos.bean;

import org.apache.log4j.Level;

/**
 * log4j配置
 */
public class Log4jConfigBean {
	/**
	 * 根节点标准
	 */
	private Level rootLev = null;
	/**
	 * 日志标准
	 */
	private Level lev = null;
	/**
	 * 是否使用文件
	 */
	private boolean useFile = false;
	/**
	 * 文件路径
	 */
	private String filePath = null;
	/**
	 * 文件大小
	 */
	private long size = 0;

	

	/**
	 * Leaves the defaults in place: null levels and path, file output off, and size 0.
	 */
	public Log4jConfigBean() {
		super();
	}

	/**
	 * Takes all five settings at once and stores each argument as given, including nulls.
	 */
	public Log4jConfigBean(Level rootLev, Level lev, boolean useFile,
			String filePath, long size) {
		super();
		this.rootLev = rootLev;
		this.lev = lev;
		this.useFile = useFile;
		this.filePath = filePath;
		this.size = size;
	}

	public Level getRootLev() {
		return rootLev;
	}

	public void setRootLev(Level rootLev) {
		this.rootLev = rootLev;
	}

	public Level getLev() {
		return lev;
	}

	public void setLev(Level lev) {
		this.lev = lev;
	}

	public boolean isUseFile() {
		return useFile;
	}

	public void setUseFile(boolean useFile) {
		this.useFile = useFile;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

}
