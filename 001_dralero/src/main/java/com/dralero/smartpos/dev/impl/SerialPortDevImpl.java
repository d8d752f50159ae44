/*
 * Drives a serial port and reports every outcome as a JsResponse JSON string with a K code instead
 * of throwing. The port object is fetched lazily from DeviceFactory and shared between calls. The
 * opened flag records whether open succeeded, and receive and send refuse to work unless it is
 * set. setBaudrate leaves the port closed, so the expected order is setBaudrate, then open, then
 * send and receive, then close.
 */
package com.dralero.smartpos.dev.impl;

import com.dralero.mid.imp.socketimp.DeviceFactory;
import com.dralero.mid.inf.SerialPortInf;
import com.dralero.smartpos.bean.JsResponse;
import com.dralero.smartpos.bean.Loger;
import com.dralero.smartpos.dev.ISerialPortDev;
import com.dralero.smartpos.util.dataconverter.HexUtil;

import org.json.JSONObject;

/**
 * 串口设备
 */
class SerialPortDevImpl extends BaseDevImpl implements ISerialPortDev {


	private static final Loger logger = Loger.getLogger(SerialPortDevImpl.class);
	private SerialPortInf serialPortDev = null;
	private boolean opened = false;
	/**
	 * These are the only rates setBaudrate accepts, as checked by isValidBaudrate.
	 */
	private int[] baudrates = new int[]{115200,38400,19200,9600,4800,2400,1200,300};
	
	@Override
	public String open() {
		JsResponse resp = new JsResponse();
		
		try{
			if(serialPortDev == null){
				serialPortDev = DeviceFactory.getSerialPortDev();
			}
			serialPortDev.open();
			// 超时时间，60s
			serialPortDev.setTimeout(60000);
			// The flag is set only after both open and the 60-second timeout succeed.
			opened = true;
			resp.setSuc(true, "串口设备打开成功", "K012");
			logger.debug("串口设备打开成功");
		}catch(Exception e){
			e.printStackTrace();
			logger.debug("串口设备打开失败" + e);
			resp.setSuc(false, "串口设备打开失败", "K013");
		}
		
		return resp.toJson();
	}

	@Override
	public String close() {
		JsResponse resp = new JsResponse();
		
		try{
			// When the port is not open nothing is done, and the response is returned without
			// setSuc having been called.
			if(opened && serialPortDev != null){
				serialPortDev.close();
				serialPortDev = null;
				opened = false;
				resp.setSuc(true, "串口设备关闭成功", "K000");
			}
		}catch(Exception e){
			e.printStackTrace();
			
			resp.setSuc(false, "串口设备关闭失败", "K001");
			logger.debug("串口设备关闭失败" + e);
		}
		
		return resp.toJson();
	}

	@Override
	public String receive() {
		JsResponse resp = new JsResponse();
		
		try{
			
			if(opened && serialPortDev != null){
				byte[] data = serialPortDev.receive();
				
				// A null result is read as the 60-second timeout expiring (K014). Received bytes
				// go back as a hex string under the key data.
				if(data != null){
					//返回串口接收的数据
					String recData = HexUtil.bytesToHexString(data);
					
					resp.setSuc(true, "串口数据接收成功", "K002");
					resp.addData("data", recData);
					logger.debug("串口数据接收成功");
				}else{
					//接收不到即为超时，超时时间为60s
					resp.setSuc(false, "接收串口数据超时", "K014");
				}
			}else{
				resp.setSuc(false, "串口已关闭，接收数据失败", "K003");
				logger.debug("串口已关闭，接收数据失败");
			}
		}catch(Exception e){
			e.printStackTrace();
			resp.setSuc(false, "接收串口数据出现异常", "K004");
			logger.debug("串口数据接收失败" + e);
		}
		
		return resp.toJson();
	}

	@Override
	public String send(byte[] send) {
		JsResponse resp = new JsResponse();
		
		try{
			if(opened && serialPortDev != null){
				
				if(send != null){
					serialPortDev.send(send);
					resp.setSuc(true, "串口数据发送成功", "K005");
					logger.debug("串口数据发送成功");
				}else{
					resp.setSuc(false, "发送串口数据不能为空", "K006");
					logger.debug("串口数据发送失败，发送数据为空");
				}
			}else{
				resp.setSuc(false, "串口已关闭，发送数据失败", "K007");
				logger.debug("串口已关闭，发送数据失败");
			}
		}catch(Exception e){
			e.printStackTrace();
			resp.setSuc(false, "串口数据发送失败", "K008");
			logger.debug("串口数据发送失败" + e);
		}
		
		return resp.toJson();
	}

	@Override
	public String setBaudrate(int baudrate) {
		JsResponse resp = new JsResponse();
		
		try{
			// Closing an open port first also drops the device object, so a fresh one is fetched
			// below.
			if(opened && serialPortDev != null){
				close();
			}
			
			if(serialPortDev == null){
				serialPortDev = DeviceFactory.getSerialPortDev();
			}
			
			// For example, 9600 is accepted and set (K009), while 57600 is not in the table and
			// gives K010 without touching the device.
			if(isValidBaudrate(baudrate)){
				
				//设置波特率
				serialPortDev.setBaudrate(baudrate);
				resp.setSuc(true, "串口波特率设置成功", "K009");
				logger.debug("串口波特率设置成功");
			}else{
				resp.setSuc(false, "不合法的串口波特率，设置失败", "K010");
			}
			
		}catch(Exception e){
			e.printStackTrace();
			resp.setSuc(false, "串口波特率设置失败", "K011");
			logger.debug("设置串口波特率失败" + e);
		}finally{
			try{
				// By this point the port is never open, so this close does nothing. The configured
				// device object therefore survives and is reused by the next open. The outcome is
				// logged according to its retStatus state.
				String passResp = close();
				if(new JSONObject(passResp).getJSONObject("retStatus").getString("state").equals("1")){
					logger.debug("设置波特率之后，关闭串口设备成功");
				}else{
					logger.debug("设置波特率之后，关闭串口设备失败");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return resp.toJson();
	}
	
	/**
	 * 波特率是否在允许的范围内
	 * @param baudrate
	 * @return
	 */
	private boolean isValidBaudrate(int baudrate){
		
		boolean isValid = false;
		
		for(int i = 0; i < baudrates.length; i++){
			if(baudrate == baudrates[i]){
				isValid = true;
				break;
			}
		}
		
		return isValid;
	}
 
}
