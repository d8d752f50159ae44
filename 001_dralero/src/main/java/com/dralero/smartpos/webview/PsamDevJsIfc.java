/*
 * Gives page JavaScript access to PSAM slots 1 to 3, fetching each device once in the constructor.
 * Every method picks the device by slot number. Int methods return 0 on success and -1 on an
 * unknown slot or any exception, and string methods return hex or "ERROR".
 */
package com.dralero.smartpos.webview;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dralero.smartpos.util.dataconverter.HexUtil;
import com.dralero.smartpos.dev.IPsamCardDev;
import com.dralero.smartpos.dev.impl.SmartPayFactory;

class PsamDevJsIfc extends AbstractDevJsIfc {

	private IPsamCardDev psam1;

	private IPsamCardDev psam2;

	private IPsamCardDev psam3;

	public PsamDevJsIfc(WebView webview) {
		super(webview);
		// If fetching one slot throws, that slot and the later ones stay null. Calls to them then
		// throw inside the methods' try blocks, giving -1 or "ERROR".
		try {
			psam1 = SmartPayFactory.getPsamCardDev((byte) 1);
			psam2 = SmartPayFactory.getPsamCardDev((byte) 2);
			psam3 = SmartPayFactory.getPsamCardDev((byte) 3);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public int openDev(int psamCardNo) {

		try {
			if (psamCardNo == 1) {

				psam1.open();

			} else if (psamCardNo == 2) {

				psam2.open();

			} else if (psamCardNo == 3) {

				psam3.open();

			} else {
				return -1;
			}
		} catch (Exception e) {

			e.printStackTrace();
			return -1;
		}

		return 0;
	}

	@JavascriptInterface
	public int closeDev(int psamCardNo) {
		try {
			if (psamCardNo == 1) {

				psam1.close();

			} else if (psamCardNo == 2) {

				psam2.close();


			} else if (psamCardNo == 3) {

				psam3.close();

			} else {
				return -1;
			}
		} catch (Exception e) {

			e.printStackTrace();
			return -1;
		}
		return 0;
	}


	@JavascriptInterface
	public int setETU(int psamCardNo, int etu) {
		// etu is cut to a byte before it reaches the device, so values above 255 wrap.
		try {
			if (psamCardNo == 1) {
				psam1.setETU((byte)etu);
			} else if (psamCardNo == 2) {
				psam2.setETU((byte)etu);
			} else if (psamCardNo == 3) {
				psam3.setETU((byte) etu);
			} else {
				return -1;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}



	@JavascriptInterface
	public String reset(int psamCardNo) {

		// Returns the card's reset reply as hex via HexUtil.bcd2str.
		try {

			if (psamCardNo == 1) {
				return HexUtil.bcd2str(psam1.cardReset());

			} else if (psamCardNo == 2) {
				return HexUtil.bcd2str(psam2.cardReset());

			} else if (psamCardNo == 3) {
				return HexUtil.bcd2str(psam3.cardReset());
			} else {
				return "ERROR";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "ERROR";
		}
	}

	@JavascriptInterface
	public String send(int psamCardNo, String hex) {
		// The hex argument is decoded to bytes and sent, and the reply is encoded back to hex; any
		// exception gives "ERROR".
		try {

			if (psamCardNo == 1) {
				return HexUtil.bcd2str(psam1.send(HexUtil.hexStringToByte(hex)));
			} else if (psamCardNo == 2) {
				return HexUtil.bcd2str(psam2.send(HexUtil.hexStringToByte(hex)));
			} else if (psamCardNo == 3) {
				return HexUtil.bcd2str(psam3.send(HexUtil.hexStringToByte(hex)));
			} else {
				return "ERROR";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "ERROR";
		}
	}
}
