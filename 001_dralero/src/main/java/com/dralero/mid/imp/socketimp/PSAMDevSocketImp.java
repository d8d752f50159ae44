/*
 * Drives one of three PSAM card slots, chosen by the id given to the constructor, through
 * PSAM1CardNative, PSAM2CardNative or PSAM3CardNative. Every method switches on that id, and any
 * id other than 1, 2 or 3 throws IndicationException(0, 6) without touching a device. Reset and
 * send strip the leading status byte of the reply, and a nonzero status throws with the slot id
 * plus 3 as the first code.
 */
package com.dralero.mid.imp.socketimp;

import com.dralero.dev_manager.PSAM1CardNative;
import com.dralero.dev_manager.PSAM2CardNative;
import com.dralero.dev_manager.PSAM3CardNative;
import com.dralero.mid.exception.DraleroApiException;
import com.dralero.mid.inf.PSAMDevinf;

import org.apache.log4j.Logger;

/**
 * <p>文件描述: PSAM卡操作时指定卡槽<p>
 */
class PSAMDevSocketImp extends AbstractDev implements PSAMDevinf {
	private static final Logger log = Logger.getLogger(ICCardDevSocketImp.class);
	private byte PSAMCardDevid = 0;
	
	
	public PSAMDevSocketImp(byte PSAMid) throws Exception{
		this.PSAMCardDevid = PSAMid;
	
	}
	
	/**
	 * The native results of open, close and setETU are not checked.
	 */
	@Override
	public void open() throws Exception {
		switch (PSAMCardDevid) {
		case 1:
			PSAM1CardNative.devOpen();
			break;
		case 2:
			PSAM2CardNative.devOpen();
			break;
		case 3:
			PSAM3CardNative.devOpen();
			break;
		default:
			throw new DraleroApiException.IndicationException(0, 6);
		}

	}


	@Override
	public byte[] cardReset() throws Exception {
		byte[] atr;
		byte[] data = null;
		switch (PSAMCardDevid) {
		case 1:
			data = PSAM1CardNative.resetCard();
			break;
		case 2:
			data = PSAM2CardNative.resetCard();
			break;
		case 3:
			data = PSAM3CardNative.resetCard();
			break;
		default:
			throw new DraleroApiException.IndicationException(0, 6);
		}

			// A nonzero status throws IndicationException(PSAMCardDevid + 3, 16), so slot 2
			// reports 5; a reply {0, 9} returns {9}.
			if(data[0] != 0x00){
				throw new DraleroApiException.IndicationException(PSAMCardDevid + 3, 16);
			}else{
				atr = new byte[data.length-1];
				System.arraycopy(data, 1, atr, 0, atr.length);
			}		
		return atr;
	}

	@Override
	public byte[] send(byte[] cmd) throws Exception {
		byte[] result = null;
		byte[] data = null;
		switch (PSAMCardDevid) {
		case 1:
			data = PSAM1CardNative.operateCard(cmd);
			break;
		case 2:
			data = PSAM2CardNative.operateCard(cmd);
			break;
		case 3:
			data = PSAM3CardNative.operateCard(cmd);
			break;
		default:
			throw new DraleroApiException.IndicationException(0, 6);
		}

		// Same status handling as cardReset: the card's reply after its status byte, or an
		// exception carrying the slot id plus 3.
		if(data[0] != 0x00){
			throw new DraleroApiException.IndicationException(PSAMCardDevid + 3, 16);
		}else{
			result = new byte[data.length-1];
			System.arraycopy(data, 1, result, 0, result.length);
		}
		return result;
	}
	
	@Override
	public void close() throws Exception {
		
		switch (PSAMCardDevid) {
		case 1:
			PSAM1CardNative.devClose();
			break;
		case 2:
			PSAM2CardNative.devClose();
			break;
		case 3:
			PSAM3CardNative.devClose();
			break;
		default:
			throw new DraleroApiException.IndicationException(0, 6);
		}

	}

	@Override
	public void setETU(byte ETUnum) throws Exception {
		switch (PSAMCardDevid) {
		case 1:
			PSAM1CardNative.devSetETU(ETUnum);
			break;
		case 2:
			PSAM2CardNative.devSetETU(ETUnum);
			break;
		case 3:
			PSAM3CardNative.devSetETU(ETUnum);
			break;
		default:
			throw new DraleroApiException.IndicationException(0, 6);
		}
	}

}
