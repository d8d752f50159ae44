/*
 * Reads, sells to and issues gas cards through a pluggable card reader, with a remote card service
 * working out passwords and card contents over HTTP. A public call logs in the LD device when the
 * application-wide reader needs it, detects and opens the chip, and does a first read. It then
 * fetches the chip's password from the service, reads again with it, and either returns the
 * service's parse of the card or writes the service's data back as changed fragments. Results are
 * JSON strings, mostly built by getReadErrMsg or getWriteErrMsg, which also log out the LD device
 * and flush the static log buffer. The reader, cloud URL and encryption settings must be set
 * before any call, and each request body and response passes through EncryUtil with encryType and
 * encryKey. Password helpers report failures through chip.state rather than exceptions.
 */
package com.taldalin.hybrid.pos.reader;

import android.util.Log;

import com.taldalin.hybrid.application.AFApplication;
import com.taldalin.hybrid.pos.device.CTDevice;
import com.taldalin.hybrid.pos.device.LDDevice;
import com.example.reader.ReadCard;
import com.taldalin.hybrid.pos.plugin.WriCard;
import com.taldalin.hybrid.util.CommUtil;
import com.taldalin.hybrid.util.EncryUtil;
import com.taldalin.hybrid.util.HexDump;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * isA10 and logStr are static, so every instance shares them, and concurrent operations would see
 * each other's A10 flag and log text.
 */
public class CardAgent {

	/**
	 * Zero means success and the negative codes are failures detected here; chip.state carries the
	 * same codes out of the password helpers.
	 */
	public static final int ERROR_READ_CARD = -1;
	public static final int ERROR_PWD_VERIFY_FAIL = -2;
	public static final int ERROR_BLANK_CARD = -3;
	public static final int ERROR_NETWORK = -4;
	public static final int ERROR_WRITE_CARD = -5;
	public static final int ERROR_NOT_SUPPORTED = -6;
	public static final int ERROR_CLOUD_ERROR = -7;
	public static final int ERROR_PWD_CHANGE_FAIL = -8;
	public static final int ERROR_DOUBLE_CARD = -9;
	public static final int ERROR_NOERROR = 0;
	/**
	 * These three are positive because writeCaCpu compares them directly with the status returned
	 * by the device's writeCard.
	 */
	public static final int ERROR_NOT_USER_CARD = 5;
	public static final int ERROR_HAS_GAS = 7;
	public static final int ERROR_SECRET_BACK = 17;
	public static final int ERROR_LOGIN = -10;
	public static final int ERROR_VIEW = -12;

	/**
	 * Filled once by the static block and read by both message builders; a code with no entry,
	 * such as -11, gets the builders' generic unknown-error text instead.
	 */
	public static final HashMap<Integer, String> errorMap = new HashMap<Integer, String>();
	static {
		errorMap.put(ERROR_READ_CARD, "读卡错！");
		errorMap.put(ERROR_PWD_VERIFY_FAIL, "密码校验错！");
		errorMap.put(ERROR_BLANK_CARD, "空白卡！");
		errorMap.put(ERROR_NETWORK, "请确认是否为燃气卡，或检查网络连接！");
		errorMap.put(ERROR_WRITE_CARD, "写卡错！");
		errorMap.put(ERROR_NOT_SUPPORTED, "卡未插好或不支持的卡型！");
		errorMap.put(ERROR_CLOUD_ERROR, "卡云服务出错！");
		errorMap.put(ERROR_PWD_CHANGE_FAIL, "修改密码错误！");
		errorMap.put(ERROR_DOUBLE_CARD, "检测到两张卡，请确认确认燃气卡并移除另一张卡片！");
		errorMap.put(ERROR_NOT_USER_CARD, "不是用户卡");
		errorMap.put(ERROR_HAS_GAS, "卡上有剩余气量！");
		errorMap.put(ERROR_SECRET_BACK, "加密机返回错误");
		errorMap.put(ERROR_LOGIN, "设备登陆失败");
		errorMap.put(ERROR_VIEW, "设备验证失败");
	}

	/**
	 * 读卡器
	 */
	private ICardReader reader;

	/**
	 * Joined to "ReadCard", "WriteGasCard" and "WriteNewCard" with no separator, so a base ending
	 * in a slash gives base/ReadCard; the A10 requests add "/atm/anonymous/getInfoNet" with its
	 * own leading slash.
	 */
	private String cloudUrl;
	/**
	 * Sent with the GUID to CPUSocket and in the request body whenever the chip is CHIP_iccard.
	 */
	private String socketUrl;
	/**
	 * Overwritten by every read and sell; a non-empty value switches that call into the A10 flow.
	 */
	private String mdmCode;

	public void setReader(ICardReader reader) {
		this.reader = reader;
	}

	public ICardReader getReader() {
		return this.reader;
	}

	public String getCloudUrl() {
		return this.cloudUrl;
	}

	public void setCloudUrl(String value) {
		this.cloudUrl = value;
	}

	public String getSocketUrl() {
		return this.socketUrl;
	}

	public void setSocketUrl(String value) {
		this.socketUrl = value;
	}

	public String getMdmCode() {
		return mdmCode;
	}

	public void setMdmCode(String mdmCode) {
		this.mdmCode = mdmCode;
	}


	/**
	 * Used with encryKey on every cloud request body and response; it keeps its value across calls
	 * until a later read or sell supplies a new encry object.
	 */
	private String encryType = "";

	public String getEncryType() {
		return encryType;
	}

	public void setEncryType(String encryType) {
		this.encryType = encryType;
	}


	/**
	 * token is stored from data.token by two of the A10 password requests; encryKey pairs with
	 * encryType for EncryUtil.
	 */
	private String token = "";
	private String encryKey = "";
	

	public String getEncryKey() {
		return encryKey;
	}

	public void setEncryKey(String encryKey) {
		this.encryKey = encryKey;
	}


	/**
	 * Shared text buffer that log appends to and postlog or postlog2 hands off and empties, so one
	 * operation's log lines are sent together.
	 */
	private static String logStr;
	private byte[] bufPwd = new byte[100];
	/**
	 * Set from mdmCode at the start of read and sell and cleared in their finally blocks, so it
	 * only holds true for the duration of one call.
	 */
	private static boolean isA10 = false;
	
	/**
	 * Each entry is the yyyyMMdd HH:mm:ss timestamp followed directly by the message and a CRLF;
	 * the whole buffer is copied on every call and keeps growing until the next postlog.
	 */
	public static void log(String s) {
		if (logStr == null) {
			logStr = "";
		}
		StringBuilder sb = new StringBuilder(logStr);
		sb.append(new SimpleDateFormat("yyyyMMdd HH:mm:ss").format(new Date()));
		sb.append(s).append("\r\n");
		logStr = sb.toString();
	}

	/**
	 * The LD check looks at the application-wide agent's reader, not this.reader; a failed login
	 * is only logged and the card query still runs, and no logout follows here.
	 */
	public boolean hasCard(){	
		if(AFApplication.card.getReader() instanceof LDNativeReader) {
			if (!LDDevice.login()) {
				log("LD device login fail");
			}
		}	
		return reader.hasCard();
	}
	
