package com.dralero.smartpos.util.file;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * 文件扩展名对应的MIME类型
 */
public class Mime {

	/**
	 * 按扩展名取MIME类型; 未知或无扩展名时返回通配类型
	 */
	public static String getMimeType(String fileName) {
		int dot = fileName.lastIndexOf('.');
		String type = null;
		if (dot >= 0) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase(Locale.US));
		}
		return type == null ? "*/*" : type;
	}
}
