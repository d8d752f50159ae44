/*
 * Reads bank and ordinary magnetic-stripe cards through a MagCardDevInf handle fetched from
 * DeviceFactory, and reports each outcome as a JSON string built by JsResponse. Every swipe method
 * runs the same sequence: initDevice fetches the handle, openDevice opens it and sets deviceOpen,
 * and the device swipe call blocks until it returns a result code or throws. That code is then
 * mapped to a success or error code, with track data placed in a map, and a finally block waits 50
 * ms and closes the device. cancelSwipeCard is the one path that acts on an already open device,
 * and standbySwipeCard repeats readCard until a result other than a timeout comes back.
 */
package com.dralero.smartpos.dev.impl;

import com.dralero.mid.bean.TrackData;
import com.dralero.mid.exception.DraleroApiException;
import com.dralero.mid.imp.socketimp.DeviceFactory;
import com.dralero.mid.inf.MagCardDevInf;
import com.dralero.smartpos.bean.JsResponse;
import com.dralero.smartpos.bean.Loger;
import com.dralero.smartpos.dev.IMagCardDev;
import com.dralero.smartpos.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 刷卡功能实现类
 */
 class MagCardDevImpl extends BaseDevImpl implements IMagCardDev {

	private static final Loger logger = Loger.getLogger(MagCardDevImpl.class);

	/**
	 * Set only by openDevice and closeDevice; cancelSwipeCard refuses to act unless it is true, so
	 * a cancel between swipes reports E001 without touching the device.
	 */
	private boolean deviceOpen = false; // 设备是否打开

	/**
	 * Replaced on every initDevice call, so each swipe works with whatever handle the factory
	 * returns at that moment.
	 */
	private MagCardDevInf device = null; // 金融磁卡设备

	/**
	 * Read only by readCard, and through it by swipeCard() and standbySwipeCard; swipeCard(int)
	 * passes its own value and swipeCard2 sets no timeout at all.
	 */
	private int timeout = 60*1000;// 超时时间(单位ms)60秒钟

	/**
	 * 二磁道刷卡，使用默认超时时间
	 */
	@Override
	public synchronized String swipeCard() {
		// Delegates to readCard, which applies the 60 000 ms timeout field.
		return readCard();
	}

	/**
	 * 取消刷卡操作
	 */
	@Override
	public String cancelSwipeCard(){
		// Not synchronized, so it can run while a synchronized swipe method holds the monitor and
		// is blocked in the device swipe call; case 2 in the swipe methods is where a cancellation
		// reported by the device surfaces as E004.
		JsResponse response = new JsResponse();
		if(deviceOpen && device != null) {
			try {
				device.cancel();
				response.setSuc(true, "取消刷卡操作成功", "E000");
			} catch (Exception e) {
				response.setSuc(false, "取消刷卡操作失败", "E001");
				logger.debug("取消刷卡设备失败"+e.getMessage());
				e.printStackTrace();
			}
		}
		else {
			response.setSuc(false, "设备未打开,取消刷卡操作失败", "E001");
			logger.debug("设备未打开，取消刷卡设备失败");
		}
		return response.toJson();
	}

	/**
	 * 初始化刷卡设备
	 */
	public synchronized boolean initDevice(){
		boolean flag = false;
		try {
			// Any exception from the factory is caught, so failure shows up only as a false
			// return, which the swipe methods turn into E005 or E012.
			device = DeviceFactory.getMagCardDev();
			flag = true;
			logger.debug("刷卡设备初始化成功");
		} catch (Exception e) {
			logger.debug("刷卡设备初始化失败"+e);
			e.printStackTrace();
		}

		return flag;
	}




	/**
	 * 打开刷卡设备
	 */
	public synchronized boolean openDevice() {
		boolean flag = false;
		try {
			// With a null handle nothing is opened and false is returned without an exception.
			if(device != null) {
				device.open();
				deviceOpen = true;
				flag = true;
				logger.debug("刷卡设备打开成功");
			}
		} catch (Exception e) {
			logger.debug("刷卡设备打开失败"+e);
			e.printStackTrace();
		}
		return flag;
	}


	/**
	 * 关闭刷卡设备
	 */
	public synchronized boolean closeDevice() {
		boolean flag = false;
		try {
			if(device != null) {
				// deviceOpen is cleared only after close succeeds; if close throws, the flag stays
				// true.
				device.close();
				deviceOpen = false;
				flag = true;
				logger.debug("刷卡设备关闭成功");
			}
		} catch (Exception e) {
			logger.debug("刷卡设备关闭失败"+e);
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 读取二磁道信息
	 */
	public synchronized String readCard(){
		JsResponse response = new JsResponse();
		try{
			// initDevice and openDevice must both succeed, in that order, before a swipe; a false
			// from either skips the swipe, yet the finally block still runs closeDevice.
			if(initDevice()){
				if(openDevice()){
					// 设置刷卡超时时间
					device.setTimeout(timeout);
					//二磁道读卡数据
					int ret = device.swipeCard2();
					// Result codes: 0 full read (E003), 1 failure (E002), 2 cancelled (E004), 3
					// track 2 error (E002), 4 track 2 read with a track 3 error, still reported as
					// success E003 but without third_track_data.
					switch (ret) {
					case 0:
						Map<String, Object> map = new HashMap<String, Object>();
						TrackData data = device.getData2();
						String cardNo = data.getCardNo();
						// A number longer than 19 characters carries a separator and trailing
						// data; splitting keeps only the first part, e.g. "1234567890123456=2512"
						// (21 characters) becomes "1234567890123456".
						if(cardNo.length() > 19){
							cardNo = cardNo.split("[:;<>=]")[0];
						}
						map.put("cardno", cardNo);
						map.put("encrypt_card_no", Utility.enctryCardNo(cardNo));
						// The separator characters ; : < > = are written as D in the returned
						// track text.
						if(data.getSecondTrackData() != null)
							map.put("second_track_data", new String(data.getSecondTrackData()).replaceAll("[;:<>=]", "D"));
						if(data.getThirdTrackData() != null)
							map.put("third_track_data", new String(data.getThirdTrackData()).replaceAll("[;:<>=]", "D"));

						// Here the packed field is added only when both tracks exist, whereas
						// swipeCard2 adds it when either track exists.
						if(data.getSecondTrackData() != null && data.getThirdTrackData() != null)
							map.put("encrypt_track_data", encryptTrackData(data.getSecondTrackData(),data.getThirdTrackData()));

						response.setData(map);
						logger.debug("刷卡成功");
						response.setSuc(true, "刷卡成功", "E003");
						break;
					case 1:
						response.setSuc(false, "刷卡失败", "E002");
						logger.debug("刷卡失败");
						break;
					case 2:
						logger.debug("刷卡被取消");
						response.setSuc(false, "刷卡被取消", "E004");
						break;
					case 3:
						logger.debug("刷卡二磁道数据出错");
						response.setSuc(false, "刷卡失败", "E002");
						break;
					case 4:
						Map<String, Object> map2 = new HashMap<String, Object>();
						TrackData data2 = device.getData2();
						String cardNo2 = data2.getCardNo();
						if(cardNo2.length() > 19){
							cardNo2 = cardNo2.split("[:;<>=]")[0];
						}
						map2.put("cardno", cardNo2);
						map2.put("encrypt_card_no", Utility.enctryCardNo(cardNo2));
						if(data2.getSecondTrackData() != null)
							map2.put("second_track_data", new String(data2.getSecondTrackData()).replaceAll("[:;<>=]", "D"));
						if(data2.getSecondTrackData() != null && data2.getThirdTrackData() != null)
							map2.put("encrypt_track_data", encryptTrackData(data2.getSecondTrackData(),data2.getThirdTrackData()));
						response.setData(map2);
						logger.debug("刷卡成功，三磁道数据出错");
						response.setSuc(true, "刷卡成功", "E003");
						break;
					}
				}else{
					response.setSuc(false, "刷卡设备打开失败", "E005");
				}
			}else{
				response.setSuc(false, "初始化刷卡设备失败", "E005");
			}
		}catch( Exception e){
			e.printStackTrace();
			// Only a socket read timeout maps to E006; standbySwipeCard retries on exactly this
			// code.
			if(e instanceof DraleroApiException.SocketReadTimeoutException){
				response.setSuc(false, "金融刷卡超时", "E006");
			}else{
				response.setSuc(false, "金融刷卡出现异常", "E007");
			}
			logger.debug(e.getMessage());
		}
		finally{
			// The 50 ms pause and close run on every path, including a failed init or open; errors
			// from sleep or close are only printed, so the response already built is still
			// returned.
			try {
				//休眠50ms再关闭设备
				Thread.sleep(50);
				//关闭刷卡设备
				closeDevice();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		logger.debug("刷卡操作结束");
		return response.toJson();
	}

	@Override
	/**
	 * 待机刷卡，待机刷卡非超时立马就返回
	 */
	public synchronized String standbySwipeCard() {
		// The monitor is held for the whole loop, so other synchronized swipes and open/close wait
		// until a result other than a timeout arrives; readCard re-enters the same lock.
		String jsonData = null;
		try {
			while (true) {
					jsonData = readCard();
					// Reads retStatus.retCode from the JSON that readCard produced; a missing key
					// throws JSONException, which ends the loop and returns that last JSON.
					JSONObject object = new JSONObject(jsonData);
					JSONObject object2 = object.getJSONObject("retStatus");
					String retCode = object2.getString("retCode");
					// E006 comes only from a read timeout, so each retry costs the 60 s timeout
					// plus two 50 ms pauses; any other code, success or failure, is returned at
					// once.
					if (retCode.equals("E006")) {
						Thread.sleep(50);
						continue;
					}
					else {
						return jsonData;
					}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			logger.debug("待机刷卡数据失败");
		}
		return jsonData;
	}

	/**
	 * 拼接二、三磁道数据（长度前缀、奇数长度补F），并以"90"和"00"补齐到8字节的倍数
	 * @param second 二磁道数据
	 * @param third 三磁道数据
	 * @return 大写的十六进制字符串
	 */
	private synchronized String encryptTrackData(byte[] second,byte[] third){
		// A null track becomes an empty string, whose length field is "00" and which adds no
		// digits.
		String track2 = "";
		String track3 = "";
		String encryptData = "";
		if(second != null)
			track2 = new String(second).replaceAll("[:;<>=]", "D");
		if(third != null)
			track3 = new String(third).replaceAll("[:;<>=]", "D");
		int track2Count = track2.length();
		int track3Count = track3.length();
		// Each length is written in hex and left-padded to an even digit count: 37 gives "25", 5
		// gives "05", 300 gives "012c".
		String track2CountStr = Integer.toHexString(track2Count);
		String track3CountStr = Integer.toHexString(track3Count);
		if(track2CountStr.length() % 2 == 1){
			track2CountStr = "0" + track2CountStr;
		}
		if(track3CountStr.length() % 2 == 1){
			track3CountStr = "0" + track3CountStr;
		}

		String str_track2 = track2;
		String str_track3 = track3;
		// An odd-length track gets a trailing F so that each field is whole bytes; with the
		// even-length prefixes, the joined string always has an even length.
		if(track2Count%2 != 0){
			str_track2 = str_track2 + "F";
		}
		if(track3Count%2 != 0){
			str_track3 = str_track3 + "F";
		}
		String track2Field = track2CountStr + str_track2;
		String track3Field = track3CountStr + str_track3;
		String str = track2Field+track3Field;
		// ext is the number of byte pairs needed to reach the next multiple of 16 hex digits: a
		// 37-character track 2 and no track 3 give "25" + 38 characters + "00" = 42, so ext = (16
		// - 10) / 2 = 3 and "900000" is appended, making 48. Because the length is even, ext is
		// never 0, and a length already divisible by 16 gets a full extra block starting with 90.
		int ext = (16 - str.length() % 16) / 2;
		if(ext > 0){
			str = str + "90";
			ext = ext - 1;
			for(int i = 0; i < ext; i++){
				str = str + "00";
			}
		}
		encryptData = str;
		
		// Upper-casing also turns lowercase hex digits in the length prefixes into capitals, e.g.
		// "012c" becomes "012C".
		return encryptData.toUpperCase();
	}



	@Override
	/**
	 * 普通刷卡
	 */
	public synchronized String swipeCard2() {
		// Same init, open, swipe and close sequence as readCard, but it uses swipeCard3 and
		// getData3, sets no timeout, returns all three tracks and uses its own codes E008–E014.
		JsResponse response = new JsResponse();
		try{
			if(initDevice()){
				if(openDevice()){
					//普通读卡
					int ret = device.swipeCard3();
					logger.debug("普通刷卡返回结果 >>>>>>>" + ret);
					// Only 0, 1 and 2 are mapped here.
					switch (ret) {
					case 0:
						Map<String, Object> map = new HashMap<String, Object>();
						TrackData data = device.getData3();
						String cardNo = data.getCardNo();
						if(cardNo.length() > 19){
							cardNo = cardNo.split("[:;<>=]")[0];
						}
						map.put("cardno", cardNo);
						map.put("encrypt_card_no", Utility.enctryCardNo(cardNo));
						if(data.getFirstTrackData() != null && !"".equals(data.getFirstTrackData()))
							map.put("first_track_data", new String(data.getFirstTrackData()).replaceAll("[;:<>=]", "D"));
						if(data.getSecondTrackData() != null && !"".equals(data.getSecondTrackData()))
							map.put("second_track_data", new String(data.getSecondTrackData()).replaceAll("[;:<>=]", "D"));
						if(data.getThirdTrackData() != null && !"".equals(data.getThirdTrackData()))
							map.put("third_track_data", new String(data.getThirdTrackData()).replaceAll("[;:<>=]", "D"));

						// Either track is enough; a missing one is packed as an empty field with
						// length 00.
						if(data.getSecondTrackData() != null || data.getThirdTrackData() != null)
							map.put("encrypt_track_data", encryptTrackData(data.getSecondTrackData(),data.getThirdTrackData()));

						response.setData(map);
						logger.debug("普通刷卡成功");
						response.setSuc(true, "普通刷卡成功", "E009");
						break;
					case 1:
						response.setSuc(false, "普通刷卡失败", "E008");
						logger.debug("普通刷卡失败");
						break;
					case 2:
						logger.debug("普通刷卡被取消");
						response.setSuc(false, "普通刷卡被取消", "E010");
						break;
					}
				}else{
					response.setSuc(false, "普通刷卡打开刷卡设备失败", "E011");
				}
			}else{
				response.setSuc(false, "普通刷卡初始化刷卡设备失败", "E012");
			}
		}catch( Exception e){
			e.printStackTrace();
			// A timeout here maps to E013, which standbySwipeCard does not check for.
			if(e instanceof DraleroApiException.SocketReadTimeoutException){
				response.setSuc(false, "普通刷卡超时", "E013");
			}else{
				response.setSuc(false, "普通刷卡出现异常", "E014");
			}
			logger.debug(e.getMessage());
		}
		finally{
			try {
				//休眠50ms再关闭设备
				Thread.sleep(50);
				//关闭刷卡设备
				closeDevice();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		logger.debug("普通刷卡操作结束");
		return response.toJson();
	}

	@Override
	/**
	 * 带参数的二磁道刷卡，可以设置刷卡时间
	 */
	public String swipeCard(int _timeout) {
		// The check runs before any device call, so an out-of-range value such as 200 000 throws
		// IllegalArgumentException instead of returning JSON; 0 is accepted and passed through
		// unchanged.
		if(_timeout < 0 || _timeout > 180*1000)
			throw new IllegalArgumentException("刷卡超时时间只能为0~180000之间的正整数");
		JsResponse response = new JsResponse();
		try {
			if (initDevice()) {
				if (openDevice()) {
					// 设置刷卡超时时间
					device.setTimeout(_timeout);
					// 二磁道读卡数据
					int ret = device.swipeCard2();
					// The result-code mapping matches readCard; only the source of the timeout
					// differs.
					switch (ret) {
						case 0:
							Map<String, Object> map = new HashMap<String, Object>();
							TrackData data = device.getData2();
							String cardNo = data.getCardNo();
							if (cardNo.length() > 19) {
								cardNo = cardNo.split("[:;<>=]")[0];
							}
							map.put("cardno", cardNo);
							map.put("encrypt_card_no", Utility.enctryCardNo(cardNo));
							if (data.getSecondTrackData() != null)
								map.put("second_track_data", new String(data.getSecondTrackData()).replaceAll("[;:<>=]", "D"));
							if (data.getThirdTrackData() != null)
								map.put("third_track_data", new String(data.getThirdTrackData()).replaceAll("[;:<>=]", "D"));

							if (data.getSecondTrackData() != null && data.getThirdTrackData() != null)
								map.put("encrypt_track_data", encryptTrackData(data.getSecondTrackData(), data.getThirdTrackData()));

							response.setData(map);
							logger.debug("刷卡成功");
							response.setSuc(true, "刷卡成功", "E003");
							break;
						case 1:
							response.setSuc(false, "刷卡失败", "E002");
							logger.debug("刷卡失败");
							break;
						case 2:
							logger.debug("刷卡被取消");
							response.setSuc(false, "刷卡被取消", "E004");
							break;
						case 3:
							logger.debug("刷卡二磁道数据出错");
							response.setSuc(false, "刷卡失败", "E002");
							break;
						case 4:
							Map<String, Object> map2 = new HashMap<String, Object>();
							TrackData data2 = device.getData2();
							String cardNo2 = data2.getCardNo();
							if (cardNo2.length() > 19) {
								cardNo2 = cardNo2.split("[:;<>=]")[0];
							}
							map2.put("cardno", cardNo2);
							map2.put("encrypt_card_no", Utility.enctryCardNo(cardNo2));
							if (data2.getSecondTrackData() != null)
								map2.put("second_track_data", new String(data2.getSecondTrackData()).replaceAll("[:;<>=]", "D"));
							if (data2.getSecondTrackData() != null && data2.getThirdTrackData() != null)
								map2.put("encrypt_track_data", encryptTrackData(data2.getSecondTrackData(), data2.getThirdTrackData()));
							response.setData(map2);
							logger.debug("刷卡成功，三磁道数据出错");
							response.setSuc(true, "刷卡成功", "E003");
							break;
					}
				} else {
					response.setSuc(false, "刷卡设备打开失败", "E005");
				}
			} else {
				response.setSuc(false, "初始化刷卡设备失败", "E005");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof DraleroApiException.SocketReadTimeoutException) {
				response.setSuc(false, "金融刷卡超时", "E006");
			} else {
				response.setSuc(false, "金融刷卡出现异常", "E007");
			}
			logger.debug(e.getMessage());
		} finally {
			try {
				//休眠50ms再关闭设备
				Thread.sleep(50);
				//关闭刷卡设备
				closeDevice();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		logger.debug("刷卡操作结束");
		return response.toJson();
	}
}