	/**
	 * All read overloads funnel into the four-argument form; a missing mdmCode becomes "" so the
	 * normal flow is used, and a missing encry keeps the previous encryType and encryKey.
	 */
	public String read(String Area) {
		return read(Area,"",null);
	}
	public String read(String Area,String mdmCode) {
		return read(Area,mdmCode,null);
	}
	public String read(String Area,JSONObject encry){
		return read(Area,"",encry);
	}
	/**
	 * Order matters: apply encryption settings and mdmCode, log in, detect and open the chip,
	 * reject sentinel chip types, do a first read, then either the A10 path or a chip-specific
	 * password fetch and re-read, and finally send the registers to cloudRead.
	 */
	public String read(String Area,String mdmCode,JSONObject encry) {
		try {
			// If encryType is present but encryKey is missing, encryType is already updated when
			// getString throws, so the old key stays paired with the new type; the exception is
			// only logged.
			if (encry != null && encry != JSONObject.NULL) {	
				if (encry.has("encryType")){
					this.setEncryType(encry.getString("encryType"));
					this.setEncryKey(encry.getString("encryKey"));
				}
			}
		} catch (JSONException e) {
			Log.e("setEncry", "JSONException" + e.getMessage());
		}
		this.setMdmCode(mdmCode);	
		// A null mdmCode also sets isA10, because "".equals(null) is false; read(Area) and
		// read(Area, encry) pass "" to avoid that.
		isA10 = !("".equals(mdmCode));
		
		// This failure returns before the try block, so the finally below does not run;
		// getReadErrMsg still calls LDDevice.logout itself.
		if(AFApplication.card.getReader() instanceof LDNativeReader) {
			if (!LDDevice.login()) {
				log("LD device login fail");
				return this.getReadErrMsg(ERROR_LOGIN);
			}
		}
		
		log("Get Card Type");
		Chip chip = reader.getNvlChip();
		if (chip == null) {
			log("GetType Erro");
			return getReadErrMsg(ERROR_NOT_SUPPORTED);
		}

		// openDevice sits outside the try so closeDevice in the finally runs only for a device
		// that was actually opened.
		if (!reader.openDevice(chip)) {
			log("Open Device Fail");
			return getReadErrMsg(ERROR_NOT_SUPPORTED);
		}
		try {
			// The chip-name checks turn the detector's sentinel values into distinct errors:
			// unknown becomes ERROR_READ_CARD, wrong becomes ERROR_NOT_SUPPORTED, double becomes
			// ERROR_DOUBLE_CARD.
			if (chip.chipName == Chip.CHIP_UNKNOW) {
				log("Unknow Card");
				return getReadErrMsg(ERROR_READ_CARD);
			}
			if (chip.chipName == Chip.CHIP_ERROR_WRONG) {
				log("Error Card");
				return getReadErrMsg(ERROR_NOT_SUPPORTED);
			}
			if (chip.chipName == Chip.CHIP_ERROR_DOUBLE) {
				log("Double Card");
				return getReadErrMsg(ERROR_DOUBLE_CARD);
			}
			//长安读卡CPU
			if ((chip.chipName == Chip.CHIP_RF) && (AFApplication.card.getReader() instanceof CTChangAnReader)){
				return readCaCpu();
			}
			// addid is set to 0x10 before the first read; the M1 branch below changes it to 20
			// before its second read.
			chip.addid = 0x10;
			// This first read, done without a password, fills the chip buffer that the password
			// requests then send as cardinfo.
			boolean r = reader.read(chip);
			if (!r) {
				log("Read Card Error");
				return getReadErrMsg(ERROR_READ_CARD);
			}
			if (chip.isBlankChip()) {
				log("Blank Card");
				return getReadErrMsg(ERROR_BLANK_CARD);
			}
			// The A10 path uses the encry object as its request fields; if those fields are absent
			// the requests throw inside their own catch blocks and the call ends as ERROR_NETWORK.
			if (isA10){
				return A10Read(chip,encry);
			}
			if (chip.chipName == Chip.CHIP_102) {
				// A non-zero chip.state after the call is one of the error codes set by the
				// helper, passed straight to getReadErrMsg.
				String pass = get102Pass(chip, 1, Area);
				if (chip.state != 0) {
					return getReadErrMsg(chip.state);
				}
				chip.secret = pass;
				r = reader.read(chip);
				if (!r) {
					log("Read Card Error");
					return getReadErrMsg(ERROR_READ_CARD);
				}
			}
			// Two passes are needed: the area-7 password goes into secret_1608 and the card is
			// re-read, then the area-2 request sends bytes2HexStr(128, 256) of that re-read buffer
			// and its password goes into secret for a third read.
			if (chip.chipName == Chip.CHIP_1608) {
				String pass = get1608PassArea7(chip, 1,Area);
				if (chip.state != 0) {
					return getReadErrMsg(chip.state);
				}
				chip.secret_1608 = pass;
				r = reader.read(chip);
				if (!r) {
					log("Read Card Error");
					return getReadErrMsg(ERROR_READ_CARD);
				}
				pass = get1608PassArea2(chip, 1, Area);
				if (chip.state != 0) {
					return getReadErrMsg(chip.state);
				}
				chip.secret = pass;
				r = reader.read(chip);
				if (!r) {
					log("Read Card Error");
					return getReadErrMsg(ERROR_READ_CARD);
				}
			}

			if (chip.chipName == Chip.CHIP_m1card) {
				String pass = getM1Pass(chip, 1, Area);
				if (chip.state != 0) {
					return getReadErrMsg(chip.state);
				}
				chip.secret = pass;
				// 20 here is decimal, unlike the 0x10 set before the first read.
				chip.addid = 20;
				r = reader.read(chip);
				if (!r) {
					log("Read Card Error");
					return getReadErrMsg(ERROR_READ_CARD);
				}
			}
			if (chip.chipName == Chip.CHIP_153) {
				// The 153 password is fetched only when the first read left chip.secret null;
				// otherwise that secret is used as is.
				if (chip.secret == null) {
					String pass = get153RdPwd(chip, 1, Area);
					if (chip.state != 0) {
						return getReadErrMsg(chip.state);
					}
					chip.secret = pass;
					r = reader.read(chip);
					if (!r) {
						log("Read Card Error");
						return getReadErrMsg(ERROR_READ_CARD);
					}
				}
			}
			
			// cloudRead returns null for a non-200 status, an Err or Exception field, or any
			// exception, and all of these are reported as ERROR_NETWORK.
			String result = cloudRead(chip, Area);
			if (result == null) {
				return getReadErrMsg(ERROR_NETWORK);
			}
			return getReadErrMsg(0, result);
		} finally {
			// Runs on every return from the try, including the error returns; LDDevice.logout may
			// therefore run twice, once here and once inside getReadErrMsg.
			reader.closeDevice(chip);
			if(AFApplication.card.getReader() instanceof LDNativeReader) {
				LDDevice.logout();
			}
			isA10 = false;
		}
	}


	public String sell(JSONObject params) {
		return sell(params,null);
	}

	/**
	 * Unlike read, sell needs both encryType and encryKey when encry is given; a missing key
	 * throws before setMdmCode, so mdmCode keeps its previous value and isA10 stays false from the
	 * last finally.
	 */
	public String sell(JSONObject params,JSONObject encry) {


		if(AFApplication.card.getReader() instanceof LDNativeReader) {
			if (!LDDevice.login()) {
				log("LD device login fail");
				return this.getWriteErrMsg(ERROR_LOGIN);
			}
		}

		try {
			if (encry != null && encry != JSONObject.NULL) {
				this.setEncryType(encry.getString("encryType"));
				this.setEncryKey(encry.getString("encryKey"));
			}
			// Here mdmCode comes from params, not from a separate argument as in read.
			String code = (params.has("mdmCode") ? params.getString("mdmCode") : "");
			this.setMdmCode(code);
			isA10 = !("".equals(mdmCode));
		} catch (JSONException e) {
			Log.e("setMdmCode", "JSONException" + e.getMessage());
		}
        

		// The steps up to the blank-card check mirror read, but failures are reported through
		// getWriteErrMsg.
		log("Get Card Type");
		Chip chip = reader.getNvlChip();
		if (chip == null) {
			log("GetType Erro");
			return getWriteErrMsg(ERROR_NOT_SUPPORTED);
		}
		if (!reader.openDevice(chip)) {
			log("Open Device Fail");
			return getWriteErrMsg(ERROR_NOT_SUPPORTED);
		}
		try {
			if (chip.chipName == Chip.CHIP_UNKNOW) {
				log("Unknow Card");
				return getWriteErrMsg(ERROR_READ_CARD);
			}
			if (chip.chipName == Chip.CHIP_ERROR_WRONG) {
				log("Error Card");
				return getWriteErrMsg(ERROR_NOT_SUPPORTED);
			}
			if (chip.chipName == Chip.CHIP_ERROR_DOUBLE) {
				log("Double Card");
				return getWriteErrMsg(ERROR_DOUBLE_CARD);
			}

			//长安读卡CPU
			if ((chip.chipName == Chip.CHIP_RF) && (AFApplication.card.getReader() instanceof CTChangAnReader)){
				return writeCaCpu(params);
			}
		
		
		
			chip.addid = 0x10;
			boolean r = reader.read(chip);
			if (!r) {
				log("Read Card Error");
				return getWriteErrMsg(ERROR_READ_CARD);
			}
			if (chip.isBlankChip()) {
				log("Blank Card");
				return getWriteErrMsg(ERROR_BLANK_CARD);
			}
			// The A10 sell is chosen before any chip-specific handling, so every chip type goes
			// through sellA10Card when mdmCode is set.
			if (isA10) {
				return sellA10Card(chip,params);
			}
			// Each branch writes CardType, opid and operatetype into the caller's params, which
			// the cloud write sends on; for example CHIP_4442 sends CardType "1" with operatetype
			// 1, and CHIP_1608 sends "6" with operatetype 2.
			if (chip.chipName == Chip.CHIP_153) {
				params.put("CardType", "11");
				params.put("opid", 1);
				params.put("operatetype", 2);
				return sell(chip, params);
			}
			if (chip.chipName == Chip.CHIP_4442) {
				params.put("CardType", "1");
				params.put("opid", 1);
				params.put("operatetype", 1);
				return sell(chip, params);
			}
			// 102, 1608 and M1 chips go through wrappers that fetch a password and re-read before
			// the shared cloud write; the other types go straight to it.
			if (chip.chipName == Chip.CHIP_102) {
				params.put("CardType", "0");
				params.put("opid", 1);
				params.put("operatetype", 2);
				return sell102(chip, params);
			}
			if (chip.chipName == Chip.CHIP_24C01) {
				params.put("CardType", "2");
				params.put("opid", 1);
				params.put("operatetype", 1);
				return sell(chip, params);
			}
			if (chip.chipName == Chip.CHIP_24C02) {
				params.put("CardType", "3");
				params.put("opid", 1);
				params.put("operatetype", 1);
				return sell(chip, params);
			}
			if (chip.chipName == Chip.CHIP_1608) {
				params.put("CardType", "6");
				params.put("opid", 1);
				params.put("operatetype", 2);
				return sell1608(chip, params);
			}
			if (chip.chipName == Chip.CHIP_iccard) {
				params.put("CardType", "7");
				params.put("opid", 1);
				params.put("operatetype", 7);
				return sell(chip, params);
			}
			if (chip.chipName == Chip.CHIP_m1card) {
				params.put("CardType", "8");
				params.put("opid", 1);
				params.put("operatetype", 2);
				return sellM1card(chip, params);
			}
			if (chip.chipName == Chip.CHIP_m1CardTT) {
				params.put("CardType", "10");
				params.put("opid", 1);
				params.put("operatetype", 2);
				return sell(chip, params);
			}
			// Any other chip type, including CHIP_RF on a reader other than the one checked above,
			// is rejected.
			return getWriteErrMsg(ERROR_NOT_SUPPORTED);

		} catch (Exception e) {
			if (e instanceof IOException) {
				return getWriteErrMsg(ERROR_NETWORK);
			}
			return getWriteErrMsg(ERROR_WRITE_CARD);
		} finally {
			// No LD logout here; getWriteErrMsg performs it on every exit path that returns its
			// result.
			reader.closeDevice(chip);
			isA10 = false;
		}
	}
	/**
	 * The password comes from the A10 getInfoNet request built from params, and the data to write
	 * comes ready-made from params.writingData instead of a cloud write request.
	 */
	private String sellA10Card(Chip chip,JSONObject params){
		try {
			if (chip.chipName == Chip.CHIP_102) {
				String pass = get102Pass(chip, params);
				chip.secret = pass;
				
				boolean r = reader.read(chip);
				if (!r) {
					log("Read Card Error");
					return getWriteErrMsg(ERROR_READ_CARD);
				}
			} else if (chip.chipName == Chip.CHIP_1608) {
				String password = get1608PassArea7(chip, params);
				chip.secret_1608 = password;
				boolean r = reader.read(chip);
				if (!r) {
					log("Read Card Error");
					return getWriteErrMsg(ERROR_READ_CARD);
				}
				password = get1608PassArea2(chip, params);
				chip.secret = password;
				r = reader.read(chip);
				if (!r) {
					log("Read Card Error");
					return getWriteErrMsg(ERROR_READ_CARD);
				}
			}

			// CHIP_iccard is rejected only after the password stage, and it is reported with the
			// not-user-card text.
			if (chip.chipName == Chip.CHIP_iccard) {
				return this.getWriteErrMsg(ERROR_NOT_USER_CARD);
			}
			// The writingData fields are renamed to the keys used by the non-A10 write path,
			// cardWriting to Kdata, checkPassword to CscKmm, updatePassword to WscKmm and password
			// to Kmm, so writeWX1608 can consume them unchanged.
			JSONObject obj = params.getJSONObject("writingData");
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Kdata", obj.getString("cardWriting"));
			jsonObject.put("CscKmm", obj.getString("checkPassword"));
			jsonObject.put("WscKmm", obj.getString("updatePassword"));
			jsonObject.put("Kmm", obj.getString("password"));
			String akmm = jsonObject.getString("Kmm");
			String Kdata = jsonObject.getString("Kdata");
			if (chip.chipName == Chip.CHIP_1608) {
				return writeWX1608(jsonObject, chip);
			}
			if (chip.chipName != Chip.CHIP_24C02
					&& chip.chipName != Chip.CHIP_24C01) {
				// A 102 card keeps the secret fetched above; every other protected chip uses
				// checkPassword as the password to verify.
				if (chip.chipName != Chip.CHIP_102) {
					chip.secret = jsonObject.getString("CscKmm");
				}
				if (!reader.verifyPwd(chip, 0,
						HexDump.hexStringToByteArray(chip.secret))) {
					log("verifyPwd Error");
					return getWriteErrMsg(ERROR_PWD_VERIFY_FAIL);
				}
				String hexToWrite = jsonObject.getString("Kdata");
				String hexOnCard = chip.getRegisters();
				// Fragment offsets and lengths are in bytes, so the hex substring doubles them; a
				// fragment at offset 5 of length 3 takes characters 10 to 16.
				ArrayList<Fragment> segments = Fragment.FindFragment(hexToWrite,
						hexOnCard);
				for (Fragment f : segments) {
					boolean r = reader.write(chip, 0, f.offset, f.length,
							HexDump.hexStringToByteArray(
									hexToWrite.substring(
											f.offset * 2,
											(f.offset + f.length) * 2)),
							null);
					if (!r) {
						log("Write Data Error");
						return getWriteErrMsg(ERROR_WRITE_CARD);
					} else {
						log("Write Data Success");
					}
				}
				// A password change runs only after every fragment is written, so a write failure
				// leaves the card's old password in place.
				if (needChangePwd(chip)) {
					if (!reader.changePwd(chip, 0, null,
							HexDump.hexStringToByteArray(this.getNewPwd(chip)))) {
						log("ChangePwd Fail");
						return getWriteErrMsg(ERROR_PWD_CHANGE_FAIL);
					}
				}
				log("Write Card Success");
				// On success the Kmm value from writingData is returned in the JSON.
				return getWriteErrMsg(0, akmm);
			} else {
				boolean r;
				// The whole Kdata is written from offset 0 and cut to the buffer size; with a
				// 256-byte buffer, 600 hex characters are cut to 512, while 200 characters write
				// 100 bytes.
				if ((Kdata.length() / 2) >= chip.buf.length) {
					r = reader.write(chip, 0,
							0,
							chip.buf.length,
							HexDump.hexStringToByteArray(Kdata.substring(0,
									chip.buf.length * 2)), null);

				} else {
					r = reader.write(chip, 0,
							0,
							Kdata.length() / 2,
							HexDump.hexStringToByteArray(Kdata
									.substring(0, Kdata.length())), null);
				}
				if (!r) {
					log("Write Error");
					return getWriteErrMsg(ERROR_WRITE_CARD);
				} else {
					return getWriteErrMsg(0, akmm);

				}
			}
		} catch (Exception e) {
			// Any failure, including a missing writingData field, ends here; IOException is
			// reported as a network error and the rest as a write error.
			log("写卡错误" + e.getMessage() + " : " + e.toString());
			if (e instanceof IOException) {
				return getWriteErrMsg(ERROR_NETWORK);
			}
			return getWriteErrMsg(ERROR_WRITE_CARD);
		}
}


/**
 * The success JSON is assembled by hand and bypasses getReadErrMsg, so no LD logout or log flush
 * happens on this path; Gas is always 0.0 and a null cardNum becomes ERROR_NOT_SUPPORTED.
 */
private String readCaCpu() {
	ReadCard rc = new ReadCard();
	CTDevice.careader.readCard(rc);
	if (rc.cardNum != null) {
		log("Read Card Success");
		return "{\"code\":200,\"msg\":{" + "\"CardID\":\"" + rc.cardNum
				+ "\",\"Factory\":\"ChanganCpu\","
				+ "\"Times\":" + rc.buyCount + ","
				+ "\"Money\":" + rc.remainAmount + ","
				+ "\"Gas\":0.0,"
				+ "\"CardType\":\"" + rc.cardType + "\"}}";
	} else {
		log("Read Card Error");
		return getWriteErrMsg(ERROR_NOT_SUPPORTED);
	}
}

