/*
 * Holds raw magnetic track bytes set by a caller and derives the card number from the second
 * track. The first and third tracks are stored and returned as given, and the encrypted data is
 * only stored.
 */
package com.dralero.mid.bean;

import java.nio.charset.Charset;

/**
 * 磁道数据，磁道内容为ASCII文本
 */
public class TrackData {

	private byte[] firstTrackData;
	private byte[] secondTrackData;
	private byte[] thirdTrackData;
	private byte[] trackDataEncrypeData;

	public byte[] getFirstTrackData() {
		return firstTrackData;
	}

	public void setFirstTrackData(byte[] firstTrackData) {
		this.firstTrackData = firstTrackData;
	}

	public byte[] getSecondTrackData() {
		return secondTrackData;
	}

	public void setSecondTrackData(byte[] secondTrackData) {
		this.secondTrackData = secondTrackData;
	}

	public byte[] getThirdTrackData() {
		return thirdTrackData;
	}

	public void setThirdTrackData(byte[] thirdTrackData) {
		this.thirdTrackData = thirdTrackData;
	}

	public void setTrackDataEncrypeData(byte[] trackDataEncrypeData) {
		this.trackDataEncrypeData = trackDataEncrypeData;
	}

	/**
	 * 卡号取自二磁道：跳过起始符';'后，到第一个非数字字符（分隔符'='等）为止的数字。
	 * 例如 "6222021234567890123=49121011" 得到 "6222021234567890123"。没有二磁道时为""，不返回null。
	 */
	public String getCardNo() {
		if (secondTrackData == null) {
			return "";
		}
		// ISO-8859-1 maps each byte to one char, so string indexes match byte positions; an empty
		// array gives "" through substring(0, 0).
		String track = new String(secondTrackData, Charset.forName("ISO-8859-1"));
		int start = track.startsWith(";") ? 1 : 0;
		int end = start;
		while (end < track.length() && Character.isDigit(track.charAt(end))) {
			end++;
		}
		return track.substring(start, end);
	}
}
