/*
 * Drives the card reader module through a native serial client. open opens the port and close
 * shuts it. searchIdCard repeats the search command, then sends the select and read commands, and
 * cuts the read reply into text fields and a photo. Every exchange goes through command, which
 * builds a fixed 10-byte frame, sends it, and gathers the reply until it is complete and its
 * checksum matches. The volatile closed flag lets a close from another thread make a running
 * search throw SocketReadCancelException at its next attempt.
 */
package com.dralero.mid.imp.socketimp;

import com.dralero.dev_manager.IdCardReaderNative;
import com.dralero.mid.exception.DraleroApiException;
import com.dralero.mid.inf.IdCardReader;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * 二代证读卡器实现，按身份证阅读模块的串口帧协议与模块通信：
 * 命令帧 AA AA AA 96 69, 长度(2字节,高位在前), 命令, 参数, 校验；
 * 应答帧 AA AA AA 96 69, 长度, SW1 SW2 SW3, 数据, 校验。
 * 长度为其后的字节数（含校验），校验为长度字节到数据末尾的异或。
 */
class IdCardReaderImp implements IdCardReader {

	private static final Logger log = Logger.getLogger(IdCardReaderImp.class);

	private static final byte[] PREAMBLE = { (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69 };

	/** 99 为native客户端自己的默认串口，与其它串口设备相同 */
	private static final int PORT = 99;
	private static final int BAUD_RATE = 115200;

	/** 等待一条应答的时间（毫秒）*/
	private static final int REPLY_TIMEOUT = 1000;

	/** 两次寻卡之间的间隔（毫秒）*/
	private static final int SEARCH_INTERVAL = 200;

	/** SW3：操作成功 */
	private static final byte SW_OK = (byte) 0x90;
	/** SW3：寻卡成功 */
	private static final byte SW_FOUND = (byte) 0x9F;

	/** 文字信息各字段在256字节文字信息中的位置和长度（UCS-2小端）*/
	private static final int[][] FIELDS = { { 0, 30 }, { 30, 2 }, { 32, 4 }, { 52, 70 },
			{ 122, 36 }, { 158, 30 }, { 204, 16 } };

	private IdCardReaderNative idNative;

	private volatile boolean closed = false;

	public IdCardReaderImp() {
		idNative = new IdCardReaderNative();
	}

	@Override
	public void open() throws Exception {
		// Cleared before opening so that a reader closed earlier can search again.
		closed = false;
		int ret = IdCardReaderNative.openDev((byte) PORT, BAUD_RATE, (byte) 8, (byte) 0, (byte) 1);
		if (ret != 0) {
			throw new DraleroApiException.IndicationException();
		}
	}

	@Override
	public void close() throws Exception {
		closed = true;
		int ret = IdCardReaderNative.devClose();
		if (ret != 0) {
			throw new DraleroApiException.IndicationException();
		}
	}

	/**
	 * 寻卡（20 01）直到找到卡或超时，再选卡（20 02）、读文字和照片信息（30 01）。
	 * 读卡应答的数据为 文字长度(2)、照片长度(2)、文字、照片；照片由native解码。
	 */
	@Override
	public IdCardInfo searchIdCard(int timeout) throws DraleroApiException.SocketReadCancelException, Exception {
		// The deadline is checked only after a search attempt, so even a timeout of 0 sends one
		// search command.
		long deadline = System.currentTimeMillis() + timeout;
		while (true) {
			if (closed) {
				throw new DraleroApiException.SocketReadCancelException();
			}
			// Index 2 is SW3; command always returns at least three status bytes, so this index
			// stays in range.
			if (command(0x20, 0x01)[2] == SW_FOUND) {
				break;
			}
			if (System.currentTimeMillis() >= deadline) {
				throw new DraleroApiException.SocketReadTimeoutException();
			}
			Thread.sleep(SEARCH_INTERVAL);
		}
		byte[] reply = command(0x20, 0x02);
		if (reply[2] != SW_OK) {
			throw new DraleroApiException.IndicationException(reply[2]);
		}
		reply = command(0x30, 0x01);
		if (reply[2] != SW_OK) {
			throw new DraleroApiException.IndicationException(reply[2]);
		}
		byte[] cardInfo = Arrays.copyOfRange(reply, 3, reply.length);
		if (cardInfo.length < 4) {
			throw new DraleroApiException.InvalidPacketException("card info too short");
		}
		// Both lengths are big-endian: the bytes 01 00 give 256.
		int textLen = ((cardInfo[0] & 0xFF) << 8) | (cardInfo[1] & 0xFF);
		int photoLen = ((cardInfo[2] & 0xFF) << 8) | (cardInfo[3] & 0xFF);
		if (cardInfo.length < 4 + textLen + photoLen) {
			throw new DraleroApiException.InvalidPacketException("card info shorter than its lengths");
		}
		String[] f = new String[FIELDS.length];
		for (int i = 0; i < FIELDS.length; i++) {
			int off = 4 + FIELDS[i][0];
			// Clamps each field to the text actually present: with a textLen of 100, field {52,
			// 70} gets 48 bytes, and field {122, 36} gets a negative length and so becomes "".
			int len = Math.min(FIELDS[i][1], textLen - FIELDS[i][0]);
			f[i] = len > 0 ? new String(cardInfo, off, len, "UTF-16LE").trim() : "";
		}
		byte[] photo = photoLen > 0 ? IdCardReaderNative.parsePicture(cardInfo) : null;
		log.debug("读取二代证信息成功");
		return new IdCardInfo(f[0], f[1], f[2], f[3], f[4], f[5], f[6], photo);
	}

	/**
	 * 发送一条命令，返回应答的 SW1 SW2 SW3 和数据（不含帧头、长度和校验）
	 */
	private byte[] command(int cmd, int para) throws Exception {
		byte[] frame = new byte[10];
		System.arraycopy(PREAMBLE, 0, frame, 0, PREAMBLE.length);
		// A length of 3 covers cmd, para and the checksum.
		frame[5] = 0x00;
		frame[6] = 0x03;
		frame[7] = (byte) cmd;
		frame[8] = (byte) para;
		// For command 20 01 this is 00 ^ 03 ^ 20 ^ 01 = 0x22.
		frame[9] = (byte) (frame[5] ^ frame[6] ^ frame[7] ^ frame[8]);
		IdCardReaderNative.sendData(frame);

		// 应答可能分几次到达，凑满长度字段所说的字节数为止
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		long deadline = System.currentTimeMillis() + REPLY_TIMEOUT;
		while (true) {
			long left = deadline - System.currentTimeMillis();
			// The remaining time shrinks with each chunk; once it is spent, or a receive yields
			// null, the call ends in a timeout.
			byte[] chunk = left > 0 ? idNative.receiveData((int) left) : null;
			if (chunk == null) {
				throw new DraleroApiException.SocketReadTimeoutException();
			}
			buf.write(chunk);
			byte[] data = buf.toByteArray();
			// Seven bytes are the preamble plus the length field, and nothing can be checked until
			// they are all in.
			if (data.length < 7) {
				continue;
			}
			for (int i = 0; i < PREAMBLE.length; i++) {
				if (data[i] != PREAMBLE[i]) {
					throw new DraleroApiException.InvalidPacketException("bad preamble");
				}
			}
			int len = ((data[5] & 0xFF) << 8) | (data[6] & 0xFF);
			// Any bytes past 7 + len are ignored.
			if (data.length < 7 + len) {
				continue;
			}
			// A len of at least 4 guarantees that the returned array holds SW1, SW2 and SW3, which
			// callers index at [2].
			if (len < 4) {
				throw new DraleroApiException.InvalidPacketException("reply too short");
			}
			byte check = 0;
			for (int i = 5; i < 7 + len - 1; i++) {
				check ^= data[i];
			}
			if (check != data[7 + len - 1]) {
				throw new DraleroApiException.InvalidPacketException("bad checksum");
			}
			// Drops the header, the length and the checksum; with a len of 4 this returns exactly
			// the three status bytes.
			return Arrays.copyOfRange(data, 7, 7 + len - 1);
		}
	}
}