    /**
     * The fields money, cs, kh, klx, prmt_server and card_params must be present, and money, cs
     * and klx must parse as integers; a missing or unparsable field lands in the catch and is
     * reported as ERROR_NOT_SUPPORTED.
     */
    private String writeCaCpu(JSONObject params) {
        ReadCard rc = new ReadCard();
        CTDevice.careader.readCard(rc);
        if (rc == null) {
            log("Write Card Not Supported");
            return this.getWriteErrMsg(CardAgent.ERROR_NOT_SUPPORTED);
        }
        try {
            WriCard wc = new WriCard();
            wc.amount = Integer.parseInt(params.getString("money"));
            wc.buyCount = Integer.parseInt(params.getString("cs"));
            wc.cardNum = params.getString("kh");
            wc.cardType = Integer.parseInt(params.getString("klx"));
            wc.serverIP = params.getString("prmt_server");
            wc.wriParm = params.getString("card_params");
            rc = new ReadCard();
            // A fresh ReadCard is passed to writeCard; only its integer return value decides the
            // result.
            int ret = CTDevice.careader.writeCard(rc, wc);
            if (ret == 0) {
                log("Write Card Success");
                // Success returns the constant "212" as the Kmm value, not a password from the
                // service.
                return this.getWriteErrMsg(0, "212");
            }
            // Device statuses are translated into messages: 17 and 7 show the not-supported text,
            // 5 and any other non-zero status show the write-error text.
            if (ret == CardAgent.ERROR_SECRET_BACK) {
                log("Write Card Not Supported");
                return this.getWriteErrMsg(CardAgent.ERROR_NOT_SUPPORTED);
            }
            if (ret == CardAgent.ERROR_HAS_GAS) {
                log("Write Card Not Supported");
                return this.getWriteErrMsg(CardAgent.ERROR_NOT_SUPPORTED);
            }
            if (ret == CardAgent.ERROR_NOT_USER_CARD) {
                log("Write Card Not User Card");
                return this.getWriteErrMsg(CardAgent.ERROR_WRITE_CARD);
            }
            log("Write Card Error");
            return this.getWriteErrMsg(CardAgent.ERROR_WRITE_CARD);
        }
        catch (Exception e) {
            log("Write Card Exception" + e.getMessage());
            return this.getWriteErrMsg(CardAgent.ERROR_NOT_SUPPORTED);
        }
    }
	/**
	 * Password failures here return getReadErrMsg's shape, with the text directly under msg, while
	 * read failures use getWriteErrMsg's shape.
	 */
	private String sell1608(Chip chip, JSONObject params) throws Exception {
		String pass;
		boolean r;
		// AREA is optional in params and defaults to "", which is sent to the service as is.
		String Area = (params.has("AREA") ? params.getString("AREA") : "");
		pass = get1608PassArea7(chip, 1, Area);
		if (chip.state != 0) {
			return getReadErrMsg(chip.state);
		}
		chip.secret_1608 = pass;
		r = reader.read(chip);
		if (!r) {
			log("Read Card Error");
			return getWriteErrMsg(ERROR_READ_CARD);
		}
		pass = get1608PassArea2(chip, 1, Area);
		if (chip.state != 0) {
			return getReadErrMsg(chip.state);
		}
		chip.secret = pass;
		r = reader.read(chip);
		if (!r) {
			log("Read Card Error");
			return getWriteErrMsg(ERROR_READ_CARD);
		}
		return sell(chip, params);
	}

	/**
	 * Unlike read and sell there is no LD login, no blank-card check, no addid set and no mdmCode
	 * handling; only 4442, 102 and 24C02 chips can be issued.
	 */
	public String issue(JSONObject params) {
		Chip chip = reader.getNvlChip();
		if (chip == null) {
			return getWriteErrMsg(ERROR_NOT_SUPPORTED);
		}

		if (!reader.openDevice(chip)) {
			return getWriteErrMsg(ERROR_NOT_SUPPORTED);
		}
		try {
			boolean ret = reader.read(chip);
			if (!ret) {
				return getWriteErrMsg(ERROR_READ_CARD);
			}

			if (chip.chipName == Chip.CHIP_4442) {
				params.put("CardType", "1");
				params.put("opid", 1);
				params.put("operatetype", 1);
				return issue(chip, params);
			}
			if (chip.chipName == Chip.CHIP_102) {
				params.put("CardType", "0");
				params.put("opid", 1);
				params.put("operatetype", 2);
				// CscKmm is written into params and sent in the issue request body alongside the
				// other fields.
				params.put("CscKmm", "F0F0");
				return issue102(chip, params);
			}
			if (chip.chipName == Chip.CHIP_24C02) {
				params.put("CardType", "3");
				params.put("opid", 1);
				params.put("operatetype", 1);
				return issue(chip, params);
			}
			return getWriteErrMsg(ERROR_NOT_SUPPORTED);

		} catch (Exception e) {
			if (e instanceof IOException) {
				return getWriteErrMsg(ERROR_NETWORK);
			}
			return getWriteErrMsg(ERROR_WRITE_CARD);
		} finally {
			reader.closeDevice(chip);
		}
	}

