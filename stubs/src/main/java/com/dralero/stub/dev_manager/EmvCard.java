package com.dralero.stub.dev_manager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for a PBOC/EMV debit card with an electronic cash purse, kept in memory (put it in the
 * contact slot or the contactless field with DeviceStandIn.insertCard). Besides what a Card
 * answers (SELECT of its application, READ RECORD of its records), it answers GET DATA for its
 * balances and counter, GENERATE AC and READ RECORD of its transaction log (SFI 0B).
 * GENERATE AC takes amount (6), other amount (6), country (2), TVR (5), currency (2), date (3),
 * type (1), time (3) and merchant name (20). Asked for a TC, it approves offline from its purse
 * when the balance covers the amount (the balance goes down), else it asks to go online (ARQC);
 * after an online authorisation (second GENERATE AC) a TC is approved without the purse. Each TC
 * writes a 45-byte log record. The cryptogram is a 3DES CBC-MAC of the data and the ATC under
 * the card's key.
 */
public class EmvCard extends Card {

	private final String aid;
	private final byte[] key;
	private long balance;
	private String secondCurrency = "0000";
	private long secondBalance;
	private int atc;
	private boolean online;
	private final List<byte[]> log = new ArrayList<byte[]>();

	/**
	 * A card with one application: its AID, PAN, expiry date (YYMMDD), PAN sequence number and the
	 * index of the CA public key its data is signed under (8F).
	 */
	public EmvCard(String atrHex, String aidHex, String pan, String expiry, String seq, String capkIndex) {
		super(atrHex);
		this.aid = aidHex.toUpperCase();
		String track2 = pan + "D" + expiry.substring(0, 4) + "2010000000000";
		if (track2.length() % 2 != 0) {
			track2 += "F";
		}
		String panField = pan.length() % 2 != 0 ? pan + "F" : pan;
		file(aid, "");
		records(aid, template(tlv("57", track2) + tlv("5F20", "20202020")),
				template(tlv("5A", panField) + tlv("5F24", expiry) + tlv("5F34", seq) + tlv("8F", capkIndex)
						+ tlv("9F51", "0156")));
		key = Arrays.copyOf(hex(panField + panField + "0000000000000000"), 16);
	}

	/** Electronic cash balance in cents (9F79, currency 0156). */
	public EmvCard balance(long cents) {
		balance = cents;
		return this;
	}

	/** The second electronic cash purse (DF79) in another currency (DF71). */
	public EmvCard secondBalance(String currency, long cents) {
		secondCurrency = currency;
		secondBalance = cents;
		return this;
	}

	@Override
	byte[] apdu(byte[] c) {
		if (c != null && c.length >= 4 && c[0] == (byte) 0x80 && c[1] == (byte) 0xCA) {
			return getData((c[2] & 0xFF) << 8 | (c[3] & 0xFF));
		}
		if (c != null && c.length > 5 && c[0] == (byte) 0x80 && c[1] == (byte) 0xAE) {
			return generateAc(c[2] & 0xC0, Arrays.copyOfRange(c, 5, c.length));
		}
		if (c != null && c.length >= 4 && c[1] == (byte) 0xA4) {
			online = false;
		}
		if (c != null && c.length >= 4 && c[1] == (byte) 0xB2 && (c[3] & 0xFF) == 0x5C) {
			int n = c[2] & 0xFF;
			return n >= 1 && n <= log.size() ? concat(log.get(log.size() - n), sw(0x9000)) : sw(0x6A83);
		}
		return super.apdu(c);
	}

	private byte[] getData(int tag) {
		switch (tag) {
		case 0x9F79:
			return concat(hex(tlv("9F79", bcd(balance))), sw(0x9000));
		case 0xDF79:
			return concat(hex(tlv("DF79", bcd(secondBalance))), sw(0x9000));
		case 0xDF71:
			return concat(hex(tlv("DF71", secondCurrency)), sw(0x9000));
		case 0x9F36:
			return concat(hex(tlv("9F36", String.format("%04X", atc))), sw(0x9000));
		default:
			return sw(0x6A88);
		}
	}

	/** p1: 0x00 AAC, 0x40 TC, 0x80 ARQC asked for. */
	private byte[] generateAc(int p1, byte[] d) {
		if (d.length < 48) {
			return sw(0x6700);
		}
		long amount = Long.parseLong(toHex(Arrays.copyOf(d, 6)));
		int cid = p1;
		if (p1 == 0x40 && !online) {
			if (amount <= balance) {
				balance -= amount;
			} else {
				cid = 0x80;
			}
		}
		atc++;
		online = cid == 0x80;
		if (cid == 0x40) {
			// date, time, amount and other amount, country, currency, merchant, type, ATC
			ByteArrayOutputStream r = new ByteArrayOutputStream();
			r.write(d, 21, 3);
			r.write(d, 25, 3);
			r.write(d, 0, 12);
			r.write(d, 12, 2);
			r.write(d, 19, 2);
			r.write(d, 28, 20);
			r.write(d, 24, 1);
			r.write(atc >> 8);
			r.write(atc);
			log.add(r.toByteArray());
		}
		String atcHex = String.format("%04X", atc);
		String body = tlv("9F27", String.format("%02X", cid)) + tlv("9F36", atcHex)
				+ tlv("9F26", toHex(mac(concat(d, hex(atcHex))))) + tlv("9F10", "07010103" + (cid == 0x40 ? "90" : "A0") + "0000");
		return concat(hex(tlv("77", body)), sw(0x9000));
	}

	private byte[] mac(byte[] data) {
		try {
			Cipher des = Cipher.getInstance("DESede/CBC/NoPadding");
			des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(concat(key, Arrays.copyOf(key, 8)), "DESede"),
					new IvParameterSpec(new byte[8]));
			byte[] out = des.doFinal(Arrays.copyOf(data, (data.length + 7) / 8 * 8));
			return Arrays.copyOfRange(out, out.length - 8, out.length);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String bcd(long cents) {
		return String.format("%012d", cents);
	}

	static String tlv(String tag, String valueHex) {
		return tag + String.format("%02X", valueHex.length() / 2) + valueHex;
	}

	private static String template(String body) {
		return tlv("70", body);
	}
}
