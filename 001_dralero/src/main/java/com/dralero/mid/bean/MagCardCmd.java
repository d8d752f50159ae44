/*
 * Assembles the parameter bytes for a magnetic card command: mode, then key index, then an
 * optional random value.
 */
package com.dralero.mid.bean;

import com.dralero.mid.exception.DraleroApiException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MagCardCmd {
	
	public static byte MODE_NONE_ENCRYPT = 0x01; 
	public static byte MODE_ENCRYPT_SECOND_AND_THIRD = 0x02;
	public static byte MODE_SENCOND_AND_ENCRYPT_ALL = 0x03;
	public static int MODE_ALL = 0x04;
	
	private int wKeyId = 0;
	private int mode = MODE_ALL;
	private byte[] random = null;
	
	public void setwKeyId(int wKeyId) {
		this.wKeyId = wKeyId;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public int getMode() {
		return mode;
	}
	
	public void setRandom(byte[] random) {
		this.random = random;
	}

	/**
	 * 获取输入参数数组
	 * @return
	 * @throws IOException
	 * @throws DraleroApiException.MagCardCMDException
	 */
	public byte[] getCmd() throws IOException, DraleroApiException.MagCardCMDException{
		// write(int) keeps only the low byte. Mode 0x04 with key 1 and an 8-byte random gives 10
		// bytes starting 04 01, and a key of 256 would be written as 00.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.write(mode);
		bos.write(wKeyId);
		if(random != null){
			bos.write(random);
		}
		return bos.toByteArray();
	}
}
