/*
 * Implements the PIN pad device interface by passing each call to PinPadNative, with the
 * key-storage calls in downKEY and downTMK going to SystemDevNative. Most byte-array results come
 * back with a leading status byte. A nonzero first byte raises PINPadException; otherwise that
 * byte is stripped and the rest is returned. The callback-driven operations (parameter setting,
 * PIN entry) use the pinPadNative instance made in the constructor, while the others use static
 * native calls. downTMK builds its frame and hands it to downloadKEK_WK, and the RTC methods
 * convert between a 4-byte seconds count on the device and milliseconds, shifted by the default
 * time zone's raw offset.
 */
package com.dralero.mid.imp.socketimp;

import android.util.Log;

import com.dralero.VersionControl;
import com.dralero.dev_manager.PinPadNative;
import com.dralero.dev_manager.SystemDevNative;
import com.dralero.mid.bean.PINPadUtil;
import com.dralero.mid.exception.DraleroApiException;
import com.dralero.mid.inf.PINPadDevInf;
import com.dralero.mid.util.KeyEventCallBack;
import com.dralero.smartpos.util.dataconverter.HexUtil;
import com.dralero.mid.util.ProduceTestCallBack;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * pin密码器设备
 */
class PinPadDevSocketImp extends AbstractDev implements PINPadDevInf{

	private static final Logger log = Logger.getLogger(PinPadDevSocketImp.class);
	private static int keyEvent_Timeout = 60*1000;// 获取按键事件超时时间,默认为一分钟
	/**
	 * Device id passed to canCelGetPIN when cancelling PIN entry; confirmGetPin passes 2 to
	 * cancelGetPIN instead.
	 */
	private static final byte IPinPadDevId = 1;
	public PinPadDevSocketImp() throws Exception{
		// Instance used by paramSetting, cancelParamSetting and getPin, which take a
		// KeyEventCallBack, so it must be set before any of those run.
		pinPadNative = new PinPadNative();
	}
	@Override
	public void open() throws Exception {
	    //开启物理设备
	    PinPadNative.devOpen();
	}
	
	@Override
	public void close() throws Exception {
	    //关闭物理设备
		PinPadNative.devClose();
	}
	
	@Override
	public byte[] sendCmd(byte[] data) throws Exception {
	    //执行命令
		byte[] res = PinPadNative.sendCmd(data); 
	    // The native reply starts with a status byte: 0 means success, and anything else is
	    // reported as PINPadException. The same check-and-strip steps repeat in the crypto, MAC,
	    // random, version and RTC calls below.
	    if(res[0]!=0)
			throw new DraleroApiException.PINPadException();
		
		// Copy everything after the status byte, e.g. a reply of {0x00,0xAB,0xCD} returns
		// {0xAB,0xCD}.
		byte[] tmpres = new byte[res.length - 1];
		System.arraycopy(res, 1, tmpres, 0, tmpres.length);
		return tmpres;
	}

	@Override
	public void signed(PINPadUtil.PINSignCmd signedCmd) throws Exception {
		int res = PinPadNative.firmwareSignAuth(signedCmd.getCmd()); //签名校验命令
		// Here the native call returns an int, and only -1 is treated as failure.
		if(res==-1)
			throw new DraleroApiException.PINPadException(); 
	}
	
	@Override
	public void paramSetting(byte className, KeyEventCallBack callBack)
			throws Exception {
		pinPadNative.setParam(className, callBack); //参数设置
	}

	@Override
	public void cancelParamSetting(byte className) throws Exception {
		pinPadNative.setParamCancel(className);//参数设置取消
	}

	@Override
	public void verifyPSW(byte className, KeyEventCallBack callBack) throws Exception {
	}

	@Override
	public void cancelVerifyPSW(byte className) throws Exception {
	}


	@Override
	public byte[] getPin(PINPadUtil.GetPINCmd getPINPad, KeyEventCallBack callBack)
			throws Exception {
		// Returns whatever the native getPin produces, without the status-byte check used by the
		// other byte-array calls.
		return pinPadNative.getPin(getPINPad,callBack);
	}