	/**
	 * The 102 password request uses opid 0 and a shorter cardinfo; a password the service leaves
	 * out does not fail here, because get102Pass2 substitutes a fixed value.
	 */
	private String issue102(Chip chip, JSONObject params) throws Exception {
		String pass = get102Pass2(chip, 0);
		if (chip.state != 0) {
			return getWriteErrMsg(chip.state);
		}
		chip.secret = pass;
		boolean ret = reader.read(chip);
		if (!ret) {
			return getWriteErrMsg(ERROR_READ_CARD);
		}
		return issue(chip, params);
	}

	/**
	 * The URL path carries 25 param values in fixed order and params.get throws for any missing
	 * key, which issue reports as ERROR_WRITE_CARD; the body is not encrypted and uses a new
	 * DefaultHttpClient rather than CommUtil's client.
	 */
	private String issue(Chip chip, JSONObject params) throws Exception {
		String url = cloudUrl + "WriteNewCard"
				+ "/" + params.get("factory") + "/" + params.get("kmm") + "/"
				+ params.get("kzt") + "/" + params.get("kh") + "/"
				+ params.get("dqdm") + "/" + params.get("yhh") + "/"
				+ params.get("tm") + "/" + params.get("ql") + "/"
				+ params.get("csql") + "/" + params.get("ccsql") + "/"
				+ params.get("cs") + "/" + params.get("ljgql") + "/"
				+ params.get("bkcs") + "/" + params.get("ljyql") + "/"
				+ params.get("bjql") + "/" + params.get("czsx") + "/"
				+ params.get("tzed") + "/" + params.get("sqrq") + "/"
				+ params.get("cssqrq") + "/" + params.get("oldprice") + "/"
				+ params.get("newprice") + "/" + params.get("sxrq") + "/"
				+ params.get("sxbj") + "/" + params.get("klx") + "/"
				+ params.get("meterid");

		// CardData is added before serialising, so the request carries the registers from the
		// latest read.
		params.put("CardData", chip.getRegisters());

		HttpPost httpPost = new HttpPost(url);
		// All whitespace is removed from the serialised JSON, including spaces inside string
		// values.
		httpPost.setEntity(new StringEntity(params
				.toString()
				.replace("\n", "")
				.replace("\r", "")
				.replace(" ", "")
				.replace("\t", ""),
				"UTF8"));

		HttpClient hc = new DefaultHttpClient();
		HttpResponse response = hc.execute(httpPost);
		if (response.getStatusLine().getStatusCode() != 200) {
			return getWriteErrMsg(ERROR_NETWORK);
		}
		String result = EntityUtils.toString(response.getEntity(), "UTF8");
		JSONObject obj = new JSONObject(result);
		// The response checks run in a fixed order: an Exception field means a cloud error, an Err
		// field means a network error, and a missing CscKmm means a cloud error.
		if (!obj.isNull("Exception")) {
			return getWriteErrMsg(ERROR_CLOUD_ERROR);
		}
		if (!obj.isNull("Err")) {
			return getWriteErrMsg(ERROR_NETWORK);
		}
		if (obj.isNull("CscKmm")) {
			return getWriteErrMsg(ERROR_CLOUD_ERROR);
		}
		// A 102 card keeps the secret from issue102; every other chip takes the service's CscKmm
		// through removeDuplicatePass.
		if (chip.chipName == Chip.CHIP_102 && chip.secret != null) {

		} else {
			chip.secret = chip.removeDuplicatePass(obj.getString("CscKmm"));
		}
		// WscKmm becomes newSecret, which needChangePwd and getNewPwd use after the writes.
		chip.newSecret = obj.getString("WscKmm");
		String akmm = obj.getString("Kmm");

		// a 102 card whose password was already read, a missing password or the default one skip verification
		if ((chip.chipName == Chip.CHIP_102 && chip.secret != null)
				|| chip.secret == null
				|| chip.secret.equals("000000")
				|| reader.verifyPwd(chip, 0,
						HexDump.hexStringToByteArray(chip.secret))) {
			// Only the fragments where the service's Kdata differs from the card are written, each
			// with the same doubling of byte offsets into hex positions.
			String hexToWrite = obj.getString("Kdata");
			String hexOnCard = chip.getRegisters();
			ArrayList<Fragment> segments = Fragment.FindFragment(hexToWrite,
					hexOnCard);
			for (Fragment f : segments) {
				boolean r = reader.write(
						chip,
						0,
						f.offset,
						f.length,
						HexDump.hexStringToByteArray(hexToWrite.substring(
								f.offset * 2, (f.offset + f.length) * 2)),
						null);
				if (!r) {
					return getWriteErrMsg(ERROR_WRITE_CARD);
				}
			}
			if (needChangePwd(chip)) {
				if (!reader.changePwd(chip, 0, null,
						HexDump.hexStringToByteArray(this.getNewPwd(chip)))) {
					return getWriteErrMsg(ERROR_PWD_CHANGE_FAIL);
				}
			}

			return getWriteErrMsg(0, akmm);
		}
		return getWriteErrMsg(ERROR_PWD_VERIFY_FAIL);
	}

	/**
	 * The 102 password is fetched with opid 0 here, while read uses opid 1.
	 */
	private String sell102(Chip chip, JSONObject params) throws Exception {
		String Area = (params.has("AREA") ? params.getString("AREA") : "");
		String pass = get102Pass(chip, 0,Area);
		if (chip.state != 0) {
			return getWriteErrMsg(chip.state);
		}
		chip.secret = pass;
		boolean ret = reader.read(chip);
		if (!ret) {
			log("Write Card Error");
			return getWriteErrMsg(ERROR_READ_CARD);
		}
		return sell(chip, params);
	}

	/**
	 * Kdata and the registers are '|'-separated; fields 2 to 4 are written as zones 0 to 2, and a
	 * single password, secrets[0], is verified once before any zone is written.
	 */
	private String writear153(JSONObject obj, Chip chip)
			throws Exception {
		String[] writeDatas = obj.getString("Kdata").toUpperCase()
				.split("\\|");
		String[] cardDatas = chip.getRegisters().split("\\|");
		String[] secrets = chip.secret.split("\\|");

		String secret = get1608AreaPwd(0, 1, secrets);
		if (!reader.verifyPwd(chip, 0x00,
				HexDump.hexStringToByteArray(secret))) {
			return getWriteErrMsg(ERROR_PWD_VERIFY_FAIL);
		}

		for (int i = 0; i < 3; i++) {
			String hexToWrite = writeDatas[i + 2];
			String hexOnCard = cardDatas[i + 2];
			ArrayList<Fragment> segments = Fragment.FindFragment(hexToWrite,
					hexOnCard);
			for (Fragment f : segments) {
				boolean r = reader.write(
						chip,
						i,
						f.offset,
						f.length,
						HexDump.hexStringToByteArray(hexToWrite.substring(
								f.offset * 2, (f.offset + f.length) * 2)),
						null);
				if (!r) {
					log("Write Data Error");
					return getWriteErrMsg(ERROR_WRITE_CARD);
				} else {
					log("Write Data Success");
				}
			}
		}
		log("Write Card Success");
		return getWriteErrMsg(0, obj.getString("Kmm"));
	}

	/**
	 * Passwords come in pairs per area: type 1 picks index 2*area and type 0 picks 2*area+1, so
	 * area 3 gives index 6 or 7; any other type returns null, and a short array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static String get1608AreaPwd(int area, int type, String[] pwd) {
		if (type == 0) {
			return pwd[(area + 1) * 2 - 1];
		}
		if (type == 1) {
			return pwd[(area + 1) * 2 - 2];
		}
		return null;
	}

	/**
	 * Areas are written from 7 down to 0 using fields i+2, so ten fields are expected;
	 * String.split drops trailing empty fields, and a shorter array throws, which the sell catch
	 * reports as a write error.
	 */
	private String writeWX1608(JSONObject obj, Chip chip)
			throws Exception {
		String[] writeDatas = obj.getString("Kdata").toUpperCase()
				.split("\\|");
		String[] cardDatas = chip.getRegisters().split("\\|");
		String[] secrets = chip.secret.split("\\|");
		for (int i = 7; i >= 0; i--) {
			String hexToWrite = writeDatas[i + 2];
			String hexOnCard = cardDatas[i + 2];
			String secret = get1608AreaPwd(i, 1, secrets);
			// An area is skipped when its target data, its current data or its password is empty,
			// so the service can leave areas untouched by sending empty fields.
			if (hexToWrite.equals("") || hexOnCard.equals("")
					|| secret.equals(""))
				continue;
			ArrayList<Fragment> segments = Fragment.FindFragment(hexToWrite,
					hexOnCard);
			for (Fragment f : segments) {
				// Each area write passes that area's password, after removeDuplicatePass, as the
				// last argument instead of verifying it first.
				boolean r = reader.write(
						chip,
						i,
						f.offset,
						f.length,
						HexDump.hexStringToByteArray(hexToWrite.substring(
								f.offset * 2, (f.offset + f.length) * 2)),
						HexDump.hexStringToByteArray(chip
								.removeDuplicatePass(secret)));
				if (!r) {
					log("Write Data Error");
					return getWriteErrMsg(ERROR_WRITE_CARD);
				} else {
					log("Write Data Success");
				}
			}
		}
		log("Write Card Success");
		return getWriteErrMsg(0, obj.getString("Kmm"));
	}

