package com.dralero.smartpos.bean;

import org.apache.log4j.Logger;

/**
 * 日志类
 */
public class Loger {
	/**
	 * 是否开启debug输出
	 */
	private boolean enabled = false;

	private static Loger instance = null;

	/**
	 * Static and replaced on every getLogger call, so all Loger objects write under the class
	 * passed most recently.
	 */
	private static Logger logger = null;

	/**
	 * 获取Loger
	 * 
	 * @param clas
	 * @return
	 */
	public static Loger getLogger(Class clas) {
		logger = Logger.getLogger(clas);
		if (instance == null) {
			return new Loger();
		} else {
			return instance;
		}
	}

	/**
	 * debug日志
	 * 
	 * @param msg
	 */
	public void debug(String msg) {
		// Debug output appears only when enabled is true; it starts false.
		if (enabled) {
			logger.debug(msg);
		}
	}

	/**
	 * debug日志
	 * 
	 * @param msg
	 *            信息
	 * @param tr
	 *            异常
	 */
	public void debug(String msg, Throwable tr) {
		if (enabled) {
			logger.debug(msg, tr);
		}
	}

	/**
	 * error日志
	 * 
	 * @param msg
	 */
	public void error(String msg) {
		logger.error(msg);
	}

	/**
	 * error日志
	 * 
	 * @param msg
	 *            信息
	 * @param tr
	 *            异常
	 */
	public void error(String msg, Throwable tr) {
		logger.error(msg, tr);
	}

	/**
	 * info日志
	 * 
	 * @param msg
	 */
	public void info(String msg) {
		logger.error(msg);
	}

	/**
	 * info日志
	 * 
	 * @param msg
	 *            信息
	 * @param tr
	 *            异常
	 */
	public void info(String msg, Throwable tr) {
		logger.error(msg, tr);
	}

	/**
	 * warn日志
	 * 
	 * @param msg
	 */
	public void warn(String msg) {
		logger.error(msg);
	}

	/**
	 * warn日志
	 * 
	 * @param msg
	 *            信息
	 * @param tr
	 *            异常
	 */
	public void warn(String msg, Throwable tr) {
		logger.error(msg, tr);
	}

}
