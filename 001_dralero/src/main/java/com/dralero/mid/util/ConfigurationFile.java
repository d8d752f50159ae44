/*
 * Looks up one key in an INI-style text file. Lines are trimmed, and each bracketed line switches
 * the current section on or off. Inside the wanted section, the first line whose key matches
 * case-insensitively decides the result; otherwise defaultValue is returned.
 */
package com.dralero.mid.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

public final class ConfigurationFile {

	public static String getProfileString(String profile, String section,
			String key, String defaultValue) throws IOException {
		String returnValue = "";
		boolean sectionExist = false;
		BufferedReader br = new BufferedReader(new FileReader(profile));
		try {
			String s = null;
			while ((s = br.readLine()) != null) { // 逐行读取文本并回圈到档尾
				s = s.trim();

				// 读到[section]，再读取key=value,直到下一个[section]
				if (Pattern.compile("\\[.*\\]").matcher(s).matches()) {
					if (Pattern.compile("\\[" + section + "\\]")
							.matcher(s).matches()) {
						sectionExist = true;
					} else {
						sectionExist = false;
					}
				}

				if (sectionExist) {
					s = s.trim();
					String[] m = s.split("=", -1);
					// A bare key with no '=' yields an empty string. With several '=' signs,
					// everything after the first one is kept, so a=b=c gives b=c.
					if (m.length == 1) {// 1、linein
						if (m[0].trim().equalsIgnoreCase(key)) {
							return "";
						}
					} else if (m.length == 2) {// 2、map=1
						if (m[0].trim().equalsIgnoreCase(key)) {
							return m[1].trim();
						}
					} else if (m.length > 2) {// 3、值中含有=号
						if (m[0].trim().equalsIgnoreCase(key)) {
							s = s.substring(s.indexOf("=") + 1);
							return s.trim();
						}
					}
				}

			}
			// Also reached when the section never appears; lines before any header are ignored.
			return defaultValue;
		} finally {
			br.close();
		}
	}

}
