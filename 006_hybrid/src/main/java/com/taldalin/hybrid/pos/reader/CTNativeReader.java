/*
 * Implements ICardReader over three lazily opened devices: contact, RF and PSAM. Each private
 * getter opens its device on first use and caches it, so reset and APDU calls work even without
 * openDevice. closeDevice closes whatever is open, whatever chip is passed, so the next call opens
 * the device again. Every device error is logged and returned as false or null.
 */
package com.taldalin.hybrid.pos.reader;

import android.util.Log;

import com.dralero.smartpos.dev.IContactCardDev;
import com.dralero.smartpos.dev.IPsamCardDev;
import com.dralero.smartpos.dev.IRFIDDev;
import com.dralero.smartpos.dev.impl.SmartPayFactory;

/**
 * Dralero终端读卡器：接触式CPU卡、射频卡和PSAM卡（卡槽1），经SmartPayFactory的设备。
 * 本读卡器不支持存储卡的读写与密码操作。
 */
public class CTNativeReader implements ICardReader {
	private IContactCardDev icDev;
	private IRFIDDev rfDev;
	private IPsamCardDev psamDev;

	@Override
	public boolean openDevice(Chip chip) {
		try {
			// A chip of any other type opens nothing, yet the call still returns true.
			if (chip.chipName == Chip.CHIP_iccard) {
				contact();
			} else if (chip.chipName == Chip.CHIP_RF) {
				rf();
			}
			return true;
		} catch (Exception e) {
			Log.e("CTNativeReader", "openDevice: ", e);
			return false;
		}
	}

	@Override
	public boolean closeDevice(Chip chip) {
		try {
			if (icDev != null) {
				icDev.close();
			}
			if (rfDev != null) {
				rfDev.close();
			}
			if (psamDev != null) {
				psamDev.close();
			}
		} catch (Exception e) {
			Log.e("CTNativeReader", "closeDevice: ", e);
		}
		// The fields are cleared even when a close throws, so the next use opens a fresh device
		// instead of reusing a failed one.
		icDev = null;
		rfDev = null;
		psamDev = null;
		return true;
	}

	@Override
	public boolean hasCard() {
		// Checks the contact slot first; present queries status without opening a device, so this
		// works before openDevice.
		return present(true) || present(false);
	}

	@Override
	public boolean read(Chip chip) {
		byte[] atr = null;
		if (chip.chipName == Chip.CHIP_iccard) {
			atr = resetCPUCard();
		} else if (chip.chipName == Chip.CHIP_RF) {
			atr = resetRFCard();
		}
		if (atr == null) {
			return false;
		}
		// The reset answer is copied into chip.buf and cut off when it is longer than the buffer;
		// any bytes past it keep their old contents. For example, a 20-byte answer in a 16-byte
		// buffer keeps only its first 16 bytes.
		System.arraycopy(atr, 0, chip.buf, 0, Math.min(atr.length, chip.buf.length));
		return true;
	}

	@Override
	public boolean write(Chip chip, int block, int offset, int len, byte[] buf, byte[] secret) {
		// Memory cards are not supported here, so write and both password calls always return
		// false.
		return false;
	}

	@Override
	public boolean verifyPwd(Chip chip, int zone, byte[] pwd) {
		return false;
	}

	@Override
	public boolean changePwd(Chip chip, int zone, byte[] oldPwd, byte[] newPwd) {
		return false;
	}

	@Override
	public Chip getNvlChip() {
		// With both slots holding a card, the result is CHIP_iccard; with neither, it is null.
		return present(true) ? new Chip(Chip.CHIP_iccard) : present(false) ? new Chip(Chip.CHIP_RF) : null;
	}

	@Override
	public byte[] resetCPUCard() {
		try {
			return contact().reset();
		} catch (Exception e) {
			Log.e("CTNativeReader", "resetCPUCard: ", e);
			return null;
		}
	}

	@Override
	public byte[] resetRFCard() {
		try {
			return rf().reset();
		} catch (Exception e) {
			Log.e("CTNativeReader", "resetRFCard: ", e);
			return null;
		}
	}

	@Override
	public byte[] resetPSAMCard() {
		try {
			return psam().cardReset();
		} catch (Exception e) {
			Log.e("CTNativeReader", "resetPSAMCard: ", e);
			return null;
		}
	}

	@Override
	public byte[] CPUsendAPDU(byte[] apdu) {
		try {
			return contact().send(apdu);
		} catch (Exception e) {
			Log.e("CTNativeReader", "CPUsendAPDU: ", e);
			return null;
		}
	}

	@Override
	public byte[] RFsendAPDU(byte[] apdu) {
		try {
			return rf().send(apdu);
		} catch (Exception e) {
			Log.e("CTNativeReader", "RFsendAPDU: ", e);
			return null;
		}
	}

	@Override
	public byte[] PSAMsendAPDU(byte[] apdu) {
		try {
			return psam().send(apdu);
		} catch (Exception e) {
			Log.e("CTNativeReader", "PSAMsendAPDU: ", e);
			return null;
		}
	}

	/** 接触式卡座(true)或射频区(false)是否有卡：状态0和0x30为无卡 */
	protected boolean present(boolean contact) {
		try {
			byte s = contact ? SmartPayFactory.getContactCardDev().status() : SmartPayFactory.getRFIDDev().status();
			// Any other status counts as a card being present; an exception counts as no card.
			return s != 0 && s != 0x30;
		} catch (Exception e) {
			Log.e("CTNativeReader", "present: ", e);
			return false;
		}
	}

	private IContactCardDev contact() throws Exception {
		if (icDev == null) {
			icDev = SmartPayFactory.getContactCardDev();
			icDev.open();
		}
		return icDev;
	}

	private IRFIDDev rf() throws Exception {
		if (rfDev == null) {
			rfDev = SmartPayFactory.getRFIDDev();
			rfDev.open();
		}
		return rfDev;
	}

	private IPsamCardDev psam() throws Exception {
		if (psamDev == null) {
			// Always uses slot 1.
			psamDev = SmartPayFactory.getPsamCardDev((byte) 1);
			psamDev.open();
		}
		return psamDev;
	}
}
