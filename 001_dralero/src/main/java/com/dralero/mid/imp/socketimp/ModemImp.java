/*
 * Wraps ModemNative for dial-up use: opening and closing the device, version and status queries,
 * dialing, AT commands, hangup and data exchange. Most replies start with a status byte; the query
 * methods throw IndicationException with code 160 when it is nonzero and return what follows it.
 * The timeout fields, changed through the setters, are passed to dial, atcmd and senddata on the
 * next call. sendAndReceiveData calls getLinkState first and refuses to send unless the state is
 * 2. atcmd and hangup are synchronized on the instance, so on one object they never overlap.
 */
package com.dralero.mid.imp.socketimp;

import android.util.Log;

import com.dralero.dev_manager.ModemNative;
import com.dralero.mid.exception.DraleroApiException;
import com.dralero.mid.inf.ModemInf;
import com.dralero.smartpos.util.dataconverter.HexUtil;
import com.dralero.mid.util.M3Utility;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>文件描述: MODEM 实现类<p>
 */
class ModemImp extends AbstractDev implements ModemInf {
	
	private static final String TAG="ModemImp";
	
	private ModemNative modemNative;
	
	/**
	 * The timeouts start at 30 000, 30 000, 15 000 and 10 000 and are passed unchanged to the
	 * native calls; no setter checks its value.
	 */
	private int dial_timeout=30*1000;
	
	private int at_timeout=30*1000;
	
	private int send_timeout=15*1000;
	
	private int read_timeout=10*1000;
	
	public ModemImp() throws Exception {
		modemNative=new ModemNative();
	}

	/**
	 * open and close only log the native result; neither throws on a nonzero value.
	 */
	@Override
	public void open() throws Exception {
		int ret=ModemNative.devOpen();
		Log.d(TAG,"open dev ret :"+ret);
	}

	@Override
	public void close() throws Exception {
		int ret=ModemNative.devClose();
		Log.d(TAG,"open dev ret :"+ret);
	}

	/**
	 * The reply after its status byte is reversed in order and turned into a digit string, whose
	 * digits 6–9, 10–13 and 14–17 become the hardware, boot and software versions, so the string
	 * needs at least 18 characters. Each four-digit part is shown as its first digit, a dot and
	 * the other three: "1020" becomes "1.020".
	 */
	@Override
	public Map<String, String> getVersion() throws Exception {
		byte[] ret = ModemNative.getVersion();
		if (ret!=null && ret[0]!=0) {
			throw new DraleroApiException.IndicationException(160,ret[0]);
		}
		Log.d(TAG,"getversion res:"+M3Utility.byteToString(ret));
		byte[] verbyte=new byte[ret.length-1];
		System.arraycopy(ret, 1, verbyte, 0, verbyte.length);
		String allver=HexUtil.bcd2str(HexUtil.overTurnBytes(verbyte));
		Log.d(TAG,"version str : "+allver);
		String hardversion=allver.substring(6, 10);
		String bootversion=allver.substring(10, 14);
		String swversion=allver.substring(14, 18);
		Log.d(TAG,"hw str : "+hardversion);
		Log.d(TAG,"boot str : "+bootversion);
		Log.d(TAG,"sw str : "+swversion);
		Map<String, String> map=new HashMap<String, String>();
		map.put("v_hadware", hardversion.substring(0, 1)+"."+hardversion.substring(1, 4));
		map.put("v_boot", bootversion.substring(0, 1)+"."+bootversion.substring(1, 4));
		map.put("v_software", swversion.substring(0, 1)+"."+swversion.substring(1, 4));
		Log.d(TAG,"map str:"+map.toString());
		return map;
	}

	/**
	 * A one-byte reply counts as a failure, and its byte becomes the error code; a longer reply is
	 * returned without its first byte, and that first byte is not checked for zero here.
	 */
	@Override
	public byte[] testCommunication(byte[] buff) throws Exception {
		byte[] ret = ModemNative.commtest(buff);
		Log.d(TAG,"testcomm res :"+HexUtil.bcd2str(ret));
		if (ret!=null && ret.length==1) {
			byte errstate=ret[0];
			throw new DraleroApiException.IndicationException(160, errstate);
		}
		return getData(ret);
	}

	/**
	 * Drops the leading status byte; the input must hold at least one byte, or the new array would
	 * get a negative length.
	 */
	private byte[] getData(byte[] fulldata) {
		byte[] subdata=new byte[fulldata.length-1];
		System.arraycopy(fulldata, 1, subdata, 0, subdata.length);
		return subdata;
	}

	/**
	 * After the zero-status check, a reply holding only that byte still throws, with code 160 and
	 * status 0; otherwise the second byte is the mode, so {0, 1} gives 1.
	 */
	@Override
	public int getConnectionMode() throws Exception {
		byte[] ret = ModemNative.getConnMode();
		if (ret!=null && ret[0]!=0) {
			throw new DraleroApiException.IndicationException(160,ret[0]);
		}
		Log.d(TAG,"getConnmode res :"+HexUtil.bcd2str(ret));
		if (ret!=null && ret.length==1) {
			byte errstate=ret[0];
			throw new DraleroApiException.IndicationException(160, errstate);
		}
		return ret[1];
	}