	/**
	 * chip.state is reset to 0 first so callers can test it afterwards; on failure the method sets
	 * a code and returns null instead of throwing.
	 */
	private String get1608PassArea2(Chip chip, int opid, String AREA) {
		try {

			chip.state = 0;
			boolean flag = false;
			HttpPost httpPost = null;
			String body = "";
			
			httpPost = new HttpPost(cloudUrl
					+ "ReadCard");
			// Unlike the area-7 request, this one uses operatetype 1 and adds bytes2HexStr(128,
			// 256) from the buffer read with the area-7 password; AREA is inserted into the JSON
			// text unescaped.
			body = "{\"CardType\" : \"6\",\"operatetype\":\"1\",\"cardinfo\" :\""
					+ chip.bytes2HexStr(0, 128)
					+ "|23272b2f33373b3f||||||||"
					+ chip.bytes2HexStr(128, 256) + "|00\",\"opid\":\"" + opid
					+ "\", \"AREA\":\"" + AREA + "\", \"Wsckmm\":\"f0f0\"}";
			httpPost.setEntity(new StringEntity(EncryUtil.encry(body, encryType, encryKey), "UTF8"));

			HttpClient hc = CommUtil.getCardServiceHttpClient();
			HttpResponse response = hc.execute(httpPost);
			if (response.getStatusLine().getStatusCode() != 200) {
				log("Get1608PassArea2 NetError "
						+ response.getStatusLine().getStatusCode());
				chip.state = ERROR_NETWORK;
				return null;
			}
			String result = EntityUtils.toString(response.getEntity(), "UTF8");
			JSONObject obj = new JSONObject(EncryUtil.decry(result, encryType, encryKey));
			if (obj.isNull("CscKmm")) {
				log("Get1608PassArea2 Null CscKmm");
				chip.state = ERROR_CLOUD_ERROR;
				return null;
			}
			return obj.getString("CscKmm");

		} catch (Exception e) {
			log("Get1608PassArea2 Error "+e.getMessage());
			chip.state = ERROR_NETWORK;
			return null;
		}
	}

	/**
	 * Same request as the area-2 fetch but with operatetype 0 and without the second buffer slice.
	 */
	private String get1608PassArea7(Chip chip, int opid, String AREA) {
		try {

			chip.state = 0;
			boolean flag = false;
			HttpPost httpPost = null;
			String body = "";

			httpPost = new HttpPost(cloudUrl
						+ "ReadCard");
			body = "{\"CardType\" : \"6\",\"operatetype\":\"0\",\"cardinfo\" :\""
						+ chip.bytes2HexStr(0, 128)
						+ "|23272b2f33373b3f|||||||||00\",\"opid\":\"" + opid
						+ "\", \"AREA\":\"" + AREA + "\", \"Wsckmm\":\"f0f0\"}";
				httpPost.setEntity(new StringEntity(EncryUtil.encry(body, encryType, encryKey), "UTF8"));

			HttpClient hc = CommUtil.getCardServiceHttpClient();
			HttpResponse response = hc.execute(httpPost);
			if (response.getStatusLine().getStatusCode() != 200) {
				log("Get1608PassArea7 NetError "
						+ response.getStatusLine().getStatusCode());
				chip.state = ERROR_NETWORK;
				return null;
			}
			String result = EntityUtils.toString(response.getEntity(), "UTF8");
			JSONObject obj = new JSONObject(EncryUtil.decry(result, encryType, encryKey));
			if (obj.isNull("CscKmm")) {
				log("Get1608PassArea7 Null CscKmm");
				chip.state = ERROR_CLOUD_ERROR;
				return null;
			}
			// The returned CscKmm is passed through EncryUtil.decry a second time, which the
			// area-2 fetch does not do.
			return EncryUtil.decry(obj.getString("CscKmm"), encryType, encryKey);

		} catch (Exception e) {
			log("Get1608PassArea7 Error "+e.getMessage());
			chip.state = ERROR_NETWORK;
			return null;
		}
	}

	/**
	 * Shared cloud write: it chooses a URL by ulen, posts params with CardData added, then either
	 * returns straight away, hands off to a chip-specific writer, or verifies and writes the
	 * changed fragments itself.
	 */
	private String sell(Chip chip, JSONObject params) throws Exception {
		String url = cloudUrl;
		String uuid = UUID.randomUUID().toString();
		// Missing ulen or 18 gives the 18-segment path, 25 gives the 25-segment path and 0 gives
		// bare WriteGasCard; any other value posts to cloudUrl with nothing appended.
		if (params.has("ulen")
				&& params.getInt("ulen") != 18) {
			if (params.getInt("ulen") == 25) {
				url = url + "WriteGasCard"
						+ "/" + params.get("factory") + "/"
						+ params.get("kmm") + "/" + params.get("kzt") + "/"
						+ params.get("kh") + "/" + params.get("dqdm") + "/"
						+ params.get("yhh") + "/" + params.get("tm") + "/"
						+ params.get("ql") + "/" + params.get("csql") + "/"
						+ params.get("ccsql") + "/" + params.get("cs") + "/"
						+ params.get("ljgql") + "/" + params.get("bkcs")
						+ "/" + params.get("ljyql") + "/"
						+ params.get("bjql") + "/" + params.get("czsx")
						+ "/" + params.get("tzed") + "/"
						+ params.get("sqrq") + "/" + params.get("cssqrq")
						+ "/" + params.get("oldprice") + "/"
						+ params.get("newprice") + "/" + params.get("sxrq")
						+ "/" + params.get("sxbj") + "/"
						+ params.get("klx") + "/" + params.get("meterid");
			} else if (params.getInt("ulen") == 0) {
				url = url + "WriteGasCard";
			}

		} else {
			url = url
					+ "WriteGasCard"
					+ "/" + params.get("factory") + "/" + params.get("kmm")
					+ "/" + params.get("kh") + "/" + params.get("dqdm") + "/"
					+ params.get("ql") + "/" + params.get("csql") + "/"
					+ params.get("ccsql") + "/" + params.get("cs") + "/"
					+ params.get("ljgql") + "/" + params.get("bjql") + "/"
					+ params.get("czsx") + "/" + params.get("tzed") + "/"
					+ params.get("sqrq") + "/" + params.get("cssqrq") + "/"
					+ params.get("oldprice") + "/"
					+ params.get("newprice") + "/" + params.get("sxrq") + "/"
					+ params.get("sxbj");
		}
		
		log("Cloud Params Length:"+(params.has("ulen")? params.getInt("ulen") : 0));
		// CardData is added before the CPUSocket branch, so the socket payload also carries the
		// registers.
		params.put("CardData", chip.getRegisters());
		// For CHIP_iccard, GUID and socket_url are added to params and a CPUSocket is started with
		// them before the HTTP post is sent.
		if ((chip.chipName == Chip.CHIP_iccard)){
			params.put("GUID", uuid);
			params.put("socket_url", this.getSocketUrl());
			CPUSocket CPUSocket = new CPUSocket(params.toString());
			CPUSocket.start();
		}
		HttpPost httpPost = new HttpPost(url);
		// Whitespace is removed from the whole serialised JSON, values included, before
		// encryption.
		String data = params.toString()
				.replace("\n", "")
				.replace("\r", "")
				.replace(" ", "")
				.replace("\t", "");
		httpPost.setEntity(new StringEntity(EncryUtil.encry(data, encryType, encryKey), "UTF8"));
		HttpClient hc = CommUtil.getCardServiceHttpClient();
		JSONObject obj = null;
		HttpResponse response = hc.execute(httpPost);
		if (response.getStatusLine().getStatusCode() != 200) {
			return getWriteErrMsg(ERROR_NETWORK);
		}
		String result = EntityUtils.toString(response.getEntity(), "UTF8");
		obj = new JSONObject(EncryUtil.decry(result, encryType, encryKey));
		if (!obj.isNull("Exception")) {
			log("CloudWrite notNull Exception");
			return getWriteErrMsg(ERROR_CLOUD_ERROR);
		}
		if (!obj.isNull("Err")) {
			log("CloudWrite notNull Error");
			return getWriteErrMsg(ERROR_NETWORK);
		}
		if (obj.isNull("CscKmm")) {
			log("CloudWrite Null CscKmm");
			return getWriteErrMsg(ERROR_CLOUD_ERROR);
		}
		// CHIP_iccard returns Kmm without any local write, after the same three response checks.
		if (chip.chipName == Chip.CHIP_iccard) {
			return getWriteErrMsg(0, obj.getString("Kmm"));
		}
		
		// M1 and 102 chips keep the secret fetched before this call; all other chips verify with
		// the service's CscKmm after removeDuplicatePass.
		if (chip.chipName == Chip.CHIP_m1card || chip.chipName == Chip.CHIP_102) {

		} else {
			chip.secret = chip.removeDuplicatePass(obj.getString("CscKmm"));
		}
		chip.newSecret = obj.getString("WscKmm");
		String akmm = obj.getString("Kmm");
		// 1608, 153, M1 and M1 TT chips have their own writers; all other types continue below.
		if (chip.chipName == Chip.CHIP_1608) {
			return writeWX1608(obj, chip);
		}
		if (chip.chipName == Chip.CHIP_153) {
			return writear153(obj, chip);
		}
		if (chip.chipName == Chip.CHIP_m1card) {
			return writeM1card(obj, chip);
		}
		if (chip.chipName == Chip.CHIP_m1CardTT) {
			return writeM1CardTT(obj, chip);
		}
		String Kdata = obj.getString("Kdata");
		// 24C0x chips have no password step and get a whole-buffer write from offset 0, cut to the
		// buffer size.
		if (chip.chipName == Chip.CHIP_24C02
				|| chip.chipName == Chip.CHIP_24C01) {
			boolean r = false;
			if ((Kdata.length() / 2) >= chip.buf.length) {
				r = reader.write(chip, 0,
						0,
						chip.buf.length,
						HexDump.hexStringToByteArray(Kdata.substring(0,
								chip.buf.length * 2)), null);

			} else {
				r = reader.write(chip, 0,
						0,
						Kdata.length() / 2,
						HexDump.hexStringToByteArray(Kdata.substring(0, Kdata
								.length())), null);
			}
			if (!r) {
				log("Write Error");
				return getWriteErrMsg(ERROR_WRITE_CARD);
			} else {
				return getWriteErrMsg(0, akmm);

			}
		} else {
			boolean r;
			// Verification must succeed before any fragment is written, and the password change
			// comes only after all fragments are written.
			if (!reader.verifyPwd(chip, 0,
					HexDump.hexStringToByteArray(chip.secret))) {
				return getWriteErrMsg(ERROR_PWD_VERIFY_FAIL);
			}
			
			String hexToWrite = obj.getString("Kdata");
			String hexOnCard = chip.getRegisters();
			ArrayList<Fragment> segments = Fragment.FindFragment(hexToWrite,
					hexOnCard);
			for (Fragment f : segments) {
				String writedata = hexToWrite.substring(f.offset * 2, (f.offset + f.length) * 2);
				r = reader.write(chip, 0,
						f.offset,
						f.length,
						HexDump.hexStringToByteArray(writedata), null);
				if (!r) {
					log("Write Data Error");
					return getWriteErrMsg(ERROR_WRITE_CARD);
				} else {
					log("Write Data Success");
				}
			}
			if (needChangePwd(chip)) {
				if (!reader.changePwd(chip, 0, null,
						HexDump.hexStringToByteArray(this.getNewPwd(chip)))) {
					log("ChangePwd Fail");
					return getWriteErrMsg(ERROR_PWD_CHANGE_FAIL);
				}
			}
			log("Write Card Success");
			return getWriteErrMsg(0, akmm);
		}
	}