	@Override
	public void cancelGetPin() throws Exception {
		int res = PinPadNative.canCelGetPIN(IPinPadDevId); //取消输入密码
		if(res==-1)
			throw new DraleroApiException.PINPadException();
	}

	@Override
	public void confirmGetPin() throws Exception {
		PinPadNative.cancelGetPIN((byte)2); //输入密码完成
	}

	@Override
	public byte[] encrypt(byte[] data) throws Exception {
		byte[] res = PinPadNative.transportEncrypt(data);
		if(res[0]!=0)
			throw new DraleroApiException.PINPadException();
		byte[] tmpres = new byte[res.length - 1];
		System.arraycopy(res, 1, tmpres, 0, tmpres.length);
		return tmpres;
	}

	@Override
	public byte[] encryptAndDecryptAndStorage(PINPadUtil.EDSCmd EDSCmd) throws Exception {
		byte[] res = PinPadNative.commStoreDeEncrypt(EDSCmd.getCmd());
		if(res[0]!=0)
			throw new DraleroApiException.PINPadException();
		byte[] tmpres = new byte[res.length - 1];
		System.arraycopy(res, 1, tmpres, 0, tmpres.length);
		
		return tmpres;
	}

	@Override
	public byte[] encryptAndDecryptRSA(PINPadUtil.EDRSACmd EDRSACmd) throws Exception {
		byte[] res = PinPadNative.RSADeEncrypt(EDRSACmd.getCmd());
		if(res[0]!=0)
			throw new DraleroApiException.PINPadException();
		byte[] tmpres = new byte[res.length - 1];
		System.arraycopy(res, 1, tmpres, 0, tmpres.length);
		return tmpres;
	}

	@Override
	public byte[] getAuthCode(byte[] data) throws Exception {
		byte[] res = PinPadNative.calcAuthCode(data);
		if(res[0]!=0)
			throw new DraleroApiException.PINPadException();
		byte[] tmpres = new byte[res.length - 1];
		System.arraycopy(res, 1, tmpres, 0, tmpres.length);
		return tmpres;
	}

	@Override
	public byte[] getMac(PINPadUtil.GetMacCmd MacCmd) throws Exception {
		byte[] res = PinPadNative.calcMAC(MacCmd.getCmd());
		if(res[0]!=0)
			throw new DraleroApiException.PINPadException();
		byte[] tmpres = new byte[res.length - 1];
		System.arraycopy(res, 1, tmpres, 0, tmpres.length);
		return tmpres;
	}

	@Override
	public byte[] encryptData(byte[] data) throws Exception {
		byte[] res = PinPadNative.TDKDataEncrypt(data);
		if(res[0]!=0)
			throw new DraleroApiException.PINPadException();
		byte[] tmpres = new byte[res.length - 1];
		System.arraycopy(res, 1, tmpres, 0, tmpres.length);
		return tmpres;
	}


	@Override
	public void exFlashStorageCmd(byte[] pinpadparam) throws Exception {
	}


	@Override
	public void sleep() throws Exception {
	}

	@Override
	public PINPadUtil.GetPINPadVersion getPinpadVer() throws Exception {
		byte[] res = PinPadNative.commTest();
		if(res[0]!=0)
			throw new DraleroApiException.PINPadException();
		// After stripping the status byte the reply must hold at least 128 bytes, read as six
		// fixed fields: boot software version (0–15), boot hardware version (16–31), boot build
		// time (32–63), then the same three for the application at 64–127.
		byte[] info = new byte[res.length - 1];
		System.arraycopy(res, 1, info, 0, info.length);
		byte[] bootHardVer = new byte[16];
		byte[] bootSoftVer = new byte[16];
		byte[] bootBuildTime = new byte[32];
		byte[] appHardVer = new byte[16];
		byte[] appSoftVer = new byte[16];
		byte[] appBuildTime = new byte[32];
		
		System.arraycopy(info, 0, bootSoftVer, 0, 16);
		System.arraycopy(info, 16, bootHardVer, 0, 16);
		System.arraycopy(info, 32, bootBuildTime, 0, 32);
		
		System.arraycopy(info, 64, appSoftVer, 0, 16);
		System.arraycopy(info, 80, appHardVer, 0, 16);
		System.arraycopy(info, 96, appBuildTime, 0, 32);
		
		PINPadUtil.GetPINPadVersion version = new PINPadUtil.GetPINPadVersion();
		version.setBootHardVer(bootHardVer);
		version.setBootSoftVer(bootSoftVer);
		version.setBootBuildTime(bootBuildTime);
		version.setAppHardVer(appHardVer);
		version.setAppSoftVer(appSoftVer);
		version.setAppBuildTime(appBuildTime);
		return version;
	}
	
	
	@Override
	public byte[] downloadKEK(byte[] wk) throws Exception {
		return null;
	}

