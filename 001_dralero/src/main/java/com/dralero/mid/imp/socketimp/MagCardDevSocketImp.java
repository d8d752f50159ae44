/*
 * Drives the magnetic-stripe reader through MagCardNative. open, cancel and close turn any
 * non-zero native result into IndicationException. The swipeCard variants wait for a swipe and
 * reduce the detect reply to a small status code. The getData variants read the card and split the
 * reply into the track fields of a TrackData. The swipe wait uses a per-object timeout that
 * setTimeout replaces.
 */
package com.dralero.mid.imp.socketimp;

import android.util.Log;

import com.dralero.dev_manager.MagCardNative;
import com.dralero.mid.bean.MagCardCmd;
import com.dralero.mid.bean.TrackData;
import com.dralero.mid.exception.DraleroApiException;
import com.dralero.mid.inf.MagCardDevInf;

import org.apache.log4j.Logger;

/**
 * 磁条卡设备实现
 * 
 *
 */
class MagCardDevSocketImp extends AbstractDev implements MagCardDevInf {
	
	/** 日志打印*/
	private static final Logger log = Logger.getLogger(MagCardDevSocketImp.class);
	
	/**读卡超时*/
	private static final int swipecard_timeout = 60*1000;
	
	/**
	 * Starts at 60*1000 = 60,000 and is passed to every detectCard call in the three swipe
	 * methods.
	 */
	private int swipe_timeout=swipecard_timeout;
	
	private MagCardNative mcnative;
	
	public MagCardDevSocketImp() throws Exception {
		mcnative=new MagCardNative();
	}

	@Override
	public void setTimeout(int timeout) {
		this.swipe_timeout=timeout;
	}

	@Override
	public void open() throws Exception {
		
		int result = MagCardNative.devOpen();
		if (result != 0)
			throw new DraleroApiException.IndicationException();
	}

	@Override
	public void cancel() throws Exception {
		int result = MagCardNative.cancelDetectCardJar();
		if (result != 0)
			throw new DraleroApiException.IndicationException();
	}

	@Override
	public void close() throws Exception {
		int result = MagCardNative.devClose();
		if (result != 0)
			throw new DraleroApiException.IndicationException();
	}

	@Override
	public int swipeCard() throws Exception {
		int retInt = 0;

		
		// A one-byte 0xFE reply is a timeout, and a first byte of 0x02 returns 2. A first byte of
		// 0x00 reads the code in the third byte: 0x92 returns 1 and any other value is returned
		// unsigned, so 0x85 returns 133. Any other first byte throws MagCardException.
		byte[] result = mcnative.detectCard(swipe_timeout);
		Log.d("eckf", "swipeCard errorId "+result[0]);
		if (result.length == 1 && result[0] == (byte) 0xFE){
			throw new DraleroApiException.SocketReadTimeoutException();
		}
		if (result[0] == 0x00 || result[0] == 0x02) {
			if (result[0] == 0x02) {
				return 2;
			} else {

				byte errorId = result[2];
				if (errorId == (byte) 0x92) {
					return 1;
				} else {
					retInt = result[2]&0xFF;

				}
			}
			Log.d("eckf", "swipeCard errorId "+result[2]);
			return retInt;

		} else {
			throw new DraleroApiException.MagCardException();
		}

	}

	@Override
	public int swipeCard2() throws Exception {
		byte[] result = mcnative.detectCard(swipe_timeout);
		Log.d("eckf", "swipeCard errorId "+result[0]);
		if (result.length == 1 && result[0] == (byte) 0xFE){
			throw new DraleroApiException.SocketReadTimeoutException();
		}
		if (result[0] == 0x00 || result[0] == 0x02) {
			if (result[0] == 0x02) {
				return 2;
			} else {

				// After a 0x00 detect, the outcome comes from a separate error query whose first
				// byte must be 0. With flag bytes f1 and f2, both zero returns 0, both non-zero
				// returns 1, only f1 non-zero returns 3, and only f2 non-zero returns 4.
				byte[] error = MagCardNative.readCardError();
				if (error[0] == 0) {
					Log.d("eckf", ""+error);
					int knowerroflag1 = error[1]&0xFF;
					int knowerroflag2 = error[2]&0xFF;

					if (knowerroflag1 == 0 && knowerroflag2 == 0) {
						return 0;
					} else if (knowerroflag1 != 0 && knowerroflag2 != 0) {
						return 1;
					} else if (knowerroflag1 != 0) {
						return 3;
					}
					return 4;
				} else {
					throw new DraleroApiException.MagCardException();
				}

			}

		} else {
			throw new DraleroApiException.MagCardException();
		}


	}