	/**
	 * A 4442 takes the first 6 hex characters and a 102 the first 4, so a newSecret of
	 * "123456789A" gives "123456" or "1234"; needChangePwd checks the length first, so the
	 * substring cannot run short.
	 */
	private String getNewPwd(Chip chip) {
		if (chip.chipName == Chip.CHIP_4442) {
			return chip.newSecret.substring(0, 6);
		} else if (chip.chipName == Chip.CHIP_102) {
			return chip.newSecret.substring(0, 4);
		} else {
			return chip.newSecret;
		}
	}

	/**
	 * Returns false for null, empty or "nn"; a 4442 needs at least 6 characters not starting with
	 * "000000"; a 102 also needs its first four characters to equal the current secret, so with
	 * secret "A1B2", "A1B2FF" passes and "C3D4FF" does not; other chips never change.
	 */
	private boolean needChangePwd(Chip chip) {
		if (chip.newSecret == null || chip.newSecret.equals("")
				|| chip.newSecret.equals("nn")) {
			return false;
		}

		if (chip.chipName == Chip.CHIP_4442) {
			if (chip.newSecret.length() >= 6
					&& !chip.newSecret.startsWith("000000")) {
				return true;
			}
			return false;
		} else if (chip.chipName == Chip.CHIP_102) {
			if (chip.newSecret.length() >= 4
					&& !chip.newSecret.startsWith("0000")
					&& chip.newSecret.substring(0, 4).equals(chip.secret)) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	private String getWriteErrMsg(int errCode) {
		return getWriteErrMsg(errCode, null);
	}

	/**
	 * Success yields code 200 with Err and Exception null and Kmm quoted, so a null kmm appears as
	 * the text "null"; a failure yields code 500 with the same message in Err and Exception,
	 * falling back to the unknown-error text.
	 */
	private String getWriteErrMsg(int errCode, String kmm) {
		log("errCode  = "+ errCode);
		// Every call logs out the LD device and posts the log buffer, so the log is flushed once
		// for each message built.
		if(AFApplication.card.getReader() instanceof LDNativeReader) {
			LDDevice.logout();
		}

		if (errCode == ERROR_NOERROR) {
			String json = "{\"code\":200, \"msg\":"
					+ "{\"Err\":null,\"Exception\":null,\"Kmm\":\"" + kmm
					+ "\"}}";
			log("Write finish");
			postlog();
			return json;
		}
		String json = "{\"code\":500, \"msg\":"
				+ "{\"Err\":\"";
		String msg = "未知错误！";
		if (errorMap.containsKey(errCode)) {
			msg = errorMap.get(errCode);
		}
		json += msg + "\",\"Exception\":\"" + msg + "\"}}";
		log("Write finish");
		postlog();
		return json;
	}

	public String getReadErrMsg(int errCode) {
		return getReadErrMsg(errCode, null);
	}

	/**
	 * On success result is embedded raw and must already be JSON text; on failure msg is a plain
	 * string instead of an object.
	 */
	public String getReadErrMsg(int errCode, String result) {
		if(AFApplication.card.getReader() instanceof LDNativeReader) {
			LDDevice.logout();
		}

		if (errCode == ERROR_NOERROR) {
			log("Read finish");
			postlog();
			String json = "{\"code\":200, \"msg\":" + result + "}";
			return json;
		}
		String json = "{\"code\":500, \"msg\":";
		if (errorMap.containsKey(errCode)) {
			json += "\"" + errorMap.get(errCode) + "\"}";
		} else {
			json += "\"未知错误！\"}";
		}
		log("Read finish");
		postlog();
		return json;
	}

	/**
	 * The cardinfo is bytes2HexStr(0, 177) of the buffer from the first read; the returned CscKmm
	 * goes through removeDuplicatePass before being used as chip.secret.
	 */
	private String get102Pass(Chip chip, int opid, String AREA) {
		try {

			chip.state = 0;
			boolean flag = false;
			HttpPost httpPost = null;
			String body = "";

			httpPost = new HttpPost(cloudUrl + "ReadCard");
			body = "{\"CardType\" : \"0\",\"operatetype\":\"0\",\"cardinfo\" :\""
					+ chip.bytes2HexStr(0, 177)
					+ "\",\"opid\":\""
					+ opid
					+ "\", \"AREA\":\""
					+ AREA
					+ "\", \"Wsckmm\":\"f0f0\"}";
			httpPost.setEntity(new StringEntity(EncryUtil.encry(body, encryType, encryKey), "UTF8"));

			HttpClient hc = CommUtil.getCardServiceHttpClient();
			HttpResponse response = hc.execute(httpPost);
			if (response.getStatusLine().getStatusCode() != 200) {
				log("Get102Pass NetError "
						+ response.getStatusLine().getStatusCode());
				chip.state = ERROR_NETWORK;
				return null;
			}
			String result = EntityUtils.toString(response.getEntity(), "UTF8");
			JSONObject obj = new JSONObject(EncryUtil.decry(result, encryType, encryKey));
			if(flag){
				return chip.removeDuplicatePass(obj.getString("checkPassword"));
			}
			if (obj.isNull("CscKmm")) {
				log("Get102Pass Null CscKmm");
				chip.state = ERROR_CLOUD_ERROR;
				return null;
			}
			return chip.removeDuplicatePass(obj.getString("CscKmm"));

		} catch (Exception e) {
			log("Get102Pass Error:"+e.getMessage());
			chip.state = ERROR_NETWORK;
			return null;
		}
	}

	/**
	 * It differs from get102Pass by a shorter bytes2HexStr(0, 22) cardinfo and no AREA, and a
	 * missing CscKmm becomes "f0f0" instead of an error, so only HTTP failures and exceptions set
	 * chip.state.
	 */
	private String get102Pass2(Chip chip, int opid) {
		try {

			chip.state = 0;
			HttpPost httpPost = new HttpPost(cloudUrl
					+ "ReadCard");
			String body = "{\"CardType\" : \"0\",\"operatetype\":\"0\",\"cardinfo\" :\""
					+ chip.bytes2HexStr(0, 22) + "\",\"opid\":\"" + opid
					+ "\", \"Wsckmm\":\"f0f0\"}";
			httpPost.setEntity(new StringEntity(EncryUtil.encry(body, encryType, encryKey), "UTF8"));

			HttpClient hc = CommUtil.getCardServiceHttpClient();
			HttpResponse response = hc.execute(httpPost);
			if (response.getStatusLine().getStatusCode() != 200) {
				log("Get102Pass NetError "
						+ response.getStatusLine().getStatusCode());
				chip.state = ERROR_NETWORK;
				return null;
			}
			String result = EntityUtils.toString(response.getEntity(), "UTF8");
			JSONObject obj = new JSONObject(EncryUtil.decry(result, encryType, encryKey));
			if (obj.isNull("CscKmm")) {

				obj.put("CscKmm", "f0f0");
			}
			return chip.removeDuplicatePass(obj.getString("CscKmm"));

		} catch (Exception e) {
			log("Get102Pass Error:"+e.getMessage());
			chip.state = ERROR_NETWORK;
			return null;
		}
	}

	//获得token
	private String get102Pass(Chip chip,JSONObject jsonObject){
		chip.state = 0;
		boolean flag = false;
		HttpPost httpPost = null;
		String body = "";

		try {
			String url = cloudUrl + "/atm/anonymous/getInfoNet";
			JSONObject jsonboys= new JSONObject();
			jsonboys.put("ipAddress", jsonObject.getString("ipAddress"));
			jsonboys.put("macAddress", jsonObject.getString("macAddress"));
			jsonboys.put("terminalCode", jsonObject.getString("terminalCode"));
			jsonboys.put("orgUnitId", jsonObject.getString("orgUnitId"));
			jsonboys.put("mdmCode", jsonObject.getString("mdmCode"));
			//卡服务读取参数固定为2
			jsonboys.put("parsingStyle","2");
			jsonboys.put("cardType", "0");
			//卡服务读取参数固定为0
			jsonboys.put("operateType", "0");
			// Unlike the other password requests, this one sends the full register string rather
			// than a slice of the buffer.
			jsonboys.put("cardReading", chip.getRegisters());

			jsonboys.put("machineCode", jsonObject.getString("machineCode"));
			jsonboys.put("selfManufacture", "TALDALIN");
			// A fresh random cpuId goes with each request.
			jsonboys.put("cpuId", UUID.randomUUID().toString());
		    url = parseUrl(url,jsonboys);

			httpPost = new HttpPost(url);
			body = "";
			httpPost.setEntity(new StringEntity(EncryUtil.encry(body, encryType, encryKey), "UTF8"));

			HttpClient hc = CommUtil.getCardServiceHttpClient();
			HttpResponse response = hc.execute(httpPost);
			if (response.getStatusLine().getStatusCode() != 200) {
				log("Get102Pass NetError "
						+ response.getStatusLine().getStatusCode());
				chip.state = ERROR_NETWORK;
				return null;
			}
			String result = EntityUtils.toString(response.getEntity(), "UTF8");
			// the response carries the card password and token, so only its size is logged
			log("Get102Pass result length = " + result.length());
			JSONObject obj = new JSONObject(EncryUtil.decry(result, encryType, encryKey));
			// A true result stores data.token and returns data.checkPassword; a false result sets
			// ERROR_CLOUD_ERROR.
			if (obj.getBoolean("result")){
				token = obj.getJSONObject("data").getString("token");
				return chip.removeDuplicatePass(obj.getJSONObject("data").getString("checkPassword"));
			}else{
				chip.state = ERROR_CLOUD_ERROR;
				return null;
			}
		}  catch (Exception e) {
			log("Get102Pass Error:"+e.getMessage());
			chip.state = ERROR_NETWORK;
			return null;
		}
	}

	/**
	 * Returns the decrypted response re-serialised, or null for any failure, which read turns into
	 * ERROR_NETWORK.
	 */
	private String cloudRead(Chip chip, String AREA) {

		try {

			HttpPost httpPost = null;
			String body = "";
			String cpuId = UUID.randomUUID().toString();
			httpPost = new HttpPost(cloudUrl
						+ "ReadCard");
					// CardType is the numeric chip name, and operatetype is 2 for 102 and 1608
					// chips and 1 otherwise; for example a 1608 chip sends "2" and an M1 chip
					// sends "1".
					body = "{\"CardType\":\"" + chip.chipName
					+ "\",\"operatetype\":\""
					+ (chip.chipName == Chip.CHIP_102 ? 2 : chip.chipName == Chip.CHIP_1608 ? 2 : 1)
								+ "\",\"cardinfo\":\""
								+ chip.getRegisters()
								+ "\",\"opid\":\"1\", \"AREA\":\"" + AREA + "\"";
					if (Chip.CHIP_102 == chip.chipName) {
						body += ", \"Wsckmm\":\"f0f0\"";
					}
					if (chip.chipName == Chip.CHIP_iccard) {
						body += ",\"GUID\" :\"" + cpuId + "\"";
						body += ",\"socket_url\" :\"" + this.getSocketUrl()
								+ "\"";
					}
				body += "}";
			httpPost.setEntity(new StringEntity(EncryUtil.encry(body, encryType, encryKey), "UTF8"));
			// The socket receives the unencrypted body, including GUID and socket_url, and is
			// started before the HTTP request.
			if (chip.chipName == Chip.CHIP_iccard){
			CPUSocket CPUSocket = new CPUSocket(body.toString());
			CPUSocket.start();
			}
			HttpClient hc = CommUtil.getCardServiceHttpClient();
			HttpResponse response = hc.execute(httpPost);
			if (response.getStatusLine().getStatusCode() != 200) {
				log("CloudRead NetError "
						+ response.getStatusLine().getStatusCode());
				return null;
			}
			String result = EntityUtils.toString(response.getEntity(), "UTF8");
			JSONObject obj = new JSONObject(EncryUtil.decry(result, encryType, encryKey));
			// Err is checked before Exception here, the reverse of the sell order; either field
			// set makes the result null.
			if (!obj.isNull("Err")) {
				log("CloudRead notNull Error");
				return null;
			}
			if (!obj.isNull("Exception")) {
				log("CloudRead notNull Exception");
				return null;
			}
			return obj.toString();

		} catch (Exception e) {
			log("CloudRead Exception");
			return null;
		}
	}

	//A10读卡, 控制输入类读卡
	private String A10Read(Chip chip, JSONObject jsonObject) {
		if (chip.chipName == Chip.CHIP_102) {
			String pass = get102Pass(chip, jsonObject);
			if (chip.state != 0) {
				return getReadErrMsg(chip.state);
			}
			chip.secret = pass;
			boolean r = reader.read(chip);
			if (!r) {
				log("Read Card Error");
				return getReadErrMsg(ERROR_READ_CARD);
			}
		}
		if (chip.chipName == Chip.CHIP_1608) {
			String pass = get1608PassArea7(chip, jsonObject);
			if (chip.state != 0) {
				return getReadErrMsg(chip.state);
			}
			chip.secret_1608 = pass;
			boolean r = reader.read(chip);
			if (!r) {
				log("Read Card Error");
				return getReadErrMsg(ERROR_READ_CARD);
			}
			pass = get1608PassArea2(chip, jsonObject);
			if (chip.state != 0) {
				return getReadErrMsg(chip.state);
			}
			chip.secret = pass;
			r = reader.read(chip);
			if (!r) {
				log("Read Card Error");
				return getReadErrMsg(ERROR_READ_CARD);
			}
		}
		String result = A10CloudRead(chip,jsonObject);
		if (result == null) {
			return getReadErrMsg(ERROR_NETWORK);
		}
		return getReadErrMsg(0, result);
	}

	/**
	 * Area-2 variant of the A10 password request with operateType 1; it also stores the token,
	 * which the area-7 variant does not.
	 */
	private String get1608PassArea2(Chip chip,JSONObject params) {
		try {
			chip.state = 0;
			boolean flag = false;
			HttpPost httpPost = null;
			String body = "";

			String url = cloudUrl + "/atm/anonymous/getInfoNet";
			JSONObject jsonboys= new JSONObject();
			jsonboys.put("ipAddress", params.getString("ipAddress"));
			jsonboys.put("macAddress", params.getString("macAddress"));
			jsonboys.put("terminalCode", params.getString("terminalCode"));
			jsonboys.put("orgUnitId", params.getString("orgUnitId"));
			jsonboys.put("mdmCode", params.getString("mdmCode"));
			//卡服务都解析方式为2
			jsonboys.put("parsingStyle","2");
			jsonboys.put("cardType", "6");
			//	卡服务具体读或写操作
			jsonboys.put("operateType", "1");
			// The cardReading slices follow the same layout as the non-A10 area-2 request.
			jsonboys.put("cardReading", chip.bytes2HexStr(0, 128)
					+"|23272b2f33373b3f||||||||"
					+ chip.bytes2HexStr(128, 256) +"|00");
			jsonboys.put("machineCode", params.getString("machineCode"));
			jsonboys.put("selfManufacture", "TALDALIN");
			jsonboys.put("cpuId", UUID.randomUUID().toString());
			url = parseUrl(url,jsonboys);

			httpPost = new HttpPost(url);
			body = "";
			httpPost.setEntity(new StringEntity(EncryUtil.encry(body, encryType, encryKey), "UTF8"));

			HttpClient hc = CommUtil.getCardServiceHttpClient();
			HttpResponse response = hc.execute(httpPost);
			if (response.getStatusLine().getStatusCode() != 200) {
				log("Get1608PassArea2 NetError "
						+ response.getStatusLine().getStatusCode());
				chip.state = ERROR_NETWORK;
				return null;
			}
			String result = EntityUtils.toString(response.getEntity(), "UTF8");
			JSONObject obj = new JSONObject(EncryUtil.decry(result, encryType, encryKey));
			if (obj.getBoolean("result")){
				token = obj.getJSONObject("data").getString("token");
				return chip.removeDuplicatePass(obj.getJSONObject("data").getString("checkPassword"));
			}else{
				chip.state = ERROR_CLOUD_ERROR;
				return null;
			}

		} catch (Exception e) {
			log("Get1608PassArea2 Error "+e.getMessage());
			chip.state = ERROR_NETWORK;
			return null;
		}
	}

	/**
	 * Area-7 variant with operateType 0 and only the first buffer slice in cardReading.
	 */
	private String get1608PassArea7(Chip chip, JSONObject params) {
		try {
			chip.state = 0;
			HttpPost httpPost = null;
			String body = "";

			String url = cloudUrl + "/atm/anonymous/getInfoNet";
			JSONObject jsonboys= new JSONObject();
			jsonboys.put("ipAddress", params.getString("ipAddress"));
			jsonboys.put("macAddress", params.getString("macAddress"));
			jsonboys.put("terminalCode", params.getString("terminalCode"));
			jsonboys.put("orgUnitId", params.getString("orgUnitId"));
			jsonboys.put("mdmCode", params.getString("mdmCode"));
			//卡服务都解析方式为2
			jsonboys.put("parsingStyle","2");
			jsonboys.put("cardType", "6");
			//卡服务具体读或写操作
			jsonboys.put("operateType", "0");
			jsonboys.put("cardReading", chip.bytes2HexStr(0, 128)+"|23272b2f33373b3f|||||||||00");
			jsonboys.put("machineCode", params.getString("machineCode"));
			jsonboys.put("selfManufacture", "TALDALIN");
			jsonboys.put("cpuId", UUID.randomUUID().toString());
			url = parseUrl(url,jsonboys);

			httpPost = new HttpPost(url);
			body = "";
			httpPost.setEntity(new StringEntity(EncryUtil.encry(body, encryType, encryKey), "UTF8"));

			HttpClient hc = CommUtil.getCardServiceHttpClient();
			HttpResponse response = hc.execute(httpPost);
			if (response.getStatusLine().getStatusCode() != 200) {
				log("Get1608PassArea7 NetError "
						+ response.getStatusLine().getStatusCode());
				chip.state = ERROR_NETWORK;
				return null;
			}
			String result = EntityUtils.toString(response.getEntity(), "UTF8");
			JSONObject obj = new JSONObject(EncryUtil.decry(result, encryType, encryKey));
			if (obj.getBoolean("result")){
				return chip.removeDuplicatePass(obj.getJSONObject("data").getString("checkPassword"));
			}else{
				chip.state = ERROR_CLOUD_ERROR;
				return null;
			}

		} catch (Exception e) {
			log("Get1608PassArea7 Error "+e.getMessage());
			chip.state = ERROR_NETWORK;
			return null;
		}
	}

	//补气，卡解析
	private String A10CloudRead(Chip chip, JSONObject jsonObject) {

		HttpPost httpPost = null;
		String body = "";
		String cpuId = UUID.randomUUID().toString();

		try {
			String url = cloudUrl + "/atm/anonymous/getInfoNet";
			JSONObject jsonboys= new JSONObject();
			jsonboys.put("ipAddress", jsonObject.getString("ipAddress"));
			jsonboys.put("macAddress", jsonObject.getString("macAddress"));
			jsonboys.put("terminalCode", jsonObject.getString("terminalCode"));
			jsonboys.put("orgUnitId", jsonObject.getString("orgUnitId"));
			jsonboys.put("mdmCode", jsonObject.getString("mdmCode"));
			//卡服务都解析方式为2
			jsonboys.put("parsingStyle","2");
			jsonboys.put("cardType", chip.chipName);
			//卡服务具体读或写操作
			jsonboys.put("operateType", "2");
			jsonboys.put("cardReading", chip.getRegisters());
			jsonboys.put("machineCode", jsonObject.getString("machineCode"));
			jsonboys.put("selfManufacture", "TALDALIN");
			jsonboys.put("cpuId", cpuId);
			url = parseUrl(url,jsonboys);

			// For CHIP_iccard a socket payload holding just GUID and socket_url is started before
			// the request, with the same cpuId sent in the query.
			if (chip.chipName == Chip.CHIP_iccard){
				CPUSocket CPUSocket = new CPUSocket("{\"GUID\":\"" + cpuId + "\",\"socket_url\":\"" + this.getSocketUrl() + "\"}");
				CPUSocket.start();
			}
			httpPost = new HttpPost(url);
			body = "";
			httpPost.setEntity(new StringEntity(EncryUtil.encry(body, encryType, encryKey), "UTF8"));
			HttpClient hc = CommUtil.getCardServiceHttpClient();
			HttpResponse response = hc.execute(httpPost);
			if (response.getStatusLine().getStatusCode() != 200) {
				log("CloudRead NetError " + response.getStatusLine().getStatusCode());
				return null;
			}
			String result = EntityUtils.toString(response.getEntity(), "UTF8");
			JSONObject obj = new JSONObject(EncryUtil.decry(result, encryType, encryKey));
			log(obj.toString());
			try {
				if (obj.getBoolean("result")){
					obj = obj.getJSONObject("data");
					obj.put("CardData", chip.getRegisters());
					obj.put("cardType", chip.chipName);
					// If dllVersion contains "GPM1", CardID and serialNumber become characters 20
					// to 35 of the serial, 16 characters in all; otherwise CardID is the full
					// serial.
					if (obj.getString("dllVersion").contains("GPM1")){
						obj.put("CardID",obj.getString("serialNumber").subSequence(20, 36));
						obj.put("serialNumber",obj.getString("serialNumber").subSequence(20, 36));
					}else{
						obj.put("CardID",obj.getString("serialNumber"));
					}
					return obj.toString();
				}else{
					return obj.toString();
				}

			}catch (Exception e){
				return obj.toString();
			}

		}catch (Exception e) {
			return null;
		}
	}

	/**
	 * The buffer is handed to a CardLog thread and cleared at once, so lines logged afterwards
	 * start a new batch.
	 */
	public static void postlog() {
		CardLog cl = new CardLog(logStr);
		logStr = "";
		cl.start();
	}

	/**
	 * Same hand-off as postlog but with an explicit destination URL.
	 */
	public static void postlog2(String url) {
		CardLog cl = new CardLog(logStr, url);
		logStr = "";
		cl.start();
	}

	private String getM1Pass(Chip chip, int opid, String AREA) {
		try {
			chip.state = 0;
			HttpPost httpPost = new HttpPost(cloudUrl
					+ "ReadCard");
			// cardinfo joins four bytes2HexStr slices with '|'; the returned CscKmm is used
			// without removeDuplicatePass.
			String body = "{\"CardType\" : \"8\",\"operatetype\":\"0\",\"cardinfo\" :\""
					+ chip.bytes2HexStr(0, 16)
					+ "|"
					+ chip.bytes2HexStr(16, 16)
					+ "|"
					+ chip.bytes2HexStr(32, 16)
					+ "|"
					+ chip.bytes2HexStr(48, 16)
					+ "\",\"opid\":\""
					+ opid
					+ "\", \"AREA\":\""
					+ AREA
					+ "\", \"Wsckmm\":\"fffffffffffff\"}";
			httpPost.setEntity(new StringEntity(EncryUtil.encry(body, encryType, encryKey), "UTF8"));

			HttpClient hc = CommUtil.getCardServiceHttpClient();
			HttpResponse response = hc.execute(httpPost);
			if (response.getStatusLine().getStatusCode() != 200) {
				log("Getm1Pass NetError "
						+ response.getStatusLine().getStatusCode());
				chip.state = ERROR_NETWORK;
				return null;
			}
			String result = EntityUtils.toString(response.getEntity(), "UTF8");
			JSONObject obj = new JSONObject(EncryUtil.decry(result, encryType, encryKey));
			if (obj.isNull("CscKmm")) {
				log("Getm1Pass Null CscKmm");
				chip.state = ERROR_CLOUD_ERROR;
				return null;
			}
			return obj.getString("CscKmm");

		} catch (Exception e) {
			log("Getm1Pass Error "+e.getMessage());
			chip.state = ERROR_NETWORK;
			return null;
		}
	}

	/**
	 * The password is applied with addid 20 and the card re-read before the shared cloud write;
	 * password errors use getReadErrMsg's shape.
	 */
	private String sellM1card(Chip chip, JSONObject params) throws Exception {
		String pass;
		boolean r;
		String Area = (params.has("AREA") ? params.getString("AREA") : "");
		pass = getM1Pass(chip, 1, Area);
		if (chip.state != 0) {
			return getReadErrMsg(chip.state);
		}
		chip.secret = pass;
		chip.addid = 20;
		r = reader.read(chip);
		if (!r) {
			log("Read Card Error");
			return getWriteErrMsg(ERROR_READ_CARD);
		}
		return sell(chip, params);
	}

	/**
	 * Each '|'-separated field is written in order with addid 0x10+i, block 3 for fields 3 and 7
	 * and 4 otherwise, and keyoffset 4 for the first four fields and 5 after; field 5, for
	 * example, uses addid 0x15, block 4 and keyoffset 5.
	 */
	private String writeM1card(JSONObject obj, Chip chip)
			throws Exception {
		String[] writeDatas = obj.getString("Kdata").toUpperCase()
				.split("\\|");
		int i = 0;
		int block = 4;
		int keyoffset = 0;
		for (String f : writeDatas) {
			block = 4;
			if (i == 3 || i == 7) {
				block = 3;
			}
			if (i < 4) {
				chip.addid = 0x10 + i;
				keyoffset = 4;
			} else {
				chip.addid = 0x10 + i;
				keyoffset = 5;
			}
			boolean r = reader.write(chip, block,
					keyoffset,
					0,
					HexDump.hexStringToByteArray(f), null);
			// Writing stops at the first failure, and fields already written stay on the card.
			if (!r) {
				log("Write Data Error");
				return getWriteErrMsg(ERROR_WRITE_CARD);
			} else {
				i++;
				log("Write Data Success");
			}
		}
		log("Write Card Success");
		return getWriteErrMsg(0, obj.getString("Kmm"));
	}
	/**
	 * The whole Kdata is written in one call with block 1 and keyoffset 0; there is no password
	 * check and no fragment comparison.
	 */
	private String writeM1CardTT(JSONObject obj, Chip chip)
			throws Exception {
		String writeDatas = obj.getString("Kdata").toUpperCase();
		int block = 1;
		int keyoffset = 0;

			boolean r = reader.write(chip, block,
					keyoffset,
					0,
					HexDump.hexStringToByteArray(writeDatas), null);
			if (!r) {
				log("Write Data Error");
				return getWriteErrMsg(ERROR_WRITE_CARD);
			}
		log("Write Card Success");
		return getWriteErrMsg(0, obj.getString("Kmm"));
	}
	
	/**
	 * Builds url?k1=v1&k2=v2 in the JSONObject's key order, which org.json does not guarantee;
	 * values are not URL-encoded except that {, ", space and } become %7B, %22, %20 and %7D, so a
	 * value such as "12|34&x" stays unchanged.
	 */
	public static String parseUrl(String url,JSONObject jsonObject){
		StringBuilder posturl = new StringBuilder(url + "?");

		try {
			int i = 0;
			Iterator<String> it = jsonObject.keys();
			while (it.hasNext()) {
				String key = it.next();
				if (i == 0) {
					posturl.append(key).append("=").append(jsonObject.get(key).toString());
					i++;
				} else {
					posturl.append("&").append(key).append("=").append(jsonObject.get(key).toString());
				}
			}
		} catch (JSONException e) {
			// A JSONException only prints a stack trace, and the URL built so far is still
			// returned.
			e.printStackTrace();
		}
		String postUrl;
		postUrl= posturl.toString()
				.replaceAll("\\{","%7B")
				.replaceAll("\"","%22")
				.replaceAll(" ","%20")
				.replaceAll("\\}","%7D");
		log("jsonObject url  = "+ postUrl);
		return postUrl;
	}

	/**
	 * cardinfo is bytes2HexStr(0, 64) followed by three empty '|' fields; the returned CscKmm is
	 * used as is, and a missing one sets ERROR_CLOUD_ERROR.
	 */
	private String get153RdPwd(Chip chip, int opid, String AREA) {
		try {
			chip.state = 0;
			HttpPost httpPost = new HttpPost(cloudUrl + "ReadCard");
			String body = "{\"CardType\" : \"11\",\"operatetype\":\"0\",\"cardinfo\" :\""
					+ chip.bytes2HexStr(0, 64)
					+ "|||\",\"opid\":\""
					+ opid
					+ "\", \"AREA\":\""
					+ AREA
					+ "\", \"Wsckmm\":\"fffffffffffff\"}";
			httpPost.setEntity(new StringEntity(EncryUtil.encry(body, encryType, encryKey), "UTF8"));

			HttpClient hc = CommUtil.getCardServiceHttpClient();
			HttpResponse response = hc.execute(httpPost);
			if (response.getStatusLine().getStatusCode() != 200) {
				log("Getm1Pass NetError " + response.getStatusLine().getStatusCode());
				chip.state = ERROR_NETWORK;
				return null;
			}
			String result = EntityUtils.toString(response.getEntity(), "UTF8");
			JSONObject obj = new JSONObject(EncryUtil.decry(result, encryType, encryKey));
			if (obj.isNull("CscKmm")) {
				log("Get153Pass Null CscKmm");
				chip.state = ERROR_CLOUD_ERROR;
				return null;
			}
			return obj.getString("CscKmm");

		} catch (Exception e) {
			log("Get153Pass Error "+e.getMessage());
			chip.state = ERROR_NETWORK;
			return null;
		}
	}
}