	@Override
	public byte[] getRandom() throws Exception {
		byte[] res = PinPadNative.getRandomNum();
		if(res[0]!=0)
			throw new DraleroApiException.PINPadException();
		byte[] tmpres = new byte[res.length - 1];
		System.arraycopy(res, 1, tmpres, 0, tmpres.length);
		return tmpres;
	}
	
	@Override
	public long getRTCTime() throws Exception {
		byte[] res = PinPadNative.getSetRTC(null);
		if(res[0]!=0)
			throw new DraleroApiException.PINPadException();
		byte[] tmpres = new byte[res.length - 1];
		System.arraycopy(res, 1, tmpres, 0, tmpres.length);
		
		// The first four reply bytes are a little-endian seconds count, e.g. {0x10,0,0,0} gives 16
		// seconds, which becomes 16000 ms after the multiply.
		long time = (tmpres[0]&0xFF)|((tmpres[1] & 0xFF) << 8)|((tmpres[2] & 0xFF) << 16)|((tmpres[3] & 0xFF) << 24);
		time = time*1000;
		
		Calendar cal = Calendar.getInstance() ;
		//时差校正
		TimeZone timeZone = cal.getTimeZone();
		log.debug("");
		// Subtracts the default time zone's raw offset, without daylight saving. setRTCTime adds
		// the same offset before writing, so a value written there reads back here to the same
		// second.
		time -= timeZone.getRawOffset();
		return time;
	}

	@Override
	public void setRTCTime(long time) throws Exception {
		Calendar cal = Calendar.getInstance() ;
		TimeZone timeZone = cal.getTimeZone() ;

		time = time+timeZone.getRawOffset();
		// Converts to whole seconds and drops the milliseconds, e.g. 1500 ms with a zero offset
		// becomes 1.
		time = time / 1000;
		
		
		// Only the low four bytes are filled, little-endian; bytes 4 to 7 stay zero.
		byte[] data = new byte[8];
		data[0] = (byte) ((time) & 0xFF);
		data[1] = (byte) (((time) >> 8) & 0xFF);
		data[2] = (byte) (((time) >> 16) & 0xFF);
		data[3] = (byte) (((time) >> 24) & 0xFF);
		
		Log.e("", data[0]+","+data[1]+","+data[2]+","+data[3]+","+data[4]);
		PinPadNative.getSetRTC(data);
	}


	@Override
	public byte[] downloadPIKMAKTDK(byte[] data) throws Exception {
		return null;
	}


	@Override
	public void setInputTimeOut(int timeOut) {
		PinPadDevSocketImp.keyEvent_Timeout = timeOut;
	}
	 
	
	@Override
	public void downloadKEK_WK(byte[] data) throws Exception {
		int res = PinPadNative.downloadKey(data);
		// Any nonzero return counts as failure here, not just -1.
		if(res!=0)
			throw new DraleroApiException.PINPadException();
	}

	private PinPadNative pinPadNative;

