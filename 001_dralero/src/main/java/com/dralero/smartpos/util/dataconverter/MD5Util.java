/*
 * Exposes an MD5 digest to page JavaScript: the text is encoded as UTF-8, hashed, and returned as
 * hex through HexUtil.
 */
package com.dralero.smartpos.util.dataconverter;

import android.webkit.JavascriptInterface;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要, 页面通过 ct_md5 调用
 */
public class MD5Util {

	public MD5Util() {
	}

	/**
	 * 字符串(UTF-8)的MD5摘要, 32位大写十六进制
	 */
	@JavascriptInterface
	public String md5(String data) {
		if (data == null) {
			return "";
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return HexUtil.bytesToHexString(digest.digest(data.getBytes(Charset.forName("UTF-8"))));
		} catch (NoSuchAlgorithmException e) {
			// MD5 is a standard MessageDigest algorithm, so this branch is reached only on a
			// platform that lacks it.
			throw new IllegalStateException(e);
		}
	}
}
