package com.taldalin.hybrid.pos.printer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Stand-in for the LANDI terminal's printer (its kit is not available here): keeps the text lines
 * of each print job (a JSON array of {text,...}) in printed.
 */
public class LDPrinter implements AfPrinter {
	public static final List<String> printed = new ArrayList<String>();

	@Override
	public String print(String params) {
		try {
			JSONArray lines = new JSONArray(params);
			for (int i = 0; i < lines.length(); i++) {
				printed.add(lines.getJSONObject(i).optString("text"));
			}
			return "{\"code\":200, \"msg\":\"打印成功\"}";
		} catch (Exception e) {
			return "{\"code\":500, \"msg\":\"打印参数错误\"}";
		}
	}
}