	@Override
	public byte[] encryptData8Byte(byte[] cmd, byte[] data) throws Exception {
		log.debug("");
		// Data is cut into 8-byte blocks, and each is sent as cmd followed by the block. A
		// trailing remainder is not sent, e.g. 20 bytes gives two calls covering bytes 0–15. Empty
		// data yields an empty result.
		int times = data.length/8;
		ByteArrayOutputStream outputs = new ByteArrayOutputStream();
		for(int i=0;i<times;i++){
			ByteArrayOutputStream tmpOutputs = new ByteArrayOutputStream();
			byte[] tmp = new byte[8];
			System.arraycopy(data, i*8, tmp, 0, tmp.length);
			tmpOutputs.write(cmd);
			tmpOutputs.write(tmp);
			
			byte[] res = PinPadNative.TDKDataEncrypt(tmpOutputs.toByteArray());
			if(res[0]!=0)
				throw new DraleroApiException.PINPadException();
			byte[] tmpres = new byte[res.length - 1];
			System.arraycopy(res, 1, tmpres, 0, tmpres.length);
			tmpOutputs.flush();
			tmpOutputs.close();
			// Results are appended in block order, each with its status byte removed.
			outputs.write(tmpres);
		}
		log.debug("TDK数据加密完成......");
		return outputs.toByteArray();
	}

	@Override
	public void eventListener(PINPadUtil.PINPadEventListener eventListener) throws Exception {
	}
	
	@Override
	public void resetA10M3(byte type) throws Exception {
		VersionControl.throwInterfaceException();
	}
	@Override
	public void resetA10M3() throws Exception {
		// The no-argument reset calls the native reset with null; only -1 counts as failure.
		int status = PinPadNative.resetA10M3(null);
		if(status == -1)
			throw new DraleroApiException.PINPadException();
	}
	@Override
	public int produceTest(byte funCode, ProduceTestCallBack callBack) throws Exception {
		VersionControl.throwInterfaceException();
		return 0;
	}

	@Override
	public byte secureContactStatus() throws Exception {
		VersionControl.throwInterfaceException();
		return 0;
	}

	@Override
	public byte[] shortCircuitStatus() throws Exception {
		VersionControl.throwInterfaceException();
		return null;
	}
	
	@Override
	public void downKEY(byte[] key) throws Exception {
		// Only a 16-byte key is accepted. It is stored through SystemDevNative with selector byte
		// 0x03, and any nonzero result raises DevOperateException.
		if(key.length != 16)
			throw new IllegalArgumentException("key length must be 16.");
		byte[] certain = new byte[2];
		certain[0] = 0x03;
		int result = SystemDevNative.storeKEY(key, certain);
		if(result!=0)
			throw new DraleroApiException.DevOperateException();
	}

	@Override
	public void downTMK(byte[] tmk, byte[] checkValue, byte lkek)throws Exception {
		if(tmk==null || tmk.length!=16)
			throw new IllegalArgumentException("invalid wk data...");
		if(checkValue != null && checkValue.length != 4)
			throw new IllegalArgumentException("invalid checkvalue data...");
		
		// Selector passed with the TMK: byte 0 is 0x03, as in downKEY, and byte 2 is 0x10.
		byte[] certain = new byte[4];
		certain[0] = 0x03;
		certain[2] =  0x10;
		
		byte[] result = SystemDevNative.descrpyWKByStoreKey(tmk, certain);
		// A one-byte reply of -1 signals failure; otherwise the reply is placed as the key data of
		// the frame below.
		if(result.length == 1 && result[0] == -1)
			throw new DraleroApiException.DevOperateException();
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Frame header: 0xC0 when no check value is given, 0x80 when one is, then lkek, 0xFF and
		// two more 0xFF bytes.
		if(checkValue == null)
			baos.write(new byte[]{(byte)0xC0});
		else
			baos.write(new byte[]{(byte)0x80});
		baos.write(new byte[]{lkek});
		baos.write(new byte[]{(byte)0xFF});
		baos.write(new byte[]{(byte)0xFF,(byte)0xFF});
		baos.write(result);//加密格式
		// Without a caller check value, four 0xFF bytes take its place, so the frame is always the
		// reply plus 9 bytes, e.g. 25 bytes for a 16-byte reply.
		if(checkValue == null)
			baos.write(HexUtil.hexStringToByte("FFFFFFFF"));
		else 
			baos.write(checkValue);
		
		downloadKEK_WK(baos.toByteArray());
		baos.close();
	}

}
