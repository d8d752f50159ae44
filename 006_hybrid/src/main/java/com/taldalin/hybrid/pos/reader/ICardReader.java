/*
 * Contract shared by the terminal readers. Memory-card calls take a Chip and return success, while
 * reset and APDU calls return the card's answer bytes; CTNativeReader returns null for these on
 * failure.
 */
package com.taldalin.hybrid.pos.reader;

/**
 * 读卡器：存储卡读写、密码校验与修改，CPU卡、射频卡、PSAM卡的复位与APDU
 */
public interface ICardReader {

	boolean openDevice(Chip chip);

	boolean closeDevice(Chip chip);

	boolean hasCard();

	/** 读卡内容到chip.buf */
	boolean read(Chip chip);

	boolean write(Chip chip, int block, int offset, int len, byte[] buf, byte[] secret);

	boolean verifyPwd(Chip chip, int zone, byte[] pwd);

	boolean changePwd(Chip chip, int zone, byte[] oldPwd, byte[] newPwd);

	/** 当前卡片的芯片类型，无卡返回null */
	Chip getNvlChip();

	byte[] resetCPUCard();

	byte[] resetRFCard();

	byte[] resetPSAMCard();

	byte[] CPUsendAPDU(byte[] apdu);

	byte[] RFsendAPDU(byte[] apdu);

	byte[] PSAMsendAPDU(byte[] apdu);
}
