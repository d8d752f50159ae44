package com.taldalin.hybrid.pos.reader;

/**
 * Stand-in for the LANDI terminal's card reader (its kit is not available here): a reader with an
 * empty slot. It finds no card, so every card operation fails as on a terminal without a card.
 */
public class LDNativeReader implements ICardReader {

	public boolean openDevice(Chip chip) { return false; }

	public boolean closeDevice(Chip chip) { return true; }

	public boolean hasCard() { return false; }

	public boolean read(Chip chip) { return false; }

	public boolean write(Chip chip, int block, int offset, int len, byte[] buf, byte[] secret) { return false; }

	public boolean verifyPwd(Chip chip, int zone, byte[] pwd) { return false; }

	public boolean changePwd(Chip chip, int zone, byte[] oldPwd, byte[] newPwd) { return false; }

	public Chip getNvlChip() { return null; }

	public byte[] resetCPUCard() { return null; }

	public byte[] resetRFCard() { return null; }

	public byte[] resetPSAMCard() { return null; }

	public byte[] CPUsendAPDU(byte[] apdu) { return null; }

	public byte[] RFsendAPDU(byte[] apdu) { return null; }

	public byte[] PSAMsendAPDU(byte[] apdu) { return null; }
}
