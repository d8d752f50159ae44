/*
 * Encodes EMV tag numbers as fixed 4-byte arrays, joins them into request lists (one list per
 * field-55 mode), and inspects TLV hex strings returned after online processing. Every constant
 * and every list entry goes through combine, so each list is a run of 4-byte slots that a reader
 * can step through in fours. The check methods parse hex TLV with TlvUtil and DataConverter, print
 * their verdict to standard output, and turn any parse failure into false.
 */
package com.dralero.smartpos.bean;

import com.dralero.smartpos.util.dataconverter.BytesUtil;
import com.dralero.smartpos.util.dataconverter.DataConverter;
import com.dralero.smartpos.util.dataconverter.TlvUtil;

import java.io.ByteArrayOutputStream;
import java.util.Map;

public class EMVTAG {
	/**
	 * Each constant is combine's 4-byte form of its tag: 0x5A becomes 5A 00 00 00, and 0x5F, 0x34
	 * becomes 34 5F 00 00. The list methods below repeat the same literal values rather than
	 * reading these fields.
	 */
	public final static byte[] EMVTAG_APP_PAN = combine(0x5a);// 主账号5a
	public final static byte[] EMVTAG_APP_PAN_SN = combine(0x5F, 0x34);// 主账号序列号 5F34
	public final static byte[] EMVTAG_APP_INVALID_DATE = combine(0x5F, 0x24);// IC卡失效日期
																				// 5F24
	public final static byte[] EMVTAG_TRACK2 = combine(0x57);// 2磁道
	public final static byte[] EMVTAG_AC = combine(0x9f, 0x26);// 应用密文
	public final static byte[] EMVTAG_CID = combine(0x9f, 0x27);// 密文信息数据
	public final static byte[] EMVTAG_IAD = combine(0x9f, 0x10);// 发卡行应用数据
	public final static byte[] EMVTAG_RND_NUM = combine(0x9f, 0x37);// 不可预知数
	public final static byte[] EMVTAG_ATC = combine(0x9f, 0x36);// 应用交易计数器ATC
	public final static byte[] EMVTAG_TVR = combine(0x95);// 终端验证结果
	public final static byte[] EMVTAG_TXN_DATE = combine(0x9a);// 交易日期
	public final static byte[] EMVTAG_TXN_TYPE = combine(0x9c);// 交易类型
	public final static byte[] EMVTAG_AMOUNT = combine(0x9f, 0x02);// 授权金额(数字)
	public final static byte[] EMVTAG_CURRENCY = combine(0x5f, 0x2a);// 终端交易货币代码
	public final static byte[] EMVTAG_AIP = combine(0x82);// 应用交互特征
	public final static byte[] EMVTAG_COUNTRY_CODE = combine(0x9f, 0x1a);// 终端国家代码（数字）
	public final static byte[] EMVTAG_OTHER_AMOUNT = combine(0x9f, 0x03);// 其他金额（数字）
	public final static byte[] EMVTAG_TERM_CAP = combine(0x9f, 0x33);// 终端性能
	public final static byte[] EMVTAG_CVM = combine(0x9f, 0x34);// 持卡人验证方法
	public final static byte[] EMVTAG_TERM_TYPE = combine(0x9f, 0x35);// 终端类型
	public final static byte[] EMVTAG_IFD = combine(0x9f, 0x1e);// 接口设备序列号
	public final static byte[] EMVTAG_DF = combine(0x84);// 应用专用文件名
	public final static byte[] EMVTAG_APP_VER = combine(0x9F, 0x09);// 终端应用版本号
	public final static byte[] EMVTAG_TXN_SN = combine(0x9F, 0x41);// 交易序列计数器（流水号）
	public final static byte[] EMVTAG_CARD_ID = combine(0x9F, 0x63);// 卡产品标识
	public final static byte[] EMVTAG_AID = combine(0x4f);// 卡AID标识
	public final static byte[] EMVTAG_SCRIPT_RESULT = combine(0xDF, 0x31);// 脚本处理结果
	public final static byte[] EMVTAG_ARC = combine(0x8A);// 授权响应码(字母)
	public final static byte[] EMVTAG_ISS_COUNTRY_CODE = combine(0x5F, 0x28);// 发卡行国家代码(数字)