	@Override
	public TrackData getData(MagCardCmd param) throws Exception {
		TrackData td = new TrackData();
		// The reply starts with two header bytes, so track data begins at index 2. How it is split
		// depends on the requested mode, and a mode matching no branch returns an empty TrackData.
		byte[] result = mcnative.read(new byte[] { 0x01 });
		byte readmode = result[0];
		byte mainAccountFlag = result[1];
		if (param.getMode() == MagCardCmd.MODE_ENCRYPT_SECOND_AND_THIRD) {
			byte[] data = new byte[result.length - 2];
			System.arraycopy(result, 2, data, 0, data.length);
			td.setTrackDataEncrypeData(data);
		}else if (param.getMode() == MagCardCmd.MODE_NONE_ENCRYPT) {

			// The layout is [hdr, hdr, len2, track2..., len3, track3...]. With len2 = 19, track 2
			// is bytes 3..21, len3 sits at 22 and track 3 starts at 23. Data is rejected only when
			// both lengths are under 0x0F.
			int len2 = result[2]&0xFF;
			int len3 = result[3 + len2]&0xFF;
			if (len2 < 0x0F && len3 < 0x0F){
				throw new DraleroApiException.NullCardDataException();
			}
			byte[] track2 = new byte[len2];
			System.arraycopy(result, 3, track2, 0, track2.length);
			td.setSecondTrackData(track2);

			byte[] track3 = new byte[len3];
			System.arraycopy(result, 3 + len2 + 1, track3, 0, track3.length);
			td.setThirdTrackData(track3);
		} else if (param.getMode() == MagCardCmd.MODE_SENCOND_AND_ENCRYPT_ALL) {
			// A length-prefixed plain track 2 is followed by encrypted data filling the rest: with
			// a 40-byte reply and length 17, the encrypted part is 40-3-17 = 20 bytes starting at
			// index 20.
			int essentialdatalen = result[2]&0xFF;
			byte[] track2 = new byte[essentialdatalen];
			System.arraycopy(result, 3, track2, 0, track2.length);
			td.setSecondTrackData(track2);
			byte[] encryptdata = new byte[result.length - 3 - essentialdatalen];
			System.arraycopy(result, 3 + essentialdatalen, encryptdata, 0, encryptdata.length);
			td.setTrackDataEncrypeData(encryptdata);
		}
		return td;
	}

	@Override
	public TrackData getData2() throws Exception {
		TrackData td = new TrackData();
		byte[] result = mcnative.read(new byte[] { 0x01 });
		byte readmode = result[0];
		byte mainAccountFlag = result[1];
	
		// Same layout as the unencrypted mode of getData, but with no minimum-length check.
		int len2 = result[2]&0xFF;
		int len3 = result[3 + len2]&0xFF;
		byte[] track2 = new byte[len2];
		System.arraycopy(result, 3, track2, 0, track2.length);
		td.setSecondTrackData(track2);

		byte[] track3 = new byte[len3];
		System.arraycopy(result, 3 + len2 + 1, track3, 0, track3.length);
		td.setThirdTrackData(track3);

		return td;
	}

	@Override
	public int swipeCard3() throws Exception {
		
		
		byte[] result = mcnative.detectCard(swipe_timeout);
		Log.d("eckf", "swipeCard errorId "+result[0]);
		if (result.length == 1 && result[0] == (byte) 0xFE){
			throw new DraleroApiException.SocketReadTimeoutException();
		}
		if (result[0] == 0x00 || result[0] == 0x02) {
			if (result[0] == 0x02) {
				return 2;
			} else {

				byte[] error = MagCardNative.readCardError();
				if (error[0] == 0) {
					Log.d("eckf", ""+error);
					int knowerroflag1 = error[1]&0xFF;
					int knowerroflag2 = error[2]&0xFF;
					// Unlike swipeCard2, three flag bytes are read, and only all three non-zero
					// returns 1; any other mix, such as {0, 5, 0, 7}, returns 0.
					int knowerroflag3 = error[3]&0xFF;
					if (knowerroflag1 != 0 && knowerroflag2 != 0 && knowerroflag3 != 0) {
						return 1;
					}
					return 0;
				} else {
					throw new DraleroApiException.MagCardException();
				}
			}
		} else {
			throw new DraleroApiException.MagCardException();
		}
	

	}

	@Override
	public TrackData getData3() throws Exception {
		TrackData td = new TrackData();

		byte[] result = mcnative.read(new byte[] { 0x05 });
		byte readmode = result[0];
		byte mainAccountFlag = result[1];
		// Three length-prefixed tracks follow in a row. With len1 = 10 and len2 = 5, track 1 is
		// bytes 3..12, len2 is at 13, track 2 is bytes 14..18, len3 is at 19 and track 3 starts at
		// 20.
		int len1 = result[2]&0xFF;
		int len2 = result[len1 + 3]&0xFF;
		int len3 = result[len1 + len2 + 4]&0xFF;

		byte[] track1 = new byte[len1];
		System.arraycopy(result, 3, track1, 0, track1.length);
		td.setFirstTrackData(track1);

		byte[] track2 = new byte[len2];
		System.arraycopy(result, 3 + len1 + 1, track2, 0, track2.length);
		td.setSecondTrackData(track2);

		byte[] track3 = new byte[len3];
		System.arraycopy(result, 3 + len1 + 1 + len2 + 1, track3, 0, track3.length);
		td.setThirdTrackData(track3);

		return td;
	}

	@Override
	public int setPromptTone(int tone) {
		return MagCardNative.setPromptTone(tone);
	}

	@Override
	public int getSwipeCardSpeed() throws Exception {
		byte[] recv = MagCardNative.getSwipeCardSpeed();
		if (recv.length != 5) {
			throw new DraleroApiException.MagCardException();
		}
		// Byte 0 is skipped and bytes 1 to 4 form a little-endian value; for example {x, 0x10,
		// 0x01, 0, 0} gives 16 + 256 = 272.
		return (255 & recv[1]) + ((255 & recv[2]) << 8)
				+ ((255 & recv[3]) << 16) + ((255 & recv[4]) << 24);
	}

}