	/**
	 * Same reply handling as getConnectionMode; sendAndReceiveData treats a result of 2 as
	 * connected.
	 */
	@Override
	public int getLinkState() throws Exception {
		byte[] ret = ModemNative.getLinkState();
		if (ret!=null && ret[0]!=0) {
			throw new DraleroApiException.IndicationException(160,ret[0]);
		}
		Log.d(TAG,"getlink state :"+HexUtil.bcd2str(ret));
		if (ret!=null && ret.length==1) {
			byte errstate=ret[0];
			throw new DraleroApiException.IndicationException(160, errstate);
		}
		return ret[1];
	}

	/**
	 * 挂断需要同步
	 */
	@Override
	public synchronized void hangup() throws Exception {
		// pshutdown is an instance call; a nonzero result becomes IndicationException with code
		// 160 and that value.
		int ret=modemNative.pshutdown();
		Log.d(TAG,"shutdown ret  :"+ret);
		if (ret!=0) {
			throw new DraleroApiException.IndicationException(160,ret);
		}
	}

	@Override
	public byte[] readStorage(byte[] buff) throws Exception {
		byte[] ret = ModemNative.readStorage(buff);
		if (ret!=null && ret[0]!=0) {
			throw new DraleroApiException.IndicationException(160,ret[0]);
		}
		Log.d(TAG,"readStorage :"+HexUtil.bcd2str(ret));
		if (ret!=null && ret.length==1) {
			byte errstate=ret[0];
			throw new DraleroApiException.IndicationException(160, errstate);
		}
		return getData(ret);
	}

	@Override
	public byte[] setParam(byte[] buff) throws Exception {
		byte[] ret = ModemNative.setParam(buff);
		if (ret!=null && ret[0]!=0) {
			throw new DraleroApiException.IndicationException(160,ret[0]);
		}
		Log.d(TAG,"setParams :"+HexUtil.bcd2str(ret));
		if (ret!=null && ret.length==1) {
			byte errstate=ret[0];
			throw new DraleroApiException.IndicationException(160, errstate);
		}
		return getData(ret);
	}

	/**
	 * Null or blank numbers are rejected; the number is sent in the platform default charset, and
	 * the native result is returned without a check.
	 */
	@Override
	public int dial(String number) throws Exception {
		if (number==null || number.trim().length()==0) {
			throw new IllegalArgumentException("invalid number.");
		}
		int ret = modemNative.dial(number.getBytes(),dial_timeout);
		Log.d(TAG,"dial res :"+ret);
		return ret;
	}

	/**
	 * AT 需同步执行
	 */
	@Override
	public synchronized String atcmd(String command) throws DraleroApiException.ATCommadException, Exception {
		// A two-byte reply whose second byte is 2 raises ATCommadException; any other reply has
		// its first byte dropped and is decoded in the default charset, with no status check.
		if (command==null || command.trim().length()==0) {
			throw new IllegalArgumentException("invalid number.");
		}
		byte[] ret = modemNative.atcmd(command.getBytes(),at_timeout);
		if (ret!=null && ret.length==2) {
			if (ret[1]==2) {
				throw new DraleroApiException.ATCommadException("modem may not at command mode,try shutdown modem");
			}
		}
		byte[] subdata=new byte[ret.length-1];
		System.arraycopy(ret, 1, subdata, 0, subdata.length);
		return new String(subdata);
	}

	@Override
	public void setDialTimeout(int timeout) {
		dial_timeout=timeout;
	}

	@Override
	public void setSendDataTimeout(int timeout) {
		send_timeout=timeout;
	}

	@Override
	public void setrecvDataTimeout(int timeout) {
		read_timeout=timeout;
	}

	/**
	 * The frame is the lenFmt text in the default charset followed by buff, so lenFmt "0010" with
	 * a ten-byte buff sends fourteen bytes. The reply loses its first byte without that byte being
	 * checked.
	 */
	@Override
	public byte[] sendAndReceiveData(byte[] buff,String lenFmt) throws DraleroApiException.ModemUnConnectException,Exception {
		int linkstate = getLinkState();
		if (linkstate!=2 ) {
			throw new DraleroApiException.ModemUnConnectException("modem not conncted,try dial again..");
		}
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		out.write(lenFmt.getBytes());
		out.write(buff);
		byte[] databyte = out.toByteArray();
		out.close();
	
		byte[] ret = modemNative.senddata(databyte,send_timeout,read_timeout);
		byte[] subdata=new byte[ret.length-1];
		System.arraycopy(ret, 1, subdata, 0, subdata.length);
		return subdata;
		
	}

	@Override
	public void setAtTimeout(int timeout) {
		at_timeout=timeout;
	}

}