	public final static byte[] EMVTAG_EC_AUTH_CODE = combine(0x9F, 0x74);// 电子现金授权码
	public final static byte[] EMVTAG_EC_BALANCE = combine(0x9F, 0x79);// 电子现金余额
	public final static byte[] EMVTAG_TSI = combine(0x9B);// 终端期特变结果TSI
	public final static byte[] EMVTAG_APP_LABEL = combine(0x50);// 应用标识（不用于界面）
	public final static byte[] EMVTAG_APP_NAME = combine(0x9F, 0x12); // 应用名称
	public final static byte[] EMVTAG_CONTACT_NAME = combine(0x9f, 0x4e);// 商户名称
	public final static byte[] EMVTAG_LIMIT_BALANCE = combine(0x9F, 0x7B);// 电子现金余额上限
	public final static byte[] EMVTAG_UP_LIMIT_BALANCE = combine(0x9F, 0x77);// 电子现金TAC缺省
	public final static byte[] EMVTAG_CAPK = combine(0x8f);// 公钥认证

	/**
	 * @描述 : 将int类型值（4字节以内）转换为byte[]，使用小端模式，不足4字节补0
	 *
	 * @param value
	 *            int类型值
	 * @return byte[]
	 */
	public static byte[] combine(int... value) {
		// Bytes are written from the last argument to the first, then zero-filled up to four, so
		// combine(0x9F, 0x26) gives 26 9F 00 00. write(int) keeps only the low 8 bits of each
		// value. With more than four arguments, no padding is added and the array is longer than
		// 4.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(4);
		for (int i = 0; i < value.length; i++) {
			bos.write(value[value.length - i - 1]);
		}
		for (int i = 0; i < 4 - value.length; i++) {
			bos.write(0);
		}

		return bos.toByteArray();
	}

	public static byte[] getReadCardInfoTag() throws Exception {
		// Four tags, 16 bytes: PAN, track 2, PAN sequence number and expiry date, in that order.
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		bao.write(combine(0x5A));
		bao.write(combine(0x57));
		bao.write(combine(0x5F, 0x34));
		bao.write(combine(0x5F, 0x24));

		return bao.toByteArray();
	}

