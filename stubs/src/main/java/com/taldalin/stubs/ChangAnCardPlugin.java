package com.taldalin.stubs;

import com.dralero.smartpos.dev.IRFIDDev;
import com.dralero.smartpos.dev.impl.SmartPayFactory;
import com.example.reader.ReadCard;
import com.taldalin.hybrid.pos.plugin.WriCard;
import com.taldalin.hybrid.util.HexDump;

/**
 * Stand-in for the ChangAn card plugin behind CTDevice.careader (not available here). It reads
 * and writes a ChangAn RF CPU card through the terminal's RF reader (SmartPayFactory.getRFIDDev).
 * The card's binary file 0001 holds one record in this stand-in's own layout: 4 bytes card number
 * (8 BCD digits), 1 byte buy count, 4 bytes remaining amount in fen (big-endian), 1 byte card
 * type. The ChangAn key server (prmt_server) is not modelled: a write without one is refused.
 * writeCard answers 0 = written, 5 = not this user's card, 7 = gas left on the card,
 * 17 = no key server, -1 = card not read or not written.
 */
public class ChangAnCardPlugin {
	private static final String SELECT_APDU = "00A40000020001";
	private static final String RECORD_APDU = "00B000000A";

	public int readCard(ReadCard rc) {
		String rec = transmit(RECORD_APDU);
		if (rec == null || rec.length() < 24 || !rec.endsWith("9000")) {
			return -1;
		}
		rc.cardNum = rec.substring(0, 8);
		rc.buyCount = Integer.parseInt(rec.substring(8, 10), 16);
		rc.remainAmount = String.valueOf(Long.parseLong(rec.substring(10, 18), 16) / 100.0);
		rc.cardType = String.valueOf(Integer.parseInt(rec.substring(18, 20), 16));
		return 0;
	}

	public int writeCard(ReadCard rc, WriCard wc) {
		if (readCard(rc) != 0) {
			return -1;
		}
		if (!rc.cardNum.equals(wc.cardNum)) {
			return 5;
		}
		if (Double.parseDouble(rc.remainAmount) > 0) {
			return 7;
		}
		if (wc.serverIP == null || "".equals(wc.serverIP)) {
			return 17;
		}
		String rec = wc.cardNum + String.format("%02X%08X%02X", wc.buyCount, wc.amount, wc.cardType);
		String sw = transmit("00D600000A" + rec);
		return "9000".equals(sw) ? 0 : -1;
	}

	private static String transmit(String apdu) {
		IRFIDDev rf = null;
		try {
			rf = SmartPayFactory.getRFIDDev();
			rf.open();
			if (rf.reset() == null || rf.send(HexDump.hexStringToByteArray(SELECT_APDU)) == null) {
				return null;
			}
			return HexDump.toHexString(rf.send(HexDump.hexStringToByteArray(apdu)));
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (rf != null) {
					rf.close();
				}
			} catch (Exception e) {
				// closing a reader that did not open
			}
		}
	}
}
