/*
 * Builds byte data for an external PIN pad. One path computes an authentication code by chaining
 * SecurityUtil DES calls over 8-byte blocks. The other builds display strings, where single-byte
 * characters pass through and each listed multi-byte character becomes one byte. Both paths pad
 * with zero bytes to a multiple of 8.
 */
package com.dralero.mid.bean;

import com.dralero.smartpos.util.dataconverter.SecurityUtil;

import java.io.ByteArrayOutputStream;

public class ExternalPINpadUtil {
	
	/**
	 * Lookup table for formartStr: the character at index i is sent as byte 0x7F + i, so index 0
	 * gives 0x7F and index 2 gives 0x81.
	 */
	private static final String bzHANZILIB = "￥请输入密码余额元您的再金银联欢迎光临示例电子公司";
	
	
	/**
	 * authKey needs at least 16 bytes: the first 8 key the chain and the next 8 key a final
	 * decrypt. The first block is encrypted, and each later block is XORed with the previous
	 * result and encrypted. The last result is then decrypted with the second key and encrypted
	 * again with the first.
	 */
	public static byte[] getAuthCode(byte[] authKey, byte[] data1, byte[] data2,
			byte[] data3) throws Exception {
		byte[] initkey = new byte[8];
		byte[] deckey = new byte[8];
		
		System.arraycopy(authKey, 0, initkey, 0, 8);
		System.arraycopy(authKey, 8, deckey, 0, 8);
		
		int len = data1.length + data2.length + (data3 == null?0:data3.length);
		int left = 0;
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.write(data1);
		bos.write(data2);
		if(data3 != null)
			bos.write(data3);
		
		// For example, 5 + 6 bytes with no data3 gives 11, so 5 zeros make 16 bytes, or two
		// blocks. If all inputs are empty there is no block, and tmp[0] throws.
		if(len%8 != 0){
			left = 8-len%8;
			for(int i=0; i<left; i++){
				bos.write((byte) 0);
			}
		}
		
		byte [] buf = bos.toByteArray();
		
		byte[][] tmp = new byte[buf.length/8][8];
		
		for(int i=0; i<buf.length/8; i++){
			System.arraycopy(buf, i*8, tmp[i], 0, 8);
		}
		
		byte [] temp = new byte[8];
		
		temp = SecurityUtil.encryptDes(initkey, tmp[0]);
		
		for(int i=1; i<buf.length/8; i++){
			temp = SecurityUtil.encryptDes(initkey,xor(temp, tmp[i]));
		}
		return SecurityUtil.encryptDes(initkey, SecurityUtil.decryptDes(deckey, temp));
		
	}
	
	
	private static byte[] xor(byte[] data1, byte[] data2) throws Exception{
		if(data1.length != data2.length)
			throw new Exception();
		byte[] reuslt = new byte[data1.length];
		
		for(int i=0; i<reuslt.length; i++){
			reuslt[i] = (byte) ((data1[i] ^ data2[i]) &0xFF);
		}
		return reuslt;
	}
	public static byte[] formartStr(String title) throws Exception{
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int base = 0x7F;
		
		for(int i=0; i<title.length(); i++){
			char c = title.charAt(i);
			
			String data = String.valueOf(c);
			// Whether a character is looked up depends on the default charset's encoding; a
			// multi-byte character missing from the table throws.
			if(data.getBytes().length >1){
				int index = bzHANZILIB.indexOf(c);
				if(index == -1){
					throw new Exception();
				}
				baos.write(index+base);
			} else {
				baos.write(data.getBytes());
			}			
		}
		//80作为结束符补1后奇数个字节	
		baos.write(0x80);
		byte[] b= baos.toByteArray();
		
		// The zero count uses the length taken before padding. For example, "AB" plus 0x80 is 3
		// bytes, so 5 zeros give 8.
		if(b.length%8 !=0){
			for(int j=0; j<8-b.length%8; j++){
				
				baos.write(0);
			}
		}
		return baos.toByteArray();
		
	}
	
	/**
	 * The default arrays have lengths 8, 16, 8, 8, 2 and 8, and each setter replaces the array
	 * itself.
	 */
	public static class ExternalPINPadVersion{
		
		private byte[] hardware = new byte[8]; 
		private byte[] sn = new byte[16];
		private byte[] id = new byte[8];
		private byte[] ax = new byte[8];
		private byte[] no = new byte[2];
		private byte[] firm = new byte[8];
		
		public  byte[] getHardware() {
			return hardware;
		}
		
		public  void setHardware(byte[] hardware) {
			this.hardware = hardware;
		}
		
		public  byte[] getSn() {
			return sn;
		}
		
		public  void setSn(byte[] sn) {
			this.sn = sn;
		}
		
		public  byte[] getId() {
			return id;
		}
		
		public  void setId(byte[] id) {
			this.id = id;
		}
		
		public  byte[] getAx() {
			return ax;
		}
		
		public  void setAx(byte[] ax) {
			this.ax = ax;
		}
		
		public  byte[] getNo() {
			return no;
		}
		
		public  void setNo(byte[] no) {
			this.no = no;
		}
		
		public  byte[] getFirm() {
			return firm;
		}
		
		public  void setFirm(byte[] firm) {
			this.firm = firm;
		}
		
		
		
		
	}
	
	/**
	 * Uses the same encoding, but appends 0x80 only when isPinKey is true. With false, "AB"
	 * becomes 2 bytes plus 6 zeros, and an empty title yields an empty array.
	 */
	public static byte[] formartStr(String title,boolean isPinKey) throws Exception{
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int base = 0x7F;
		
		for(int i=0; i<title.length(); i++){
			char c = title.charAt(i);
			
			String data = String.valueOf(c);
			if(data.getBytes().length >1){
				int index = bzHANZILIB.indexOf(c);
				if(index == -1){
					throw new Exception();
				}
				baos.write(index+base);
			} else {
				baos.write(data.getBytes());
			}			
		}
		//80作为结束符补1后奇数个字节	
		if(isPinKey)
			baos.write(0x80);
		byte[] b= baos.toByteArray();
		
		if(b.length%8 !=0){
			for(int j=0; j<8-b.length%8; j++){
				
				baos.write(0);
			}
		}
		return baos.toByteArray();
		
	}
	
}
