/*
 * Controls the screen: multi-touch on and off, backlight light and dark, and a global touch
 * listener. The control methods catch their failures and return a JsResponse as JSON with a code
 * from J000 to J010, so callers read success from the JSON rather than from an exception. The
 * multi-touch calls fetch a fresh system device each time and release it before returning. The
 * backlight uses the LCD controller looked up once in the constructor.
 */
package com.dralero.smartpos.dev.impl;

import android.content.Context;

import com.dralero.frame.core.DeviceManager;
import com.dralero.frame.exception.PluginStateIllegalExcetion;
import com.dralero.frame.inf.ILcdController;
import com.dralero.mid.imp.socketimp.DeviceFactory;
import com.dralero.mid.inf.ScreenTouchListener;
import com.dralero.mid.inf.SystemDevInf;
import com.dralero.mid.util.ScreenOnTouchListsner;
import com.dralero.smartpos.bean.JsResponse;
import com.dralero.smartpos.bean.Loger;
import com.dralero.smartpos.dev.IScreenDev;

/**
 * 屏幕设备
 */
class ScreenDevImpl extends BaseDevImpl implements IScreenDev {

	private static final Loger logger = Loger.getLogger(ScreenDevImpl.class);
	private SystemDevInf systemDev = null;
	private ScreenTouchListener screenTouchListener = null;

	/**
	 * Because this field is static, every instance writes the same DeviceManager reference when it
	 * is constructed.
	 */
	private static DeviceManager deviceManager = null;
	/**
	 * 背光控制
	 */
	private ILcdController lcdController = null;
	private Context context = null;



	public ScreenDevImpl(Context context) {
		this.context = context;

		// 引入Device Manager
		try {
			deviceManager = DeviceManager.getInstance(this.context);
			lcdController = (ILcdController) deviceManager
					.getManager(DeviceManager.LCD_CONTROLLER);
		} catch (PluginStateIllegalExcetion.PluginNotFoundException e) {
			// If the LCD plugin is missing, the error is only printed and lcdController stays
			// null. light and dark then hit a NullPointerException, which they report as J005 or
			// J007.
			e.printStackTrace();
		}
		
	}

	@Override
	public synchronized String openMultiTouch(){
		JsResponse resp = new JsResponse();
		try{
			systemDev = DeviceFactory.getSystemDev();
			systemDev.openMultiTouch();
			
			resp.setSuc(true, "打开多点触控成功", "J000");
			logger.debug("打开多点触控成功");
		}catch(Exception e){
			e.printStackTrace();
			resp.setSuc(false, "打开多点触控失败", "J001");
			logger.debug("打开多点触控失败");
		}finally{
			// Releasing in finally frees the system device on both success and failure. Clearing
			// the field makes the next call fetch a new one.
			if(systemDev != null){
				try{
					systemDev.release();
				}catch(Exception e){
					e.printStackTrace();
				}
				systemDev = null;
			}
		}
		
		return resp.toJson();
	} 
	
	@Override
	public synchronized String closeMultiTouch(){
		JsResponse resp = new JsResponse();
		try{
			// Follows the same fetch, call and release sequence as openMultiTouch, with codes J002
			// and J003.
			systemDev = DeviceFactory.getSystemDev();
			systemDev.closeMultiTouch();

			resp.setSuc(true, "关闭多点触控成功", "J002");
			logger.debug("关闭多点触控成功");
		}catch(Exception e){
			e.printStackTrace();
			resp.setSuc(false, "关闭多点触控失败", "J003");
			logger.debug("关闭多点触控失败");
		}finally{
			if(systemDev != null){
				try{
					systemDev.release();
				}catch(Exception e){
					e.printStackTrace();
				}
				systemDev = null;
			}
		}
		
		return resp.toJson();
	}	
	
	@Override
	public synchronized String light(){
		JsResponse resp = new JsResponse();
		try{
			lcdController.light();
			resp.setSuc(true, "屏幕点亮操作成功", "J004");
			logger.debug("点亮屏幕操作成功");
		}catch(Exception e){
			e.printStackTrace();
			resp.setSuc(false, "点亮屏幕操作失败", "J005");
			logger.debug("点亮屏幕操作失败");
		}
		
		return resp.toJson();
	}
	
	@Override
	public synchronized String dark(){
		JsResponse resp = new JsResponse();
		try{
			lcdController.dark();
			resp.setSuc(true, "屏幕变暗操作成功", "J006");
			logger.debug("屏幕变暗操作成功");
		}catch(Exception e){
			e.printStackTrace();
			resp.setSuc(false, "屏幕变暗操作失败", "J007");
			logger.debug("屏幕变暗操作失败");
		}
		
		return resp.toJson();
	}

	@Override
	public String closeScreeListener() {
		JsResponse resp = new JsResponse();
		try{
			// Unlike the other methods this one is not synchronized. Having no listener counts as
			// success with code J009, and the field is cleared only after close returns normally.
			if(screenTouchListener != null){
				screenTouchListener.close();
				screenTouchListener = null;
				resp.setSuc(true, "关闭屏幕监听成功", "J008");
				logger.debug("关闭屏幕监听成功");
			}else{
				resp.setSuc(true, "屏幕监听操作未开启", "J009");
				logger.debug("屏幕监听操作未开启");
			}
		}catch(Exception e){
			e.printStackTrace();
			resp.setSuc(false, "关闭屏幕监听失败", "J010");
			logger.debug("关闭屏幕监听失败");
		}
		
		return resp.toJson();
	}


	@Override
	public synchronized void setOnTouchListsner(ScreenOnTouchListsner listsner) {
		try{
			// Each call fetches a listener from DeviceFactory and replaces the field, so
			// closeScreeListener closes only the most recently set one. Failures are logged and
			// swallowed.
			screenTouchListener = DeviceFactory.getScreenTouchListener();
			screenTouchListener.setOnTouchListsner(listsner);
			logger.debug("屏幕监听成功");
		}catch(Exception e){
			e.printStackTrace();
			logger.debug("全局屏幕监听失败");
		}
	}


}