	/**
	 * 方式 联机消费55域 默认，不用设置
	 * 
	 * @return
	 */
	public static byte[] getF55UseModeOneTags() {
		// The try is needed because write(byte[]) is declared to throw IOException. Any exception
		// makes the method return null rather than a partial list. The 24 tags give 96 bytes.
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			bao.write(combine(0x9f, 0x26));
			bao.write(combine(0x9f, 0x27));
			bao.write(combine(0x9f, 0x10));
			bao.write(combine(0x9f, 0x37));
			bao.write(combine(0x9f, 0x36));
			bao.write(combine(0x95));
			bao.write(combine(0x9a));
			bao.write(combine(0x9c));
			bao.write(combine(0x9f, 0x02));
			bao.write(combine(0x5f, 0x2a));
			bao.write(combine(0x82));
			bao.write(combine(0x9f, 0x1a));
			bao.write(combine(0x9f, 0x03));
			bao.write(combine(0x9f, 0x33));
			bao.write(combine(0x9f, 0x34));
			bao.write(combine(0x9f, 0x35));
			bao.write(combine(0x9f, 0x1e));
			bao.write(combine(0x84));
			bao.write(combine(0x9F, 0x09));
			bao.write(combine(0x9F, 0x41));
			bao.write(combine(0x9F, 0x63));
			// DF32 to DF34 end this list; none of the three has a named constant in this class.
			bao.write(combine(0xDF, 0x32));
			bao.write(combine(0xDF, 0x33));
			bao.write(combine(0xDF, 0x34));

			return bao.toByteArray();
		} catch (Exception e) {

			return null;
		}

	}

	/**
	 * 方式，脚本，只有部分tag
	 * 
	 * @return
	 */
	public static byte[] getF55UseModeTwoTags() {
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			// Eight tags, 32 bytes: TVR, IFD serial, issuer application data, ATC, and the DF31 to
			// DF34 group.
			bao.write(combine(0x95));
			bao.write(combine(0x9f, 0x1e));
			bao.write(combine(0x9f, 0x10));
			bao.write(combine(0x9f, 0x36));
			bao.write(combine(0xDF, 0x31));// 脚本1
			bao.write(combine(0xDF, 0x32));
			bao.write(combine(0xDF, 0x33));
			bao.write(combine(0xDF, 0x34));
			return bao.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 方式,55域ic卡冲正，消费用 ,默认，不用设置，消费55
	 * 
	 * @return
	 */
	public static byte[] getF55UseModeThreeTags() {
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			// The same tags in the same order as mode one, without DF32 to DF34: 21 tags, 84
			// bytes.
			bao.write(combine(0x9f, 0x26));
			bao.write(combine(0x9f, 0x27));
			bao.write(combine(0x9f, 0x10));
			bao.write(combine(0x9f, 0x37));
			bao.write(combine(0x9f, 0x36));
			bao.write(combine(0x95));
			bao.write(combine(0x9a));
			bao.write(combine(0x9c));
			bao.write(combine(0x9f, 0x02));
			bao.write(combine(0x5f, 0x2a));
			bao.write(combine(0x82));
			bao.write(combine(0x9f, 0x1a));
			bao.write(combine(0x9f, 0x03));
			bao.write(combine(0x9f, 0x33));
			bao.write(combine(0x9f, 0x34));
			bao.write(combine(0x9f, 0x35));
			bao.write(combine(0x9f, 0x1e));
			bao.write(combine(0x84));
			bao.write(combine(0x9F, 0x09));
			bao.write(combine(0x9F, 0x41));
			bao.write(combine(0x9F, 0x63));
			return bao.toByteArray();
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * 方式四
	 * 
	 * @return
	 */
	public static byte[] getF55UseModeFourTags() {
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			// Eleven tags, 44 bytes, in an order of their own. The order is kept exactly as
			// written, so reordering these lines changes the request.
			bao.write(combine(0x9F, 0x33));
			bao.write(combine(0x95));
			bao.write(combine(0x9F, 0x37));
			bao.write(combine(0x9F, 0x1E));
			bao.write(combine(0x9F, 0x10));
			bao.write(combine(0x9F, 0x26));
			bao.write(combine(0x9F, 0x36));
			bao.write(combine(0x82));
			bao.write(combine(0xDF, 0x31));
			bao.write(combine(0x9F, 0x1A));
			bao.write(combine(0x9A));
			return bao.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 方式,55域ic卡消费 脚本用 ,只有部分tag
	 * 
	 * @return
	 */
	public static byte[] getF55UseModeFiveTags() {
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			// The first five entries of mode two, 20 bytes, ending with the DF31 script result.
			bao.write(combine(0x95));
			bao.write(combine(0x9f, 0x1e));
			bao.write(combine(0x9f, 0x10));
			bao.write(combine(0x9f, 0x36));
			bao.write(combine(0xDF, 0x31));// 脚本1
			return bao.toByteArray();

		} catch (Exception e) {

			return null;
		}
	}

	/**
	 * 方式六
	 * 
	 * @return
	 */
	public static byte[] getF55UseModeSixTags() {
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			// 24 tags, 96 bytes: terminal data first, then the single-byte tags 91, 71 and 72,
			// then the cryptogram group that mode one starts with.
			bao.write(combine(0x9f, 0x1a));
			bao.write(combine(0x9f, 0x03));
			bao.write(combine(0x9f, 0x33));
			bao.write(combine(0x9f, 0x34));
			bao.write(combine(0x9f, 0x35));
			bao.write(combine(0x9f, 0x1e));
			bao.write(combine(0x84));
			bao.write(combine(0x9F, 0x09));
			bao.write(combine(0x9F, 0x41));
			bao.write(combine(0x9F, 0x63));
			bao.write(combine(0x91));// 脚本1

			bao.write(combine(0x71));
			bao.write(combine(0x72));

			bao.write(combine(0x9f, 0x26));
			bao.write(combine(0x9f, 0x27));
			bao.write(combine(0x9f, 0x10));
			bao.write(combine(0x9f, 0x37));
			bao.write(combine(0x9f, 0x36));
			bao.write(combine(0x95));
			bao.write(combine(0x9a));
			bao.write(combine(0x9c));
			bao.write(combine(0x9f, 0x02));
			bao.write(combine(0x5f, 0x2a));
			bao.write(combine(0x82));

			return bao.toByteArray();
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * 获取F55域TAG
	 * 
	 * @return
	 */
	public static byte[] getF55Taglist() {
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			// This is the widest list, 42 tags or 168 bytes. It holds mode one's 24 tags, then 15
			// more card and application tags, then 91, 71 and 72 at the end.
			bao.write(combine(0x9f, 0x26));
			bao.write(combine(0x9f, 0x27));
			bao.write(combine(0x9f, 0x10));
			bao.write(combine(0x9f, 0x37));
			bao.write(combine(0x9f, 0x36));
			bao.write(combine(0x95));
			bao.write(combine(0x9a));
			bao.write(combine(0x9c));
			bao.write(combine(0x9f, 0x02));
			bao.write(combine(0x5f, 0x2a));
			bao.write(combine(0x82));
			bao.write(combine(0x9f, 0x1a));
			bao.write(combine(0x9f, 0x03));
			bao.write(combine(0x9f, 0x33));
			bao.write(combine(0x9f, 0x34));
			bao.write(combine(0x9f, 0x35));
			bao.write(combine(0x9f, 0x1e));
			bao.write(combine(0x84));
			bao.write(combine(0x9F, 0x09));
			bao.write(combine(0x9F, 0x41));
			bao.write(combine(0x9F, 0x63));
			bao.write(combine(0xDF, 0x32));
			bao.write(combine(0xDF, 0x33));
			bao.write(combine(0xDF, 0x34));
			bao.write(combine(0x4F));
			bao.write(combine(0xDF, 0x31));
			bao.write(combine(0x8A));
			bao.write(combine(0x5F, 0x28));
			bao.write(combine(0x9F, 0x74));
			bao.write(combine(0x9B));
			bao.write(combine(0x50));
			bao.write(combine(0x9F, 0x12));
			bao.write(combine(0x9f, 0x4e));
			bao.write(combine(0x9F, 0x7B));
			bao.write(combine(0x9F, 0x77));
			bao.write(combine(0x8F));

			bao.write(combine(0x5A));
			bao.write(combine(0x5F, 0x34));
			bao.write(combine(0x57));
			bao.write(combine(0x91));// 脚本1
			bao.write(combine(0x71));
			bao.write(combine(0x72));
			return bao.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] getAidNo() throws Exception {
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		// A one-entry list: 4F 00 00 00.
		bao.write(combine(0x4F));// AID
		return bao.toByteArray();
	}

	public static byte[] getNullTag() throws Exception {
		// Nothing is written, so the result is a zero-length array.
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		return bao.toByteArray();
	}

	public static boolean arpcSucess(String response) {
		// Skips the first 8 hex characters of response, converts the rest to bytes and then to a
		// binary string, and succeeds only when the second character of that string is 0. Null or
		// empty input returns false. A non-empty response shorter than 8 characters throws from
		// substring.
		boolean responseStatus = false;
		if (response != null && !"".equals(response)) {
			String ARPCResult = DataConverter.byteToBinaryString
					(DataConverter.hexStringToByte(response.substring(8)));
			if ("0".equals(ARPCResult.substring(1, 2))) {
				System.out.println("ARPC认证成功");
				responseStatus = true;
			}else{
				System.out.println("ARPC认证失败");
			}
		}
		return responseStatus;
	}
	public static boolean haveScriptData(String result){
		try {
			if (result == null || "".equals(result)) {
				return false;
			}
			// Map keys are tag names in hex text, such as "71" and "72". A script counts as
			// present when either value is non-empty, and any parse exception is reported as no
			// script.
			Map map = TlvUtil.tlvToMap(result);
			String tag71 = (String) map.get("71");
			String tag72 = (String) map.get("72");
			if (isEmptyString(tag71) && isEmptyString(tag72)) {
				System.out.println("no script");
				return false;
			}
			return true;
		} catch (Exception e) {
			System.out.println("判断脚本出现异常"+e.toString());
			return false;
		}
	}
	public static boolean isEmptyString(String str){
		// Only null and the zero-length string count as empty; a string of spaces counts as
		// content.
		if (str == null||("").equals(str)) {
			return true;
		}
		return false;
	}
	/**
	 * 判断脚本是否执行成功
	 * @param tlvData 
	 * @return
	 */
	public static boolean checkScriptResult(String tlvData) {
		boolean result = false;
		try {
			if (tlvData == null || "".equals(tlvData)) {
				return false;
			}
			// Success needs DF31 and 95 both present, the first hex character of DF31 to be 2, and
			// the fourth character of the binary string built from TVR's fifth byte to be 0.
			Map map = TlvUtil.tlvToMap(tlvData);
			String scriptResult = (String) map.get("DF31");
			String TVR = (String) map.get("95");
			if (isEmptyString(scriptResult) || isEmptyString(TVR)) {
				System.out.println("df31 == null");
				return false;
			}
			// substring(0, 1) takes a single hex digit, the high nibble of DF31's first byte: a
			// value starting 20 passes, and one starting 10 fails.
			String df31FirstByte = scriptResult.substring(0, 1);
			// TVR is 5 bytes, or 10 hex characters, so substring(8) keeps only the last two
			// characters, which are the fifth byte. An exception anywhere in this block leaves
			// result false.
			String TVRByte5 = BytesUtil.bytesToBinaryString(DataConverter
					.hexStringToByte(TVR.substring(8)));
			if ("2".equals(df31FirstByte) && "0".equals(TVRByte5.substring(3, 4))) {
				result = true;
				System.out.println("脚本tag执行成功");
			}else{
				System.out.println("脚本tag执行失败,DF31第一个字节为："+df31FirstByte+
						"（2代表执行成功）    TVR 95(终端验证结果) 第五个字节第5位(发卡行认证结果)："+TVRByte5.substring(3, 4)+"   0代表执行成功");
			}
		} catch (Exception e) {
			System.out.println("判断脚本是否执行成功出现异常"+e.toString());
		}
		return result;
	}
}
